/*
 * Extends ParticleSystem with a second vertex array that holds two random values per particle,
 * each from 0 to 3. This array is bound to the SnowProgram location attribute alongside the
 * inherited attributes.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle.objects;

import java.util.Random;

import org.cynefen.lib.filter.gpu.newfilter.particle.data.VertexArray;
import org.cynefen.lib.filter.gpu.newfilter.particle.programs.ParticleShaderProgram;
import org.cynefen.lib.filter.gpu.newfilter.particle.programs.SnowProgram;
import org.cynefen.lib.filter.gpu.newfilter.particle.util.Geometry;

public class SnowSystem extends ParticleSystem {
    private static final int LOCATION_COMPONENT_COUNT = 2;
    // 4 bytes per float
    private static final int STRIDE = 4 * LOCATION_COMPONENT_COUNT;
    private final Random mRandom = new Random();
    private final VertexArray mLocationArray;
    private final float[] mLocationValue;

    /**
     * Kept apart from the parent's private slot index. Both start at 0 and wrap at
     * maxParticleCount, so slot n here matches slot n in the parent's array.
     */
    private int nextParticle;

    public SnowSystem(int maxParticleCount) {
        super(maxParticleCount);
        mLocationValue = new float[maxParticleCount * LOCATION_COMPONENT_COUNT];
        mLocationArray = new VertexArray(mLocationValue);

    }

    @Override
    public void addParticle(Geometry.Point position, int color, Geometry.Vector direction, float particleStartTime, float startPointSize) {
        super.addParticle(position, color, direction, particleStartTime, startPointSize);
        final int particleOffset = nextParticle * LOCATION_COMPONENT_COUNT;
        int currentOffset = particleOffset;
        nextParticle++;
        if (nextParticle == maxParticleCount) {
            nextParticle = 0;
        }
        // nextInt(4) yields 0 to 3 for each coordinate, stored as a float such as 2.0.
        mLocationValue[currentOffset++] = mRandom.nextInt(4);
        mLocationValue[currentOffset++] = mRandom.nextInt(4);
        mLocationArray.updateBuffer(mLocationValue, particleOffset, LOCATION_COMPONENT_COUNT);
    }

    @Override
    public void bindData(ParticleShaderProgram program) {
        super.bindData(program);
        // The program must be a SnowProgram or the cast throws ClassCastException. This array
        // holds only location data, so its offset is 0 and its stride is 8 bytes.
        mLocationArray.setVertexAttribPointer(0, ((SnowProgram) program).getLocation(), LOCATION_COMPONENT_COUNT, STRIDE);
    }

    @Override
    public void unBindData(ParticleShaderProgram program) {
        super.unBindData(program);
        mLocationArray.disableVertexAttribPointer(((SnowProgram) program).getLocation());
    }
}
