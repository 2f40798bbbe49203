/*
 * Emits heart-style point sprites along a finger path and supplies the GLSL program that draws
 * them. addParticles thins out moving input by spacing, and keeps the last emitted point in two
 * fields that reset clears. The vertex shader lifts each sprite straight up over its lifetime and
 * uses a position hash to choose a color channel to tint. The fragment shader cuts one cell from a
 * texture grid and blanks its color once 70% of the lifetime has passed.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.utils.MathUtil;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class HeartSystem extends MagicSystem {
    /**
     * Holds the last emitted position, which moving input is measured against to keep a minimum
     * spacing.
     */
    private float lastParticleX = 0;
    private float lastParticleY = 0;

    public HeartSystem(Context context, int textureId, MagicBean magicBean) {
        super(context, textureId, magicBean);
    }

    @Override public int createProgram() {
        // The particle's age is u_curTime minus the start time in a_time[0]; a negative age is
        // replaced by the full duration a_time[1], so the fragment stage treats that particle as
        // expired. Channel pick: random 0.437 gives floor(43.7)=43, and 43 mod 3 = 1, so green
        // becomes 0.437 wherever the texture is opaque. A nonzero start time shortens the duration
        // by up to 10%, e.g. a_time[1]=2 with random 0.5 gives 1.9.
        VERTEX_SHADER = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +
                "attribute vec2 a_time;\n" +
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "float rand(vec2 co){\n" +
                "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
                "   }\n" +
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];} " +
                "    ranks=a_ranks;\n" +
                "     vec2 curPosition=position;\n" +
                "     float random=rand(curPosition);" +
                "     rotation[0]=random;" +
                "     rotation[1]=floor(mod(floor(random*100.0),3.0));" +
                "     if(rotation[1]>2.0||rotation[1]<0.0){rotation[1]=0.0;}" +
                "     float duration=(1.0-sign(a_time[0])*random*0.1)*a_time[1];\n" +
                "     time=vec2(runTime,duration);\n" +
                "     curPosition.y=position.y+speed[1]*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     gl_PointSize=80.0*a_rotation[3];" +
                "     }\n";
        // The point coordinate is squeezed into cell (ranks[2], ranks[3]) of a ranks[0] by
        // ranks[1] grid, so ranks (2,4,1,3) samples x 0.75..1 and y 0.5..1. The RGB factor is 1
        // below 70% of the lifetime and 0 from there on.
        FRAGMENT_SHADER = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    vec4 color=vec4(0.0);\n" +
                "    coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "    coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "    color=texture2D(texture,coord);\n" +
                "    if(color.a!=0.0){" +
                "    color[int(rotation[1])]=rotation[0];" +
                "    } " +
                "    float alpha=time[0]/time[1];" +
                "    if(alpha<0.7){alpha=0.0;}else{alpha=1.0;}" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "       }\n";
        int program = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        return program;
    }

    @Override public void addParticles(float x, float y, float aimX, float aimY, float time) {
        float dx = aimX - x;
        float dy = aimY - y;

        // An offset of zero, or exactly 100,100, between position and aim always emits and records
        // the point. Any other call emits only when the distance measure to the last emitted point
        // exceeds 0.04.
        if ((dx == 0 && dy == 0) || (dx == 100 && dy == 100)) {
            addParticle(x, y, time);
            lastParticleX = x;
            lastParticleY = y;
        } else {
            float distance2 = MathUtil.distance2(x, y, lastParticleX, lastParticleY);
            if (distance2 > 0.04f){
                addParticle(x, y, time);
                lastParticleX = x;
                lastParticleY = y;
            }
        }
    }

    @Override public void reset() {
        super.reset();
        lastParticleX = 0;
        lastParticleY = 0;
    }

    @Override public int getMaxParticles() {
        return super.getMaxParticles();
    }
}
