/*
 * Scatters lips-style sprites around each touch point and supplies their GLSL program. Zero-offset
 * input adds one particle and any other input adds three; getMaxParticles divides the base limit
 * by three to match. The vertex shader offsets each sprite by a hashed radius and angle and lets
 * it drift slowly outward. The fragment shader draws one texture grid cell and fades it only in
 * the last 30% of its lifetime.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class LipsSystem extends MagicSystem {

    public LipsSystem(Context context, int textureId, MagicBean magicBean) {
        super(context, textureId, magicBean);
    }

    @Override public int createProgram() {
        // The hash sets the radius to 0.2*random and the angle to 360*random, which goes straight
        // into sin and cos. Drift uses the same vector divided by 1000 per unit of age, so a
        // sprite at radius 0.1 moves 0.0001 per unit.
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
                "    ranks=a_ranks;\n" +
                "     rotation=a_rotation.xyz;\n" +
                "     vec2 curPosition=position;\n" +
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453);" +
                "     time=vec2(runTime,a_time[1]);" +
                "     float radius=0.2*random;" +
                "     float theta=360.0*random;" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "     vec2 tempSpeed=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "     curPosition.x=position.x+tempPosition.x+tempSpeed[0]/1000.0*time[0];\n" +
                "     curPosition.y=position.y+tempPosition.y+tempSpeed[1]/1000.0*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     gl_PointSize=33.3*a_rotation[3];"+
                "     }\n";
        // Below 70% of the lifetime the RGB factor is 1. After that it is 1 - age/duration, so it
        // jumps to 0.3 and then falls, e.g. 0.85 of the lifetime gives 0.15.
        FRAGMENT_SHADER = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    vec4 color=vec4(0.0);\n" +
                "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "       color=texture2D(texture,coord);\n" +
                "    float alpha=time[0]/time[1];" +
                "    if(alpha<0.7){alpha=0.0;}" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";
        int program = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        return program;
    }

    @Override public void addParticles(float x, float y, float aimX, float aimY, float time) {
        float dx = aimX - x;
        float dy = aimY - y;
        // A zero offset, or an exact 100,100 offset, adds a single particle; every other call
        // falls through and adds three.
        if ((dx == 0 && dy == 0) || (dx == 100 && dy == 100)) {
            addParticle(x, y, time);
            return;
        }

        addParticle(x, y, time);
        addParticle(x, y, time);
        addParticle(x, y, time);
    }

    @Override public int getMaxParticles() {
        // Matches the three particles a moving call adds; the integer division rounds down.
        return super.getMaxParticles()/3;
    }

}
