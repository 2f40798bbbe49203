/*
 * Builds a point-sprite shader program. Each particle moves in a straight line whose direction
 * comes from speed.zw and whose length comes from speed.xy, starting from a position-hashed jitter
 * of up to 0.05 units. Depending on rotation.z modulo 3, it may also be shifted sideways, and it
 * shrinks logarithmically as it ages while fading linearly. addParticles turns one call into six
 * particles that differ only in their last argument and passes the gaps x and y along.
 * getMaxParticles divides the inherited limit by six to match.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class StarSystem extends MagicSystem {
    public StarSystem(Context context, int program, MagicBean magicBean) {
        super(context, program, magicBean);
    }

    @Override
    public int createProgram() {

        // getSpeed rescales the orientation speed.zw to the length of speed.xy: speed=(3,4,0,2)
        // gives (0,5), and a zero orientation gives no motion. rand() reduces the dot product
        // modulo 3.14 before sin and returns a value in [0,1). When rotation.z mod 3 is 1 or 2,
        // the base point moves by -0.075 on both axes and then 0.05 along the perpendicular of
        // position, on opposite sides. Point size is -15*log2(t), with t=time[0]/time[1] clamped
        // to 1, capped at 50, then times 0.66*a_rotation[3]: t=0.5 gives 15, t=0.25 gives 30, and
        // t=1 gives 0.
        VERTEX_SHADER = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +
                "attribute vec2 a_time;\n" +
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "highp float rand(vec2 co)\n" +
                "{\n" +
                "    highp float a = 12.9898;\n" +
                "    highp float b = 78.233;\n" +
                "    highp float c = 43758.5453;\n" +
                "    highp float dt = dot(co.xy,vec2(a,b));\n" +
                "    highp float sn = mod(dt,3.14);\n" +
                "    return fract(sin(sn)*c);\n" +
                "}\n" +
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
                "    }" +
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
                "     float radius=0.05*rand(curPosition+vec2(0.0,rotation[2]));" +
                "     float theta=360.0*rand(curPosition+vec2(rotation[2],0.0));" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "    vec2 realPosition=position;" +
                "    float c=length(position);" +
                "    vec2 centerPosition=vec2(position.x-0.075,position.y-0.075);" +
                "     float mod3=mod(rotation.z,3.0);" +
                "    if(mod3==1.0){" +
                "       realPosition=vec2(centerPosition.x-position.y/c*0.05,centerPosition.y+position.x/c*0.05);" +
                "     }" +
                "    if(mod3==2.0){" +
                "       realPosition=vec2(centerPosition.x+position.y/c*0.05,centerPosition.y-position.x/c*0.05);" +
                "     }" +
                "     curPosition.x=realPosition.x+tempPosition.x+speedNew[0]*time[0];\n" +
                "     curPosition.y=realPosition.y+tempPosition.y+speedNew[1]*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     float t=time[0]/time[1];\n" +
                "       if(t>1.0){\n" +
                "           t=1.0;\n" +
                "          }\n" +
                "       float size=-15.0*log2(t);" +
                "       if(size>50.0){size=50.0;}" +
                "       gl_PointSize=0.66*size*a_rotation[3];" +
                "     }\n";

        // Maps the point coordinate into cell (ranks[2], ranks[3]) of a grid with ranks[0] rows
        // and ranks[1] columns. rgb is scaled by 1-time[0]/time[1] and multiplied by the texel, so
        // colour falls to zero at the end of the lifetime.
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

        // Returns whatever OpenGLUtils.loadProgram yields for the two sources just assigned to the
        // inherited fields.
        return OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void addParticles(float startX, float startY, float w, float h, float duration) {
        float x = w - startX;
        float y = h - startY;

        // No particles are added when both w-startX and h-startY are zero.
        if (x == 0 && y == 0)
            return;

        // When both gaps are 100, they are passed on as a zero gap instead.
        if (x == 100 && y == 100) {
            x = 0;
            y = 0;
        }

        // Each of the six calls gets the bean's speeds, the two gaps, zero for the next two
        // arguments, and a distinct last value from 0 to 5.
        MagicBean magicBean = getMagicBean();
        addParticle(startX, startY, magicBean.getSpeedX(), magicBean.getSpeedY(), x, y, duration, 0.0f, 0.0f, 0.0f);
        addParticle(startX, startY, magicBean.getSpeedX(), magicBean.getSpeedY(), x, y, duration, 0.0f, 0.0f, 1.0f);
        addParticle(startX, startY, magicBean.getSpeedX(), magicBean.getSpeedY(), x, y, duration, 0.0f, 0.0f, 2.0f);
        addParticle(startX, startY, magicBean.getSpeedX(), magicBean.getSpeedY(), x, y, duration, 0.0f, 0.0f, 3.0f);
        addParticle(startX, startY, magicBean.getSpeedX(), magicBean.getSpeedY(), x, y, duration, 0.0f, 0.0f, 4.0f);
        addParticle(startX, startY, magicBean.getSpeedX(), magicBean.getSpeedY(), x, y, duration, 0.0f, 0.0f, 5.0f);
    }

    @Override
    public int getMaxParticles() {
        // Six particles per call, so the inherited limit is divided by six; integer division
        // truncates, so 100 gives 16.
        return super.getMaxParticles() / 6;
    }
}
