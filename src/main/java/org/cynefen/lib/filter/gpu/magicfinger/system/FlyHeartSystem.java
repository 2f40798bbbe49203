/*
 * Heart effect: point sprites that move vertically, pulse and then shrink, with one colour channel
 * of each opaque texel replaced by a position-derived value. Unlike the other systems it throttles
 * emission itself: lastParticleX and lastParticleY hold where the previous particle was placed,
 * and addParticles adds a new one only once the finger is far enough from it; reset zeroes that
 * position.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.utils.MathUtil;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class FlyHeartSystem extends MagicSystem {

    private float lastParticleX = 0, lastParticleY = 0;

    public FlyHeartSystem(Context context, int maxParticles, MagicBean magicBean) {
        super(context, maxParticles, magicBean);
    }

    @Override
    public int createProgram() {
        // The position hash gives random, stored in rotation[0] as the channel value, and channel
        // index 0, 1 or 2 in rotation[1]. Duration shrinks by up to 10% using the sign of the
        // start time, not elapsed time, so a start time of 0 keeps the full duration. Only y
        // moves, linearly with speed[1]. With p = t/duration capped at 1, size up to p 0.5 pulses
        // by ((sin(6.28·4·p)+1)/6.67 + 0.7), between 0.7 and about 1.0; after that it is 1 - p³,
        // 0.875 at 0.5 and 0 at 1.
        VERTEX_SHADER = "uniform float u_curTime;\n"
                + "attribute vec2 position;\n"
                + "attribute vec4 speed;\n"//speedX,speedY,accX,accY
                + "attribute vec2 a_time;\n"//当前时间,总时间
                + "attribute vec4 a_ranks;\n"
                + "attribute vec4 a_rotation;\n"//r,v,3d change k,particleSize
                + "varying vec2 time;\n"
                + "varying vec4 ranks;\n"
                + "varying vec3 rotation;\n"
                + "float rand(vec2 co){\n"
                + "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n"
                + "   }\n"
                + "void main() {\n"
                + "     float runTime=u_curTime-a_time[0];\n"
                + "     if(runTime<0.0){runTime=a_time[1];}"
                + "     ranks=a_ranks;\n"
                + "     rotation=a_rotation.xyz;\n"
                + "     vec2 curPosition=position;\n"
                + "     float random=rand(curPosition);"
                + "     rotation[0]=random;"
                + "     rotation[1]=floor(mod(floor(random*100.0),3.0));"
                + "     if(rotation[1]>2.0||rotation[1]<0.0){rotation[1]=0.0;}"
                + "     float duration=(1.0-sign(a_time[0])*random*0.1)*a_time[1];\n"
                + "     time=vec2(runTime,duration);\n"
                + "     curPosition.y=position.y+speed[1]*time[0];\n"
                + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
                + "     float t=time[0]/time[1];\n"
                + "     if(t>0.5){\n"
                + "       if(t>1.0){\n"
                + "           t=1.0;\n"
                + "          }\n"
                + "       gl_PointSize = 53.3*(1.0-pow(t,3.0))*a_rotation[3];\n"
                + "     }else{\n"
                + "       gl_PointSize=53.3*((sin(6.28*4.0*t)+1.0)/6.67+0.7)*a_rotation[3];" + "      }\n"
                + "     }\n";

        // Texels with nonzero alpha get channel rotation[1] set to rotation[0], tinting each
        // particle. RGB stays full until t/duration reaches 0.6 and is then zeroed at once.
        FRAGMENT_SHADER = "precision mediump float;\n"
                + "uniform sampler2D texture;\n"
                + "varying vec2 time;\n"
                + "varying vec4 ranks;\n"
                + "varying vec3 rotation;\n"
                + "void main() {\n"
                + "    vec2 coord= gl_PointCoord;\n"
                + "    vec4 color=vec4(0.0);\n"
                + "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n"
                + "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n"
                + "       color=texture2D(texture,coord);\n"
                + "    if(color.a!=0.0){"
                + "    color[int(rotation[1])]=rotation[0];"
                + "    }"
                + "     float alpha=time[0]/time[1];"
                + "    if(alpha<0.6){alpha=0.0;}else{ alpha=1.0;}"
                + "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n"
                + "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n"
                + "    gl_FragColor =vec4(v_Color , 1.0) *color;\n"
                + "   }\n";
        return OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }


    @Override
    public int getMaxParticles() {
        return super.getMaxParticles();
    }

    @Override
    public void addParticles(float x1, float y1, float x2, float y2, float currentTime) {
        // When both deltas are 0, or both exactly 100, a particle is emitted unconditionally and
        // becomes the reference; otherwise one is emitted only when MathUtil.distance2 from the
        // last emitted particle exceeds 0.04, so slow movement gives sparse hearts.
        float dx = x2 - x1;
        float dy = y2 - y1;
        if ((dx == 0 && dy == 0) || (dx == 100 && dy == 100)) {//发放第一个点
            addParticle(x1, y1, currentTime);
            lastParticleX = x1;
            lastParticleY = y1;
        } else if (MathUtil.distance2(x1, y1, lastParticleX, lastParticleY) > 0.04f) {
            addParticle(x1, y1, currentTime);
            lastParticleX = x1;
            lastParticleY = y1;
        }
    }

    @Override
    public void reset() {//清除上一次生成粒子的位置
        super.reset();
        // With the reference at the origin, the next call whose deltas are not 0/0 or 100/100
        // measures from (0,0).
        lastParticleX = 0;
        lastParticleY = 0;
    }
}
