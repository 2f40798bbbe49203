/*
 * Bubble effect: point sprites moved by speed and acceleration, swayed sideways, clipped to a
 * circle, rotated and faded linearly. Each touch call emits one particle at the current point and,
 * when the finger has moved far enough, a second one placed by MathUtil.rotate from the two
 * points, its direction picked by a seeded Random. The addParticle override replaces the cell
 * choice with seeded values, and the limit is half the base limit.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import java.util.Random;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.utils.MathUtil;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class BubbleSystem extends MagicSystem {

    public BubbleSystem(Context context, int maxParticles, MagicBean magicBean) {
        super(context, maxParticles, magicBean);
    }

    @Override
    public int createProgram() {
        // A hash of the start position gives random in [0,1). Once running, life shrinks by up to
        // 25%: duration = (1 - sign(t)·random·0.25)·T, so random 0.4 and T 2.0 give 1.8, while at
        // t 0 sign is 0 and duration stays T. x gains sin(6.28·2·t/duration)·0.01, two sways per
        // life. Size is scaled by 1 to 1.5 from the same hash.
        VERTEX_SHADER = "uniform float u_curTime;\n"
                + "attribute vec2 position;\n"
                + "attribute vec4 speed;\n"//speedX,speedY,accX,accY
                + "attribute vec2 a_time;\n"//当前时间,总时间
                + "attribute vec4 a_ranks;\n"
                + "attribute vec4 a_rotation;\n"//r,v,3d change k,particleSize
                + "varying vec2 time;\n"
                + "varying vec4 ranks;\n"
                + "varying vec3 rotation;\n"
                + "void main() {\n"
                + "     float runTime=u_curTime-a_time[0];\n"
                + "     if(runTime<0.0){runTime=a_time[1];}"
                + "     ranks=a_ranks;\n"
                + "     rotation=a_rotation.xyz;\n"
                + "     vec2 curPosition=position;\n"
                + "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453);"
                + "     float duration=(1.0-sign(runTime)*random*0.25)*a_time[1];\n"
                + "     time=vec2(runTime,duration);\n"
                + "     curPosition.x=position.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n"
                + "     curPosition.x=sin(6.28*2.0*time[0]/time[1])*0.01+curPosition.x;"
                + "     curPosition.y=position.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n"
                + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
                + "     gl_PointSize = 33.3*(1.0+random*0.5)*a_rotation[3];\n"
                + "    }";

        // Fragments outside the circle inscribed in the sprite keep colour 0. Inside, the
        // coordinate is rotated about the centre by rotation[0] + rotation[1]·t before mapping
        // into the cell. RGB fades by 1 - t/duration; because duration can be shorter than t, that
        // factor can go negative and clamp holds it at 0.
        FRAGMENT_SHADER = "precision mediump float;\n"
                + "uniform sampler2D texture;\n"
                + "varying vec2 time;\n"
                + "varying vec4 ranks;\n"
                + "varying vec3 rotation;\n"
                + "vec2 rotate(vec2 r, float angle){\n"
                + "    vec2 vRot = vec2(cos(angle), sin(angle));\n"
                + "    mat2 textureRot;\n"
                + "    textureRot[0] = vec2(vRot.x, -vRot.y);\n"
                + "    textureRot[1] = vec2(vRot.y, vRot.x);\n"
                + "    return textureRot * r;\n"
                + "    }\n"
                + "void main() {\n"
                + "    vec2 coord= gl_PointCoord;\n"
                + "    float r=rotation[0]+rotation[1]*time[0];\n"
                + "    vec4 color=vec4(0.0);\n"
                + "    if(length(gl_PointCoord-vec2(0.5))<0.5){\n"
                + "        coord=rotate(coord-vec2(0.5),r)+vec2(0.5);\n"
                + "        coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n"
                + "        coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n"
                + "        color=texture2D(texture,coord);\n"
                + "        }\n"
                + "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n"
                + "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n"
                + "    gl_FragColor =vec4(v_Color , 1.0) *color;\n"
                + "   }\n";

        return OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void addParticles(float x1, float y1, float x2, float y2, float currentTime) {
        addParticle(x1, y1, currentTime);
        // Seeding with currentTime·x1·y1 makes the sign repeatable for the same inputs; the cast
        // to long truncates, so any product smaller than 1 in magnitude seeds with 0.
        float rv = new Random((long) (currentTime * x1 * y1)).nextBoolean() ? 1 : -1;
        // second particle rotated by 15 degrees around the previous point
        if ((x1 != x2 || y1 != y2) && MathUtil.distance2(x1, y1, x2, y2) > 0.01f) {
            float[] rf = MathUtil.rotate(x2, y2, x1, y1, 15.0f * rv);
            addParticle(rf[0], rf[1], currentTime);
        }
    }

    @Override
    public int getMaxParticles() {
        // Integer division rounds down, e.g. 301 gives 150.
        return super.getMaxParticles() / 2;
    }

    @Override
    public void addParticle(float x, float y, float speedX, float speedY, float accelerationX,
                            float accelerationY, float duration, float rotation, float G, float pointSize, float rowNum, float colNum, float particleRowTotal, float particleColTotal, float discardTime) {

        // Seeding from duration·x·y makes equal parameters give equal choices. The passed rowNum,
        // colNum and discardTime are ignored: each of the first two becomes 0 or 1, the last 0.
        Random random = new Random((long) (duration * x * y));

        super.addParticle(x,
                y,
                speedX,
                speedY,
                accelerationX,
                accelerationY,
                duration,
                rotation,
                G,
                pointSize,
                random.nextBoolean() ? 1f : 0f,
                random.nextBoolean() ? 1f : 0f,
                particleRowTotal,
                particleColTotal,
                0);
    }
}
