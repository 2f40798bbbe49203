/*
 * Construction builds three direct buffers: the full-screen quad, plain texture coordinates and
 * vertically flipped ones, all used for the intermediate passes. onInit initialises every child.
 * onOutputSizeChanged must come before draw, because draw returns while the framebuffer arrays are
 * null. mFilters is shared: addFilter, onInit, onDestroy, onOutputSizeChanged and draw each lock
 * it while they read or change it.
 */
package org.galmerix.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.galmerix.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Runs its filters one after another: each used filter but the last draws into an off-screen
 * framebuffer whose texture the next one reads; the last used filter draws into the framebuffer
 * bound by the caller. In economize mode two framebuffers take turns instead of one per filter.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    /**
     * Clip-space corners in the order bottom-left, bottom-right, top-left, top-right, which makes
     * a four-vertex triangle strip.
     */
    public static final float CUBE[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    protected List<GPUImageFilter> mFilters;
    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;
    protected final FloatBuffer mGLCubeBuffer;
    protected final FloatBuffer mGLTextureBuffer;
    /**
     * Paired with CUBE for any child whose input is a group framebuffer texture.
     */
    protected final FloatBuffer mGLTextureFlipBuffer;
    /**
     * In economize mode this picks which of the two framebuffers the next intermediate filter
     * writes; draw resets it to true and flips it after each intermediate pass.
     */
    protected boolean isUseFirstFrameBuffer = true;
    protected boolean isUseEconomizeMode = false;
    protected boolean isShoDebug = false;

    /**
     * A null list becomes an empty ArrayList; a list passed in is kept as it is, so the group
     * works on the caller's list.
     */
    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters;
        if (mFilters == null) {
            mFilters = new ArrayList<GPUImageFilter>();
        }
        mGLCubeBuffer = GPUImageTwoInputFilter.toBuffer(CUBE);
        mGLTextureBuffer = GPUImageTwoInputFilter.toBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
        mGLTextureFlipBuffer = GPUImageTwoInputFilter.toBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    /** A filter added after init is initialised on the GL thread before the next draw. */
    public void addFilter(final GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        // Uses the same lock as draw, so a filter is never added in the middle of a pass.
        synchronized (mFilters) {
            mFilters.add(filter);
        }
        // Before the group is initialised, onInit picks up the new filter with the rest. After
        // that, the new filter is initialised on the GL thread and the framebuffers are rebuilt,
        // because their count depends on the list size: two filters need one framebuffer, and
        // adding a third needs two.
        if (isInitialized()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    if (!filter.isInitialized()) {
                        filter.init();
                    }
                    GPUImageFilterGroup.this.onOutputSizeChanged(mOutputWidth, mOutputHeight);
                }
            });
        }
    }

    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }

    public void setUseEconomizeMode(boolean useEconomizeMode) {
        isUseEconomizeMode = useEconomizeMode;
    }

    @Override
    public void onInit() {
        // super runs first so the group's own program exists; each child then builds its own
        // program on the same GL thread.
        super.onInit();
        synchronized (mFilters) {
            for (GPUImageFilter filter : mFilters) {
                if (filter != null) {
                    filter.init();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The group's framebuffers go first, then each child's GL objects, through that child's
        // destroy.
        destroyFramebuffers();
        synchronized (mFilters) {
            for (GPUImageFilter filter : mFilters) {
                if (filter != null) {
                    filter.destroy();
                }
            }
        }
        super.onDestroy();
    }

    private void destroyFramebuffers() {
        // Each array is set to null after deletion, so a second call deletes nothing twice and
        // draw sees that there are no framebuffers.
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    /**
     * Hands the size on to every filter and makes the framebuffers: one per filter but the last,
     * or two in economize mode.
     */
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Texture storage is sized when it is allocated, so the old framebuffers are dropped
        // before new ones are made at the new size.
        destroyFramebuffers();
        int size;
        synchronized (mFilters) {
            for (GPUImageFilter filter : mFilters) {
                if (filter != null) {
                    filter.onOutputSizeChanged(width, height);
                }
            }
            // The count is taken under the lock, so it matches the list that the children were
            // sized from.
            size = getFrameBufferCount();
        }
        // Examples: three filters give two framebuffers, one filter or an empty list gives none,
        // and economize mode always gives two.
        mFrameBuffers = new int[size];
        mFrameBufferTextures = new int[size];
        for (int i = 0; i < size; i++) {
            GLES20.glGenFramebuffers(1, mFrameBuffers, i);
            GLES20.glGenTextures(1, mFrameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i]);
            // A null pixel pointer reserves width x height RGBA storage without uploading any
            // data.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i], 0);

            // This leaves texture 0 and framebuffer 0 bound, not the framebuffer the caller had
            // bound.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /** Framebuffers to make: one per filter but the last, or two in economize mode. */
    protected int getFrameBufferCount() {
        // Counts every filter in the list, including unused ones, so unused filters never leave
        // the pass without a framebuffer.
        return isUseEconomizeMode ? 2 : Math.max(mFilters.size() - 1, 0);
    }

    /** Index of the filter that draws into the caller's framebuffer: the last used one in the list. */
    public int getLastUseFilterIndex() {
        // Returns -1 when no filter is marked used; draw then draws nothing.
        if (mFilters == null) {
            return -1;
        }
        for (int i = mFilters.size() - 1; i >= 0; i--) {
            GPUImageFilter filter = mFilters.get(i);
            if (filter != null && filter.isUsedThisFilter()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void draw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        // The group never calls glUseProgram; this drain runs tasks such as addFilter's init
        // before any child draws.
        runPendingOnDrawTasks();
        // Nothing is drawn before the first onOutputSizeChanged, or after onDestroy has freed the
        // framebuffers.
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }
        isUseFirstFrameBuffer = true;
        int[] callerFrameBuffer = new int[1];
        // The caller's framebuffer is saved here; each intermediate pass rebinds it, and the last
        // used filter draws into it.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, callerFrameBuffer, 0);
        synchronized (mFilters) {
            int lastIndex = getLastUseFilterIndex();
            int previousTexture = textureId;
            boolean fromFrameBuffer = false;
            int drawn = 0;
            // Unused filters are skipped and do not advance drawn, so framebuffers are handed out
            // by draw order, not by list index.
            for (int i = 0; i <= lastIndex && i < mFilters.size(); i++) {
                GPUImageFilter filter = mFilters.get(i);
                if (filter == null || !filter.isUsedThisFilter()) {
                    continue;
                }
                boolean isLast = i == lastIndex;
                int target = -1;
                if (!isLast) {
                    if (isUseEconomizeMode) {
                        target = isUseFirstFrameBuffer ? 0 : 1;
                    } else {
                        // Example: A and C are used, B is unused, and D is used. A writes
                        // framebuffer 0, C writes framebuffer 1, and D draws into the caller's
                        // framebuffer.
                        target = drawn;
                    }
                    // If there are more intermediate passes than framebuffers, the whole draw
                    // stops here and no later filter draws.
                    if (target >= mFrameBuffers.length) {
                        return;
                    }
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[target]);
                    GLES20.glClearColor(gpuBgColors[0], gpuBgColors[1], gpuBgColors[2], gpuBgColors[3]);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                }
                // Every draw passes the group's rotation and flips on to each child.
                filter.setmRotation(mRotate, isFlipHorizontal, isFlipVertical2);
                // The first filter drawn gets false; each later filter reads a framebuffer texture
                // and gets true.
                filter.setFilpVertical(fromFrameBuffer);
                // A two-source filter gets the group's original input texture and the caller's
                // buffers as its second source for this draw, and they are reset to NO_TEXTURE
                // right after.
                if (filter instanceof GPUImageTwoSrcInputFilter) {
                    ((GPUImageTwoSrcInputFilter) filter).setSecondTexture(textureId, cubeBuffer, textureBuffer, true);
                }
                // Framebuffer inputs use the group's quad and flipped coordinates; only the first
                // filter drawn uses the buffers the caller passed in.
                if (fromFrameBuffer) {
                    filter.draw(previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
                } else {
                    filter.draw(previousTexture, cubeBuffer, textureBuffer);
                }
                if (filter instanceof GPUImageTwoSrcInputFilter) {
                    ((GPUImageTwoSrcInputFilter) filter).setSecondTexture(OpenGlUtils.NO_TEXTURE, cubeBuffer, textureBuffer, false);
                }
                if (!isLast) {
                    // The output texture of this pass becomes the next filter's input.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, callerFrameBuffer[0]);
                    previousTexture = mFrameBufferTextures[target];
                    fromFrameBuffer = true;
                    isUseFirstFrameBuffer = !isUseFirstFrameBuffer;
                }
                drawn++;
            }
        }
    }
}
