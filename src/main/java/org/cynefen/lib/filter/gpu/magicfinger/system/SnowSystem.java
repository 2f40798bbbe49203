/*
 * Builds a point-sprite shader program. Each particle starts at a position-hashed offset of up to
 * 0.2 units and moves with constant acceleration taken from speed.zw. It spins at a rate whose
 * sign depends on its birth time and shows a circular, rotated cell of a texture grid that fades
 * linearly over the lifetime. addParticles adds one or three particles per call, and
 * getMaxParticles divides the inherited limit by three to match.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class SnowSystem extends MagicSystem {
    public SnowSystem(Context context, int program, MagicBean magicBean) {
        super(context, program, magicBean);
    }

    @Override
    public int createProgram() {

        // Displacement is speed[2] for x and speed[3] for y, times runTime squared over 2, as if
        // starting from rest under constant acceleration. random is also floored to 0..99 and
        // reduced modulo the grid size to pick the cell: 0.537 becomes 53, and with
        // ranks[0]=ranks[1]=4 both indices become 1. The sign of sin(a_time[0]), with 0 treated as
        // +1, flips the spin rate rotation[1].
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
                "     curPosition.x=position.x+tempPosition.x+speed[2]*time[0]*time[0]/2.0;\n" +
                "     curPosition.y=position.y+tempPosition.y+speed[3]*time[0]*time[0]/2.0;\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     random=floor(random*100.0);" +
                "     ranks[2]=mod(random,ranks[0]);" +
                "     ranks[3]=mod(random,ranks[1]);" +
                "     float sign=sin(a_time[0]);" +
                "     if(sign==0.0){sign=1.0;}" +
                "     sign=sign/abs(sign);" +
                "     rotation[1]=a_rotation[1]*sign;" +
                "     gl_PointSize=33.3*a_rotation[3];" +
                "     }\n";

        // The angle grows as rotation[0]+rotation[1]*time[0], and rotate() turns coord about the
        // sprite centre before the grid mapping. Only fragments within 0.5 of the centre sample
        // the texture, so the corners keep vec4(0). rgb is scaled by 1-time[0]/time[1] (for
        // example 0.25 at three quarters of the lifetime), clamped, and then multiplied by the
        // texel.
        FRAGMENT_SHADER = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "vec2 rotate(vec2 r, float angle){\n" +
                "    vec2 vRot = vec2(cos(angle), sin(angle));\n" +
                "    mat2 textureRot;\n" +
                "    textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
                "    textureRot[1] = vec2(vRot.y, vRot.x);\n" +
                "    return textureRot * r;\n" +
                "    }\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    float r=rotation[0]+rotation[1]*time[0];\n" +
                "    vec4 color=vec4(0.0);\n" +
                "    if(length(gl_PointCoord-vec2(0.5))<0.5){\n" +
                "       coord=rotate(coord-vec2(0.5),r)+vec2(0.5);\n" +
                "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "       color=texture2D(texture,coord);\n" +
                "    }\n" +
                "    gl_FragColor= color;" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";
        return OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void addParticles(float startX, float startY, float w, float h, float duration) {
        float x = w - startX;
        float y = h - startY;

        // x and y are w-startX and h-startY. Both 0, or both 100, yields a single particle; any
        // other pair yields three.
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
