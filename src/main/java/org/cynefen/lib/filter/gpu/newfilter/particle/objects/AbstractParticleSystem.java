/*
 * Keeps a fixed-capacity ring of particles as interleaved floats, mirrors them into a VertexArray,
 * and draws them as GL points. Subclasses fill one particle's slice in updateValues, which
 * addParticle calls before uploading that slice. getCounts gives the float count of each
 * attribute, and bindData walks it to set attribute pointers. Calls go bindData, draw, then
 * unBindData, with each location paired to the count at the same index.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle.objects;

import android.opengl.GLES20;

import org.cynefen.lib.filter.gpu.newfilter.particle.data.VertexArray;

public abstract class AbstractParticleSystem {
    protected final int mMaxParticleCount;
    protected final int mTotalComponentCount;
    protected final int mStride;
    protected final float[] mParticles;
    protected final VertexArray mVertexArray;

    protected int mWidth;
    protected int mHeight;

    public AbstractParticleSystem(final int maxParticleCount, final int totalComponentCount) {
        mMaxParticleCount = maxParticleCount;
        mTotalComponentCount = totalComponentCount;
        // 4 bytes per float
        mStride = totalComponentCount * 4;
        mParticles = new float[mMaxParticleCount * mTotalComponentCount];
        mVertexArray = new VertexArray(mParticles);
    }

    protected int currentParticleCount;
    private int nextParticle;

    /**
     * Writes the next slot and wraps to slot 0 after the last, so once full the oldest particle is
     * overwritten. With capacity 3, four calls use slots 0, 1, 2, 0 and the count stays at 3.
     */
    public void addParticle() {
        final int particleOffset = nextParticle * mTotalComponentCount;
        nextParticle++;
        if (currentParticleCount < mMaxParticleCount) {
            currentParticleCount++;
        }
        if (nextParticle == mMaxParticleCount) {
            nextParticle = 0;
        }
        updateValues(particleOffset);
        mVertexArray.updateBuffer(mParticles, particleOffset, mTotalComponentCount);
    }

    public abstract void updateValues(int particleOffset);

    public abstract int[] getCounts();

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, currentParticleCount);
    }

    public final void bindData(int[] locations) {
        int[] counts = getCounts();
        checkLength(locations, counts);
        int dataOffset = 0;
        // dataOffset is counted in floats, not bytes: counts {1, 2} put the first attribute at 0
        // and the second at 1.
        for (int i = 0; i < locations.length; i++) {
            mVertexArray.setVertexAttribPointer(dataOffset, locations[i], counts[i], mStride);
            dataOffset += counts[i];
        }
        onBindData(locations);
    }

    public void onBindData(int[] locations) {

    }

    private void checkLength(int[] locations, int[] counts) {
        if (locations.length != counts.length) {
            throw new IllegalArgumentException("locations' length must be equals counts' length");
        }
    }

    public final void unBindData(int[] locations) {
        for (int location : locations) {
            mVertexArray.disableVertexAttribPointer(location);
        }
        onUnBindData(locations);
    }

    public void onUnBindData(int[] locations) {

    }

    public abstract void addParticles(int currentFrame, float currentTime, int bitmapWidth);

    public void setSize(int width, int height) {
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
        }
    }

}
