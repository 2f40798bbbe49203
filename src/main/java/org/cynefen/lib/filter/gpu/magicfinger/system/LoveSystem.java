/*
 * Emits a burst of love-themed sprites for every touch sample, two for each cell of the grid set
 * by the MagicBean row and column counts, and supplies their GLSL program. Each particle carries
 * the bean's speed, the touch offset as its direction, the row and column indices and a 0 or 1
 * value. The vertex shader spreads the burst by rotating and offsetting each sprite from hashes,
 * and it pulses and then shrinks the sprite's size. The fragment shader draws a texture grid cell
 * with a linear fade.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import java.util.Random;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class LoveSystem extends MagicSystem {
    private Random mRandom = new Random();
    public LoveSystem(Context context, int textureId, MagicBean magicBean) {
        super(context, textureId, magicBean);
    }

    @Override public int createProgram() {
        // getSpeed keeps the magnitude of (speed[0], speed[1]) but points it along (speed[2],
        // speed[3]), so that direction must be nonzero. The result is rotated by
        // 5*(ranks[2]*ranks[1]+ranks[3]) radians; ranks (.,4,1,2) give cell 6 and 30 radians. It
        // is then offset by a radius of up to 0.2 hashed from the cell and rotation[2]. In the
        // first half of the lifetime the size pulses two cycles between 0.7 and 1.0 of
        // 33.3*a_rotation[3]. After that it shrinks as 1-t³, with t capped at 1, so t=0.8 gives
        // 0.488.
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
                "    }\n"+
                "vec2 getSpeed(vec2 speed,vec2 orientation){"+
                "float v=length(speed);" +
                "float o=length(orientation);" +
                "return vec2(v*orientation[0]/o,v*orientation[1]/o);"+
                "}"+
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];} " +
                "    ranks=a_ranks;\n" +
                "     rotation=a_rotation.xyz;\n"+
                "     vec2 curPosition=position;\n" +
                "     time=vec2(runTime,a_time[1]);" +
                "     vec2 speedNew=getSpeed(vec2(speed[0],speed[1]),vec2(speed[2],speed[3]));" +
                /*base random num start*/
                "      speedNew=rotate(speedNew,5.0*(ranks[2]*ranks[1]+ranks[3]));" +
                /*base random num end*/
                "     float radius=0.2*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2])*(4.1414))*43758.5453);" +
                "     float theta=360.0*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2])*(4.1414))*43758.5453);" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "     curPosition.x=position.x+tempPosition.x+speedNew[0]*time[0];\n" +
                "     curPosition.y=position.y+tempPosition.y+speedNew[1]*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     float t=time[0]/time[1];\n"+
                "     if(t>0.5){\n"+
                "       if(t>1.0){\n" +
                "           t=1.0;\n"+
                "          }\n" +
                "       gl_PointSize = 33.3*(1.0-pow(t,3.0))*a_rotation[3];\n" +
                "     }else{\n" +
                "       gl_PointSize=33.3*((sin(6.28*4.0*t)+1.0)/6.67+0.7)*a_rotation[3];"+
                "      }\n"+
                "     }\n";
        // Samples cell (ranks[2], ranks[3]) as the other effects do and scales RGB by 1 -
        // age/duration, a linear fade across the whole lifetime.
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
        int program = OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        return program;
    }

    @Override public void addParticles(float x, float y, float aimX, float aimY, float time) {
        float dx = aimX - x;
        float dy = aimY - y;
        // A zero offset, or an exact 100,100 offset, would give a zero direction, and the shader's
        // getSpeed divides by its length, so a small diagonal of 0.01,0.01 is used instead.
        if ((dx == 0 && dy == 0) || (dx == 100 && dy == 100)) {
            dx = 0.01f;
            dy = 0.01f;
        }
        // Adds two particles per grid cell, which differ only in the last argument, 0 or 1, so a 2
        // by 3 grid emits 12 per call.
        for(int i=0;i<getMagicBean().getRow();++i){
            for(int j=0;j<getMagicBean().getColumn();++j){
                float speedX=getMagicBean().getSpeedX();
                float speedY=getMagicBean().getSpeedY();
                addParticle(x, y, speedX, speedY, dx, dy, time,(float)i,(float)j,0.0f);
                addParticle(x, y, getMagicBean().getSpeedX(), getMagicBean().getSpeedY(), dx, dy, time,(float)i,(float)j,1.0f);
            }
        }
    }

    @Override public int getMaxParticles() {
        // Divides by the number of particles one call adds. Row and column must be nonzero, or the
        // integer division throws ArithmeticException.
        return super.getMaxParticles()/(getMagicBean().getRow()*getMagicBean().getColumn()*2);
    }


}
