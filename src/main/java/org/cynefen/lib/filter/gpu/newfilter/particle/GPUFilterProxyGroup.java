/*
 * Groups proxy filters so that each frame is drawn by whichever proxies report canDraw, falling
 * back to the group's own base-filter draw when none does. The result texture starts as the input
 * and becomes the result of the last proxy that drew; callers read it through getResultTexture.
 * Rotation, flips, the second texture, time and output size are forwarded to every proxy. Because
 * the list is a CopyOnWriteArrayList, each loop walks a snapshot, so a proxy added or removed
 * meanwhile does not break the iteration.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.cynefen.lib.filter.gpu.funcfilter.GPUFilterProxy;

public class GPUFilterProxyGroup extends GPUImageFilter {
    private CopyOnWriteArrayList<GPUFilterProxy> proxies;
    /**
     * Stays -1 until the first draw.
     */
    private int resultTexture;

    public GPUFilterProxyGroup() {
        proxies = new CopyOnWriteArrayList<>();
        resultTexture = -1;
    }

    public void addProxyFilter(GPUFilterProxy filter) {
        if (filter != null) {
            proxies.add(filter);
        }
    }

    /**
     * Every drawing proxy receives the original textureId, not the previous proxy's output.
     * Non-group proxies first get bufferId bound as the framebuffer, while group proxies draw with
     * whatever framebuffer is already bound.
     */
    public void draw(int bufferId, int textureId, FloatBuffer texBuff, FloatBuffer vexBuff) {
        boolean isDraw = false;
        resultTexture = textureId;
        for (GPUFilterProxy proxy : proxies) {
            boolean temp = proxy.canDraw();
            if (temp) {
                if(!proxy.isFilterGroup()){
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bufferId);
                }
                proxy.draw(textureId, texBuff, vexBuff);
                resultTexture = proxy.getResultTexture();
                isDraw = true;
            }
        }
        // No proxy could draw, so the group initializes lazily and draws the input with the base
        // filter.
        if (!isDraw) {
            if (!mIsInitialized) {
                init();
            }
            super.draw(textureId, texBuff, vexBuff);
        }
    }

    @Override
    public void setmRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        for (GPUFilterProxy proxy : proxies) {
            proxy.setmRotation(rotation, flipHorizontal, flipVertical);
        }
    }

    @Override
    public void setFilpVertical(boolean filpVertical) {
        for(GPUFilterProxy proxy: proxies){
            proxy.setFilpVertical(filpVertical);
        }
    }

    public void setSecondTexture(int texture, FloatBuffer texBuff, FloatBuffer vexBuff, boolean transform) {
        for (GPUFilterProxy proxy : proxies) {
            proxy.setSecondTexture(texture, texBuff, vexBuff, transform);
        }
    }

    public int getResultTexture() {
        return resultTexture;
    }

    public void setCurrentTime(int time) {
        for (GPUFilterProxy proxy : proxies) {
            proxy.setCurrentTime(time);
        }
    }

    /**
     * Drops the most recently added proxy; an empty list is left unchanged.
     */
    public void removeTopFilter() {
        if (proxies.size() > 0) {
            proxies.remove(proxies.size() - 1);
        }

    }

    /**
     * Ignores the proxies entirely and draws only if initialization succeeded.
     */
    public void defaultDraw(int textureId, FloatBuffer texBuff, FloatBuffer vexBuff) {
        if (!mIsInitialized) {
            init();
        }
        if (mIsInitialized) {
            super.draw(textureId, texBuff, vexBuff);
        }
    }


    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUFilterProxy proxy : proxies) {
            proxy.onOutputSizeChanged(width,height);
        }
    }
}
