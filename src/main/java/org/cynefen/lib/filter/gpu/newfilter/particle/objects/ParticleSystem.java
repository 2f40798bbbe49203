/*
 * Holds a ring of point particles, each stored as 11 interleaved floats (position, RGB color,
 * direction, start time, point size), and feeds them to a ParticleShaderProgram. addParticle
 * writes one particle and uploads just that slice. bindData points each shader attribute at its
 * offset inside the shared stride, draw issues GL_POINTS over the filled slots, and unBindData
 * disables the same five attributes. Once capacity is reached, new particles overwrite the oldest.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle.objects;

import android.graphics.Color;
import android.opengl.GLES20;

import org.cynefen.lib.filter.gpu.newfilter.particle.data.VertexArray;
import org.cynefen.lib.filter.gpu.newfilter.particle.programs.ParticleShaderProgram;
import org.cynefen.lib.filter.gpu.newfilter.particle.util.Geometry;

public class ParticleSystem {

    private static final int POSITION_COMPONENT_COUNT = 3;
    private static final int COLOR_COMPONENT_COUNT = 3;
    private static final int VECTOR_COMPONENT_COUNT = 3;
    private static final int PARTICLE_START_TIME_COMPONENT_COUNT = 1;
    private static final int POINT_SIZE_COMPONENT_COUNT = 1;

    /**
     * 3 + 3 + 3 + 1 + 1 = 11 floats per particle, so STRIDE is 44 bytes.
     */
    private static final int TOTAL_COMPONENT_COUNT =
            POSITION_COMPONENT_COUNT
                    + COLOR_COMPONENT_COUNT
                    + VECTOR_COMPONENT_COUNT
                    + PARTICLE_START_TIME_COMPONENT_COUNT
                    + POINT_SIZE_COMPONENT_COUNT;

    // 4 bytes per float
    private static final int STRIDE = TOTAL_COMPONENT_COUNT * 4;

    private final float[] particles;
    private final VertexArray vertexArray;
    protected final int maxParticleCount;

    /**
     * currentParticleCount counts filled slots up to the capacity; nextParticle is the slot the
     * next addParticle writes, wrapping to 0.
     */
    private int currentParticleCount;
    private int nextParticle;

    public ParticleSystem(int maxParticleCount) {
        this.particles = new float[maxParticleCount * TOTAL_COMPONENT_COUNT];
        this.maxParticleCount = maxParticleCount;
        this.vertexArray = new VertexArray(particles);
    }

    /**
     * The offset is taken before nextParticle advances, so with capacity 2, three calls write
     * slots 0, 1 and then 0 again, and draw keeps using a count of 2.
     */
    public void addParticle(Geometry.Point position, int color, Geometry.Vector direction, float particleStartTime, float startPointSize) {
        final int particleOffset = nextParticle * TOTAL_COMPONENT_COUNT;
        int currentOffset = particleOffset;
        nextParticle++;
        if (currentParticleCount < maxParticleCount) {
            currentParticleCount++;
        }
        if (nextParticle == maxParticleCount) {
            nextParticle = 0;
        }
        particles[currentOffset++] = position.x;
        particles[currentOffset++] = position.y;
        particles[currentOffset++] = position.z;

        // Each channel of the packed color int becomes a float from 0 to 1; for example, a red of
        // 255 gives 1.0 and 51 gives 0.2.
        particles[currentOffset++] = Color.red(color) / 255f;
        particles[currentOffset++] = Color.green(color) / 255f;
        particles[currentOffset++] = Color.blue(color) / 255f;

        particles[currentOffset++] = direction.x;
        particles[currentOffset++] = direction.y;
        particles[currentOffset++] = direction.z;

        particles[currentOffset++] = particleStartTime;

        particles[currentOffset++] = startPointSize;

        // Only this particle's 11 floats are pushed to the buffer, not the whole array.
        vertexArray.updateBuffer(particles, particleOffset, TOTAL_COMPONENT_COUNT);
    }

    /**
     * Offsets are in floats and follow the write order in addParticle: position at 0, color at 3,
     * direction at 6, start time at 9 and point size at 10. Every attribute shares the 44-byte
     * stride.
     */
    public void bindData(ParticleShaderProgram program) {
        vertexArray.setVertexAttribPointer(
                0,
                program.getPositionAttributeLocation(),
                POSITION_COMPONENT_COUNT,
                STRIDE);

        vertexArray.setVertexAttribPointer(
                POSITION_COMPONENT_COUNT,
                program.getColorAttributeLocation(),
                COLOR_COMPONENT_COUNT,
                STRIDE);
        vertexArray.setVertexAttribPointer(
                POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT,
                program.getDirectionVectorAttributeLocation(),
                VECTOR_COMPONENT_COUNT,
                STRIDE);

        vertexArray.setVertexAttribPointer(
                POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT
                        + VECTOR_COMPONENT_COUNT,
                program.getParticleStartTimeAttributeLocation(),
                PARTICLE_START_TIME_COMPONENT_COUNT,
                STRIDE);
        vertexArray.setVertexAttribPointer(
                POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT
                        + VECTOR_COMPONENT_COUNT + PARTICLE_START_TIME_COMPONENT_COUNT,
                program.getPointSizeAttributeLocation(),
                POINT_SIZE_COMPONENT_COUNT,
                STRIDE);
    }

    /**
     * Draws slots 0 through currentParticleCount - 1; after wrapping, their order is not the order
     * in which the particles were created.
     */
    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, currentParticleCount);
    }

    public void unBindData(ParticleShaderProgram program) {
        if (vertexArray != null) {
            vertexArray.disableVertexAttribPointer(program.getPositionAttributeLocation());
            vertexArray.disableVertexAttribPointer(program.getColorAttributeLocation());
            vertexArray.disableVertexAttribPointer(program.getDirectionVectorAttributeLocation());
            vertexArray.disableVertexAttribPointer(program.getParticleStartTimeAttributeLocation());
            vertexArray.disableVertexAttribPointer(program.getPointSizeAttributeLocation());
        }
    }
}
