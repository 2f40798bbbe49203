/*
 * Spawns particles of eight floats each, with every value drawn at random per particle. Point size
 * is scaled by the view width, and the spawn time becomes the particle's start time. addParticles
 * fills the shared fields and calls addParticle, which reads them back through updateValues into
 * the next ring slot.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle.objects;

import java.util.Random;

public class SolarSystem extends AbstractParticleSystem {
    private static final int TOTAL_COMPONENT_COUNT = 8;
    private static final int START_TIME_COMPONENT_COUNT = 1;
    private static final int RADIUS_COMPONENT_COUNT = 1;
    private static final int THETA_COMPONENT_COUNT = 1;
    private static final int DELTA_THETA_COMPONENT_COUNT = 1;
    private static final int LOCATION_COMPONENT_COUNT = 2;
    private static final int POINT_SIZE_COMPONENT_COUNT = 1;
    private static final int DELTA_POINT_SIZE_COMPONENT_COUNT = 1;
    /**
     * 半径
     */
    private float mRadius;
    /**
     * 起始角弧度
     */
    private float mTheta;
    private float mVTheta;
    private float mPointSize;
    private float mStartTime;
    private int[] mLocation = new int[2];
    private float mVPointSize;

    public SolarSystem(int maxParticleCount) {
        super(maxParticleCount, TOTAL_COMPONENT_COUNT);
    }

    @Override
    public void updateValues(int particleOffset) {
        int currentOffset = particleOffset;
        mParticles[currentOffset++] = mRadius;
        mParticles[currentOffset++] = mPointSize;
        mParticles[currentOffset++] = mTheta;
        mParticles[currentOffset++] = mVTheta;
        mParticles[currentOffset++] = mStartTime;
        mParticles[currentOffset++] = mLocation[0];
        mParticles[currentOffset++] = mLocation[1];
        mParticles[currentOffset++] = mVPointSize;
    }

    @Override
    public int[] getCounts() {
        // The counts add up to 1 + 1 + 1 + 1 + 1 + 2 + 1 = 8, matching TOTAL_COMPONENT_COUNT, and
        // bindData assigns them in this order to the locations it is given.
        return new int[]{
                START_TIME_COMPONENT_COUNT, POINT_SIZE_COMPONENT_COUNT, RADIUS_COMPONENT_COUNT,
                THETA_COMPONENT_COUNT, DELTA_THETA_COMPONENT_COUNT,
                LOCATION_COMPONENT_COUNT, DELTA_POINT_SIZE_COMPONENT_COUNT
        };
    }

    private final Random mRandom = new Random();

    @Override
    public void addParticles(int currentFrame, float currentTime, int bitmapWidth) {
        // currentFrame is the number of particles spawned in this call; zero or less adds none.
        for (int i = 0; i < currentFrame; i++) {
            // The base size falls in 12.5 to 27.5 and is then scaled by mWidth / 600, so 20 at
            // width 1200 becomes 40. mWidth stays 0 until setSize is called, which gives a size of
            // 0.
            mPointSize = (mRandom.nextFloat() - 0.5f) * 15f + 20;
            mPointSize = mWidth * mPointSize / 600f;
            mStartTime = currentTime;
            // Radius lands in 0.8 to 2.0. Theta is a whole degree from 0 to 359 and the angular
            // step is -10 to 9 degrees, both converted to radians.
            mRadius = (mRandom.nextFloat() - 0.5f) * 6f / 5f + 1.4f;
            mTheta = (float) (mRandom.nextInt(360) * Math.PI / 180);
            mVTheta = (float) ((mRandom.nextInt(20) - 10) * Math.PI / 180);
            // Both coordinates are bounded by bitmapWidth, which must be positive or nextInt
            // throws IllegalArgumentException.
            mLocation[0] = mRandom.nextInt(bitmapWidth);
            mLocation[1] = mRandom.nextInt(bitmapWidth);
            // The size change falls in -8 to 2.
            mVPointSize = (mRandom.nextFloat() - 0.8f) * 10;
            addParticle();
        }
    }
}
