/*
 * Balloon effect: each particle is a point sprite taken from one cell of a sprite-sheet texture,
 * moved with constant acceleration and faded out near the end of its life. createProgram builds
 * the GLSL pair and links it through OpenGLUtils; the vertex shader computes position and picks
 * the cell, which the fragment shader samples. Each touch call emits one particle at the current
 * point.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class BalloonSystem extends MagicSystem {

    public BalloonSystem(Context context, int maxParticles, MagicBean magicBean) {
        super(context, maxParticles, magicBean);
    }

    @Override
    public int createProgram() {
        // Elapsed time is u_curTime minus the start time; a negative value becomes the full
        // duration, so the particle draws as finished. Position is p + v·t + a·t²/2 plus an offset
        // of radius up to 0.15 from a hash of the start position; v 0.2, a -0.1, t 1 moves 0.15.
        // The cell index is floor(random·1000) mod rows·cols, with ranks[0] the count along y and
        // ranks[1] along x; column = index mod ranks[1], row = (index - column)/ranks[1], both
        // clamped into the grid. With 2 rows, 3 columns and index 4 that is row 1, column 1.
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
                + "   return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n"
                + "    }\n"
                + "void main() {\n"
                + "     float runTime=u_curTime-a_time[0];\n"
                + "     if(runTime<0.0){runTime=a_time[1];}"
                + "     ranks=a_ranks;\n"
                + "     rotation=a_rotation.xyz;\n"
                //时间轨迹
                + "     vec2 curPosition=position;\n"
                + "     time=vec2(runTime,a_time[1]);"
                + "     float random=rand(curPosition);"
                + "     float radius=0.15*random;"
                + "     float theta=360.0*random;"
                + "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);"
                + "     curPosition.x=position.x+tempPosition.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n"
                + "     curPosition.y=position.y+tempPosition.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n"
                + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
                + "     float index=mod(floor(random*1000.0),ranks[0]*ranks[1]);"
                + "     ranks[3]=mod(index,ranks[1]);"
                + "     ranks[2]=(index-ranks[3])/ranks[1];"
                + "     ranks[3]=floor(ranks[3]);ranks[2]=floor(ranks[2]);"
                + "     if(ranks[2]<0.0){ranks[2]=0.0;}"
                + "     if(ranks[2]>=ranks[0]){ranks[2]=ranks[0]-1.0;}"
                + "     if(ranks[3]<0.0){ranks[3]=0.0;}"
                + "     if(ranks[3]>=ranks[1]){ranks[3]=ranks[1]-1.0;}"
                //粒子大小
                + "     gl_PointSize =46.7*a_rotation[3];\n"
                + "     }\n";
        // gl_PointCoord is scaled into the chosen cell: x = coord.x/columns + column/columns, y
        // likewise. Fade is t/T, held at 0 below 0.8, then 5·(t/T) - 4, snapped to 1 above 0.98;
        // at 0.9 it is 0.5. RGB is multiplied by 1 - fade and again by the texel; output alpha is
        // the texel's.
        FRAGMENT_SHADER = "precision mediump float;\n"
                + "uniform sampler2D texture;\n"
                + "varying vec2 time;\n"
                + "varying vec4 ranks;\n"
                + "varying vec3 rotation;\n"
                + "void main() {\n"
                + "    vec2 coord= gl_PointCoord;\n"
                + "    float r=rotation[0]+rotation[1]*time[0];\n"
                + "    vec4 color=vec4(0.0);\n"
                + "    coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n"
                + "    coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n"
                + "    color=texture2D(texture,coord);\n"
                + "    float alpha=time[0]/time[1];"
                + "    if(alpha<0.8){alpha=0.0;}else{ alpha=5.0*alpha-4.0;}"
                + "    if(alpha>0.98){alpha=1.0;}"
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

    /**
     * The previous point is ignored.
     */
    @Override
    public void addParticles(float x1, float y1, float x2, float y2, float currentTime) {
        addParticle(x1, y1, currentTime);
    }

}
