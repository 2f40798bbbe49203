/*
 * Chains the group's used filters through its framebuffers: each pass reads the previous pass's
 * texture and writes a new one, and previousTexture ends up holding the last texture written. The
 * caller's framebuffer binding is saved before the chain and restored after it. The texture given
 * to setSecondTexture is lent to each two-source filter only for that filter's own pass.
 */
package org.cynefen.lib.filter.gpu.funcfilter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.List;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageTwoSrcInputFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * A filter group that draws every used filter, the last one included, into its own
 * framebuffers and keeps the texture of the last pass as its result (getPreviousTexture), for
 * the caller to copy where it wants. Two-source filters in it get the second texture set on the
 * group.
 */
public class GPUFilterGroupWithResult extends GPUImageFilterGroup {
    private int previousTexture = OpenGlUtils.NO_TEXTURE;
    private int secondTexture = OpenGlUtils.NO_TEXTURE;
    private FloatBuffer secondCubeBuffer;
    private FloatBuffer secondTextureBuffer;

    public GPUFilterGroupWithResult(List<GPUImageFilter> filters) {
        super(filters);
    }

    @Override
    protected int getFrameBufferCount() {
        // Economize mode uses two framebuffers in turn; otherwise there is one per filter in the
        // list.
        return isUseEconomizeMode ? 2 : mFilters.size();
    }

    public void setSecondTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean delOld) {
        secondTexture = textureId;
        secondCubeBuffer = cubeBuffer;
        secondTextureBuffer = textureBuffer;
    }

    /** The texture the last pass wrote; the input texture when nothing was drawn. */
    public int getPreviousTexture() {
        return previousTexture;
    }

    @Override
    public void draw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // Set to the input first, so a skipped draw, or a chain with no used filters, leaves the
        // input as the result.
        previousTexture = textureId;
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }
        int[] callerFrameBuffer = new int[1];
        // Saved so the caller's framebuffer can be bound again once the passes are done.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, callerFrameBuffer, 0);
        isUseFirstFrameBuffer = true;
        boolean fromFrameBuffer = false;
        int drawn = 0;
        synchronized (mFilters) {
            for (GPUImageFilter filter : mFilters) {
                // Null or unused filters are skipped and take no framebuffer.
                if (filter == null || !filter.isUsedThisFilter()) {
                    continue;
                }
                // Economize mode alternates 0, 1, 0, so three used filters write buffers 0, 1 and
                // 0; otherwise the nth drawn filter writes buffer n.
                int target = isUseEconomizeMode ? (isUseFirstFrameBuffer ? 0 : 1) : drawn;
                // Stops once the passes outnumber the framebuffers; the result is then the last
                // pass that fit.
                if (target >= mFrameBuffers.length) {
                    break;
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[target]);
                GLES20.glClearColor(gpuBgColors[0], gpuBgColors[1], gpuBgColors[2], gpuBgColors[3]);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                filter.setmRotation(mRotate, isFlipHorizontal, isFlipVertical2);
                // Only passes that read a framebuffer texture are flipped, and they use the
                // group's own cube and flipped coordinates; the first pass reads the caller's
                // texture and buffers unchanged.
                filter.setFilpVertical(fromFrameBuffer);
                if (filter instanceof GPUImageTwoSrcInputFilter) {
                    ((GPUImageTwoSrcInputFilter) filter).setSecondTexture(secondTexture, secondCubeBuffer, secondTextureBuffer, true);
                }
                if (fromFrameBuffer) {
                    filter.draw(previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
                } else {
                    filter.draw(previousTexture, cubeBuffer, textureBuffer);
                }
                // Cleared after the pass so the filter does not keep the group's second texture.
                if (filter instanceof GPUImageTwoSrcInputFilter) {
                    ((GPUImageTwoSrcInputFilter) filter).setSecondTexture(OpenGlUtils.NO_TEXTURE, cubeBuffer, textureBuffer, false);
                }
                // This pass's output becomes the next pass's input and, after the last pass, the
                // result.
                previousTexture = mFrameBufferTextures[target];
                fromFrameBuffer = true;
                isUseFirstFrameBuffer = !isUseFirstFrameBuffer;
                drawn++;
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, callerFrameBuffer[0]);
    }
}
