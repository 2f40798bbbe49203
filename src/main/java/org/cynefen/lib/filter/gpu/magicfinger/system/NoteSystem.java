/*
 * Its shaders scatter each particle randomly around its spawn point and choose its atlas cell,
 * spin direction and size from a per-particle hash. Each particle moves by acceleration only and
 * its colour fades to black over its life. A moving add writes two particles at one point with
 * isFlicker 0 and 1. That value feeds the hash, so the two land apart. A still or sentinel add
 * writes one, and getMaxParticles reports half the slots.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class NoteSystem extends MagicSystem {

    public NoteSystem(Context context, int maxParticles, MagicBean magicBean) {
        super(context, maxParticles, magicBean);
    }

    @Override
    public int createProgram() {

        // The hash mixes position and rotation[2] (isFlicker) into 0..1, giving an offset radius
        // up to 0.15. Only speed[2] and speed[3] move the point, starting from rest. random*1000
        // splits into its integer part and the next three decimals, taken modulo rows and columns
        // to replace the given cell: 0.123456 gives 123 and 456. The sign of sin(birth time), with
        // 0 counted as positive, flips the spin. Row cell 2 is drawn at 20 rather than 33.3 times
        // oneDp.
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
                "     rotation=a_rotation.xyz;\n"+
                "     vec2 curPosition=position;\n" +
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414)+rotation[2])*43758.5453);" +
                "     time=vec2(runTime,a_time[1]);" +
                "     float radius=0.15*random;" +
                "     float theta=360.0*random;" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "     curPosition.x=position.x+tempPosition.x+speed[2]*time[0]*time[0]/2.0;\n" +
                "     curPosition.y=position.y+tempPosition.y+speed[3]*time[0]*time[0]/2.0;\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     random=random*1000.0;" +
                "     float rand1=floor(random);" +
                "     float rand2=floor(fract(random)*1000.0);" +
                "     ranks[2]=mod(rand1,ranks[0]);" +
                "     ranks[3]=mod(rand2,ranks[1]);" +
                "     float sign=sin(a_time[0]);" +
                "     if(sign==0.0){sign=1.0;}" +
                "     sign=sign/abs(sign);" +
                "     rotation[1]=a_rotation[1]*sign;" +
                "     gl_PointSize=33.3*a_rotation[3];" +
                "     if(ranks[2]==2.0){gl_PointSize=20.0*a_rotation[3];} " +
                "    }\n";

        // Same disc mask, rotation and atlas lookup as the base shader. rgb is then scaled by 1 -
        // t/duration, clamped and multiplied by the texel, so colour reaches black at end of life
        // and stays black after it, with alpha kept.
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
    public void addParticles(float currentX, float currentY, float lastX, float lastY, float x) {
        float diffX = lastX - currentX;
        float diffY = lastY - currentY;
        // A zero move or the 100/100 case adds one particle with isFlicker 0 through the
        // three-float overload.
        if ((diffX == 0 && diffY == 0)
                || (diffX == 100 && diffY == 100)) {
            addParticle(currentX, currentY, x);
        } else {
            // Both share position and birth time; only a_rotation[2] differs, which changes the
            // shader's hash.
            addParticle(currentX, currentY, x, 0);
            addParticle(currentX, currentY, x, 1);
        }
    }

    @Override
    public int getMaxParticles() {
        // Half the slots, since a moving add uses two.
        return super.getMaxParticles() / 2;
    }
}
