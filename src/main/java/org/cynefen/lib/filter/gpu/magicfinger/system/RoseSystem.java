/*
 * Builds a point-sprite shader program. Each particle is pushed off its position by a
 * pseudo-random offset hashed from that position, keeps drifting along that offset as time passes,
 * and draws one cell of a texture grid that darkens only late in its life. addParticles adds one
 * or three particles per call, and getMaxParticles divides the inherited limit by three to match
 * the larger batch.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class RoseSystem extends MagicSystem {
    public RoseSystem(Context context, int program, MagicBean magicBean) {
        super(context, program, magicBean);
    }

    @Override
    public int createProgram() {

        // When u_curTime is before the birth time a_time[0], runTime is replaced by the lifetime
        // a_time[1], which puts the fade at its end. The fract hash of position gives random in
        // [0,1), so the offset is at most 0.2 units, and that same vector divided by 1000 is added
        // again for each unit of runTime.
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
                "     if(runTime<0.0){runTime=a_time[1];}" +
                "     ranks=a_ranks;\n" +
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
                "     gl_PointSize=33.3*a_rotation[3];" +
                "     }\n";

        // Maps gl_PointCoord into one grid cell: x becomes (x+ranks[3])/ranks[1], so ranks[1]=4
        // and ranks[3]=3 sample 0.75 to 1. alpha is time[0]/time[1] but is forced to 0 below 0.7.
        // At 0.5 rgb is left unscaled, and at 0.9 rgb is scaled by 0.1; in both cases it is then
        // multiplied by the texel again.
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
        return OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void addParticles(float startX, float startY, float w, float h, float duration) {
        float x = w - startX;
        float y = h - startY;

        // x and y are w-startX and h-startY. When both are 0, or both are 100, only one particle
        // is added; otherwise three are added.
        if ((x == 0 && y == 0) || (x == 100 && y == 100)) {
            addParticle(startX, startY, duration);
        } else {
            addParticle(startX, startY, duration);
            addParticle(startX, startY, duration);
            addParticle(startX, startY, duration);
        }
    }

    @Override
    public int getMaxParticles() {
        // Divided by three because a single call can add three particles.
        return super.getMaxParticles() / 3;
    }
}
