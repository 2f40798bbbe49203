/*
 * Builds a point-sprite shader program. Each particle moves in a straight line along speed.zw,
 * scaled to the length of speed.xy, starting from a jitter hashed from its grid cell, rotation.z
 * and its distance from the origin. It pulses in size, then shrinks away while fading linearly.
 * addParticles adds three particles for every row and column pair of the bean's grid, and
 * getMaxParticles divides the inherited limit by that same count.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class StardustSystem extends MagicSystem {
    public StardustSystem(Context context, int program, MagicBean magicBean) {
        super(context, program, magicBean);
    }


    @Override
    public int createProgram() {

        // Radius (up to 0.1) and angle come from one shared fract hash of the cell index
        // ranks[2]*ranks[1]+ranks[3], rotation[2] and length(position), so both are fixed per
        // particle. For t=time[0]/time[1] up to 0.5, the size oscillates between about 23.3 and
        // 33.3 times a_rotation[3], over two full cycles. Above 0.5 it is -33.3*log2(t) with t
        // clamped to 1, giving 33.3 at 0.5 and 0 at the end.
        VERTEX_SHADER = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +
                "attribute vec2 a_time;\n" +
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +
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
                " vec2 getSpeed(vec2 speed,vec2 orientation){" +
                "    float v=length(speed);" +
                "    float o=length(orientation);" +
                "    if(o==0.0){" +
                "    return vec2(0.0);" +
                "}" +
                "    vec2 o1=vec2(orientation.x/o,orientation.y/o);" +
                "    float c=v/length(o1);" +
                "    return vec2(c*o1.x,c*o1.y);" +
                "   }" +
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];}" +
                "     ranks=a_ranks;\n" +
                "     rotation=a_rotation.xyz;\n" +
                "     vec2 curPosition=position;\n" +
                "     time=vec2(runTime,a_time[1]);" +
                "     vec2 speedNew=getSpeed(vec2(speed[0],speed[1]),vec2(speed[2],speed[3]));" +
                "     float radius=0.1*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2]+length(position))*(4.1414))*43758.5453);" +
                "     float theta=360.0*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2]+length(position))*(4.1414))*43758.5453);" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "     curPosition.x=position.x+tempPosition.x+speedNew[0]*time[0];\n" +
                "     curPosition.y=position.y+tempPosition.y+speedNew[1]*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     float t=time[0]/time[1];\n" +
                "     if(t>0.5){\n" +
                "       if(t>1.0){\n" +
                "           t=1.0;\n" +
                "          }\n" +
                "       gl_PointSize = -33.3*log2(t)*a_rotation[3];\n" +
                "     }else{\n" +
                "       gl_PointSize=33.3*((sin(6.28*4.0*t)+1.0)/6.67+0.7)*a_rotation[3];" +
                "      }\n" +
                "     }\n";

        // Samples the grid cell chosen by ranks and scales rgb by the remaining fraction of
        // lifetime before multiplying by the texel; with 0.4 of the lifetime left, the factor is
        // 0.4.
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

        // No particles are added when both w-startX and h-startY are zero; when both are 100, they
        // are forwarded as a zero gap.
        if (x == 0 && y == 0)
            return;

        if (x == 100 && y == 100) {
            x = 0;
            y = 0;
        }

        // Row and column are read as floats so the float loop counters below compare to them
        // directly. For a 2 by 3 grid the loops run six times and add 18 particles.
        float row = getMagicBean().getRow();
        float column = getMagicBean().getColumn();

        for (float r = 0; r < row; r++) {
            for (float c = 0; c < column; c++) {
                addParticle(startX, startY, getMagicBean().getSpeedX(), getMagicBean().getSpeedY(), x, y, duration, r, c, 0.0f);
                addParticle(startX, startY, getMagicBean().getSpeedX(), getMagicBean().getSpeedY(), x, y, duration, r, c, 1.0f);
                addParticle(startX, startY, getMagicBean().getSpeedX(), getMagicBean().getSpeedY(), x, y, duration, r, c, 2.0f);
            }
        }
    }

    @Override
    public int getMaxParticles() {
        // Matches the row*column*3 particles that one call adds, so row and column must be
        // non-zero. Integer division truncates, so 1000 / (2*3*3) gives 55.
        return super.getMaxParticles() / (getMagicBean().getRow() * getMagicBean().getColumn() * 3);
    }
}
