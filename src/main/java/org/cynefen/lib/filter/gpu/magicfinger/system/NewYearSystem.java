/*
 * Spawns particles one at a time along a finger path, stepping through texture atlas cells in
 * order. Its shaders jitter points sideways, move them vertically and darken their colour over the
 * later part of their life. addParticles chooses between skipping, filling the whole grid and
 * spacing single spawns by distance. It keeps the last spawn point in lastParticleX/Y and uses the
 * base class's total add count to pick the next cell.
 */
package org.cynefen.lib.filter.gpu.magicfinger.system;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.utils.MathUtil;
import org.cynefen.mediautils.utils.OpenGLUtils;

public class NewYearSystem extends MagicSystem {

    /**
     * Last spawn point, in the same clip-space units as positions. reset returns it to (0, 0).
     */
    private float lastParticleX = 0;
    private float lastParticleY = 0;

    public NewYearSystem(Context context, int maxParticles, MagicBean magicBean) {
        super(context, maxParticles, magicBean);
    }

    @Override
    public int createProgram() {
        // A negative elapsed time, meaning the birth time is still ahead, counts as the full
        // duration. Duration shrinks by up to 10% from a position-based random value when the
        // birth time is positive. x gets a random offset of radius at most 0.01. y moves by
        // speed[1] times elapsed time, with no acceleration. Point size is 80 times oneDp.
        VERTEX_SHADER = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +
                "attribute vec2 a_time;\n" +
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "float rand(vec2 co){\n" +
                "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
                "   }\n" +
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];}" +
                "     ranks=a_ranks;\n" +
                "     vec2 curPosition=position;\n" +
                "     float random=rand(curPosition);" +
                "     float duration=(1.0-sign(a_time[0])*random*0.1)*a_time[1];\n" +
                "     time=vec2(runTime,duration);\n" +
                "     float radius=0.01*rand(vec2(random,a_time[0]));" +
                "     float theta=360.0*rand(vec2(random,a_time[0]));" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                "     curPosition.x=position.x+tempPosition.x;" +
                "     curPosition.y=position.y+speed[1]*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     gl_PointSize=80.0*a_rotation[3]; " +
                "    }\n";

        // No disc mask or rotation here. The life ratio r = t/duration maps to a fade: 0 below
        // 0.6, otherwise 2.5r - 1.5, so 0.8 gives 0.5; above 0.97 it snaps to 1. rgb is scaled by
        // 1 - fade and multiplied by the texel again, while the texel's alpha is kept.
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
                "    float alpha=time[0]/time[1];" +
                "    if(alpha<0.6){alpha=0.0;}else{alpha=2.5*alpha-1.5;}" +
                "    if(alpha>0.97){alpha=1.0;}" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "       }\n";
        return OpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }


    @Override
    public void addParticles(float currentX, float currentY, float lastX, float lastY, float x) {
        float diffX = lastX - currentX;
        float diffY = lastY - currentY;
        float row = getMagicBean().getRow();
        float column = getMagicBean().getColumn();
        // Equal points add nothing.
        if (diffX == 0 && diffY == 0) {
            return;
        } else if (diffX == 100 && diffY == 100) {
            // Fill the whole sprite grid, one particle per cell
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < column; j++) {
                    float index = i * column + j;
                    // Goes through the six-float overload. Each cell is born at x + index*500 and
                    // placed index*0.2 higher, with i and j as the atlas row and column cell. With
                    // 2 columns, cell (1, 0) has index 2: born 1000 later and 0.4 higher.
                    addParticle(currentX, currentY + index * 0.2f, x + index * 500f, i, j, 0);
                }
            }
            lastParticleX = currentX;
            lastParticleY = currentY;
        } else {
            // Spawns only when distance2 to the last spawn point reaches 0.2, so small moves add
            // nothing.
            float distance = MathUtil.distance2(currentX, currentY, lastParticleX, lastParticleY);
            if (distance >= 0.2f) {
                int particleCount = getParticleCount();
                // This branch needs at least one row and one column; a zero divisor would make the
                // integer % and / throw ArithmeticException.
                int particleWidth = (int) column;
                int particleHeight = (int) row;
                int totalParticles = particleWidth * particleHeight;
                // Wraps the total add count into the grid. With 4 columns and 3 rows, count 13
                // becomes 1, and count 6 gives column 2, row 1.
                if (particleCount >= totalParticles) {
                    particleCount = particleCount % (totalParticles);
                }
                int particlesX = particleCount % particleWidth;
                int particlesY = particleCount >= particleWidth
                        ? (int) (particleCount - particlesX) / particleWidth
                        : 0;
                // Birth time x, row cell particlesY, column cell particlesX, isFlicker 0.
                addParticle(currentX, currentY, x, particlesY, particlesX, 0);
                lastParticleX = currentX;
                lastParticleY = currentY;
            }
        }
    }

    @Override
    public int getMaxParticles() {
        return super.getMaxParticles();
    }

    @Override
    public void reset() {
        // Also forgets the last spawn point, so the next distance is measured from (0, 0).
        super.reset();
        lastParticleX = 0;
        lastParticleY = 0;
    }
}
