/*
 * Emits jellyfish-style animated sprites along a finger path and supplies the GLSL program that
 * draws them. addParticles spaces out moving input against the last emitted point, which reset
 * returns to the origin. The vertex shader moves each sprite with velocity and acceleration taken
 * from the speed attribute, adds a small sideways sway, and picks a hashed starting frame. The
 * fragment shader steps through the texture's grid cells as animation frames and fades the color
 * linearly over the lifetime.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.utils.MathUtil;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class JellyfishSystem extends MagicSystem {
    private float lastParticleX = 0;
    private float lastParticleY = 0;

    public JellyfishSystem(Context context, int textureId, MagicBean magicBean) {
        super(context, textureId, magicBean);
    }

    @Override public int createProgram() {
        // On each axis the position follows p + v*t + a*t²/2, with speed[0..1] as velocity and
        // speed[2..3] as acceleration. On top of that, x sways by 0.01*sin, two full cycles per
        // lifetime. The start frame is floor(random*100) modulo the cell count ranks[0]*ranks[1].
        // The point size grows by up to 1.5 times with the hash value.
        VERTEX_SHADER = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +
                "attribute vec2 a_time;\n" +
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];} " +
                "    rotation=vec3(a_rotation[0],a_rotation[1],a_rotation[2]);\n"+
                "     ranks=a_ranks;" +
                "     vec2 curPosition=position;\n" +
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453);" +
                "     time=vec2(runTime,a_time[1]);\n" +
                "     curPosition.x=position.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n" +
                "     curPosition.x=sin(6.28*2.0*time[0]/time[1])*0.01+curPosition.x;" +
                "     curPosition.y=position.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     rotation[2]=floor(random*100.0);" +
                "     rotation[2]=mod(rotation[2],ranks[0]*ranks[1]);" +
                "     gl_PointSize = 53.3*(1.0+random*0.5)*a_rotation[3];\n" +
                "    }";
        // Frames advance every duration/(7*cells), so the animation loops seven times per
        // lifetime. With a 2 by 4 grid and duration 1.6, dt = 1.6/56 ≈ 0.0286. At age 0.1 that
        // gives addIndex = 3, and start frame 6 gives (6+3) mod 8 = 1, which is column 1 of row 0.
        // A row or column index out of range falls back to 0.
        FRAGMENT_SHADER = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    vec4 color=vec4(0.0);\n" +
                "    float dt=time[1]/(7.0*ranks[0]*ranks[1]);" +
                "    float addIndex=floor(time[0]/dt);" +
                "    float curIndex=mod(rotation[2]+addIndex,ranks[0]*ranks[1]);" +
                "    float ranks3=mod(curIndex,ranks[1]);" +
                "    float ranks2=(curIndex-ranks3)/ranks[1];" +
                "    ranks3=floor(ranks3);ranks2=floor(ranks2);" +
                "    if(ranks2<0.0||ranks2>=ranks[0]){ranks2=0.0;}" +
                "    if(ranks3<0.0||ranks3>=ranks[1]){ranks3=0.0;}" +
                "    coord.x=coord.x/ranks[1]+ranks3/ranks[1];\n" +
                "    coord.y=coord.y/ranks[0]+ranks2/ranks[0];\n" +
                "    color=texture2D(texture,coord);\n" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";
        int program = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        return program;
    }

    @Override public void addParticles(float x, float y, float aimX, float aimY, float time) {
        float dx = aimX - x;
        float dy = aimY - y;

        if ((dx == 0 && dy == 0) || (dx == 100 && dy == 100)) {
            addParticle(x, y, time);
            lastParticleX = x;
            lastParticleY = y;
        } else {
            float distance2 = MathUtil.distance2(x, y, lastParticleX, lastParticleY);
            // The spacing threshold here is 0.1, coarser than HeartSystem's 0.04, so moving input
            // emits fewer jellyfish.
            if (distance2 > 0.1f){
                addParticle(x, y, time);
                lastParticleX = x;
                lastParticleY = y;
            }
        }
    }

    /**
     * Clears the inherited state and puts the spacing anchor back at 0,0, so the first moving
     * sample afterwards is measured against the origin.
     */
    @Override public void reset() {
        super.reset();
        lastParticleX = 0;
        lastParticleY = 0;
    }

    @Override public int getMaxParticles() {
        return super.getMaxParticles();
    }
}
