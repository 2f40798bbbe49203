/*
 * Fire effect: stationary point sprites that cycle through sprite-sheet frames and go dark near
 * the end of their life. The vertex shader keeps the start position, picks a start frame from a
 * position hash and passes it in rotation[2]; the fragment shader advances frames with elapsed
 * time. One particle is emitted per touch call, at the current point.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class FireSystem extends MagicSystem {
    public FireSystem(Context context, int maxParticles, MagicBean magicBean) {
        super(context, maxParticles, magicBean);
    }

    @Override
    public int createProgram() {
        // Position stays at the start position for the whole life. Start frame is
        // floor(random·100) mod rows·cols, so a 2×2 sheet starts on frame 0 to 3. Size is 133.3
        // times the size attribute.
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
                + "     rotation=a_rotation.xyz;\n"
                + "     ranks=a_ranks;"
                + "     vec2 curPosition=position;\n"
                + "     time=vec2(runTime,a_time[1]);\n"
                + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
                + "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453);"
                + "     rotation[2]=floor(random*100.0);"
                + "     rotation[2]=mod(rotation[2],ranks[0]*ranks[1]);"
                + "     gl_PointSize = 133.3*a_rotation[3];\n"
                + "    }";

        // Each frame lasts dt = T/(8·rows·cols), so the sheet loops eight times per life. Example:
        // 2×2 sheet and T 1.6 give dt 0.05; at t 0.12 the frame advances 2, so start frame 3 lands
        // on (3+2) mod 4 = 1, column 1, row 0. Out-of-range rows or columns fall back to 0. Fade
        // t/T is used as is up to 0.7, then jumps to 1, zeroing RGB.
        FRAGMENT_SHADER = "precision mediump float;\n"
                + "uniform sampler2D texture;\n"
                + "varying vec2 time;\n"
                + "varying vec4 ranks;\n"
                + "varying vec3 rotation;\n"
                + "void main() {\n"
                + "    vec2 coord= gl_PointCoord;\n"
                + "    vec4 color=vec4(0.0);\n"
                + "    float dt=time[1]/(8.0*ranks[0]*ranks[1]);"
                + "    float addIndex=floor(time[0]/dt);"
                + "    float curIndex=mod(rotation[2]+addIndex,ranks[0]*ranks[1]);"
                + "    float ranks3=mod(curIndex,ranks[1]);"
                + "    float ranks2=(curIndex-ranks3)/ranks[1];"
                + "    ranks3=floor(ranks3);ranks2=floor(ranks2);"
                + "    if(ranks2<0.0||ranks2>=ranks[0]){ranks2=0.0;}"
                + "    if(ranks3<0.0||ranks3>=ranks[1]){ranks3=0.0;}"
                + "    coord.x=coord.x/ranks[1]+ranks3/ranks[1];\n"
                + "    coord.y=coord.y/ranks[0]+ranks2/ranks[0];\n"
                + "    color=texture2D(texture,coord);\n"
                + "    float alpha=time[0]/time[1];"
                + "    if(alpha>0.7){alpha=1.0;}"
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
        // Only the current point is used.
        addParticle(x1, y1, currentTime);
    }
}
