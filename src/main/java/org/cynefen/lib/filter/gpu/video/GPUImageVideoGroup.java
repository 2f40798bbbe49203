/*
 * Renders a chain of filters for one frame: every used filter except the last used one draws into
 * an offscreen framebuffer, each reading the texture the previous one produced, and the last used
 * filter draws into framebuffer 0. Framebuffers come either one per filter position or, in
 * economize mode, from two that are alternated. Two-source filters receive the caller's original
 * texture as a second input on each draw, and proxy groups may have their result redrawn into the
 * target. A listener can run just before the final filter draws.
 */
package org.cynefen.lib.filter.gpu.video;

import android.opengl.GLES20;
import android.util.Log;

import com.cynefen.videoeditor.theme.utils.GPUImageThemeFilter;

import java.nio.FloatBuffer;
import java.util.List;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageTwoSrcInputFilter;
import org.cynefen.lib.filter.gpu.newfilter.particle.GPUFilterProxyGroup;

public class GPUImageVideoGroup extends GPUImageFilterGroup {
    public GPUImageVideoGroup(List<GPUImageFilter> mFilters) {
        super(mFilters);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {

        // Pending GL tasks run before the early exits, so they execute even when nothing is drawn.
        runPendingOnDrawTasks();
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null || mFilters == null) {
            return;
        }

        // Starting at true makes the first economize-mode draw use mFrameBuffers[0].
        isUseFirstFrameBuffer = true;
            synchronized (mFilters) {
                if (mFilters == null || mFilters.size() == 0) {
                    return;
                }
                // Carries each drawn filter's output to the next filter; it starts as the caller's
                // texture.
                int previousTexture = textureId;

                int destFrameBufferIndex = 0;
                int resultIndex = 0;

                // Stays false until some filter has drawn into a framebuffer, and selects which
                // coordinates and flip the next draw uses.
                boolean isFirstDrawExit = false;

                int lastUseFilterIndex = getLastUseFilterIndex();

                if (isShoDebug) {
                    Log.i("i1--", "GPUImageView高或宽大于图片时加暗角等会对背景产生影响，估计由于先使用cubeBuffer, textureBuffer造成的" );
                }
                // Stops before the last list element and skips lastUseFilterIndex, so the final
                // used filter is drawn only after the loop, into the default framebuffer.
                for (int i = 0; i < mFilters.size() - 1; i++) {
                    //进行中间缓冲
                    GPUImageFilter filter = mFilters.get(i);
                    if (i == lastUseFilterIndex) {
                        continue;
                    }

                    if (filter == null || !filter.isUsedThisFilter()) {
                        continue;
                    }

                    if (!isUseEconomizeMode) {
                        // Without economize mode each position needs its own framebuffer; running
                        // out ends the whole draw, including the final filter.
                        if (i >= mFrameBuffers.length) {
                            return;
                        }
                    }

                    if (!isUseEconomizeMode) {
                        // Framebuffer i stays bound while the filter draws; destFrameBufferIndex
                        // is passed to filters that take the target as an argument.
                        destFrameBufferIndex = mFrameBuffers[i];
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                    } else {
                        // Binds one of the two alternating framebuffers, chosen by
                        // isUseFirstFrameBuffer.
                        destFrameBufferIndex = getEconomiLastFrameBufferIndex(0);
                    }
                    filter.setmRotation(mRotate, isFlipHorizontal, isFlipVertical2);

                    // Clears the bound framebuffer to the background color before each
                    // intermediate draw.
                    GLES20.glClearColor(gpuBgColors[0], gpuBgColors[1], gpuBgColors[2], gpuBgColors[3]);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                        // The first filter drawn reads the caller's texture with the caller's
                        // coordinates, unflipped. Later filters read framebuffer textures with the
                        // group's cube and flipped texture coordinates.
                        if (!isFirstDrawExit) {
                            filter.setFilpVertical(false);
                            // Two-source filters get the caller's original texture as their second
                            // input, with the caller's coordinates.
                            if (filter instanceof GPUImageTwoSrcInputFilter) {
                                ((GPUImageTwoSrcInputFilter) filter).setSecondTexture(textureId, cubeBuffer, textureBuffer, true);
                            }
                            if (filter instanceof GPUImageThemeFilter) {
                                ((GPUImageThemeFilter) filter).draw(destFrameBufferIndex, previousTexture, cubeBuffer, textureBuffer);
                            } else {
                                filter.draw(previousTexture, cubeBuffer, textureBuffer);
                            }
                            isFirstDrawExit = true;
                        } else {
                            filter.setFilpVertical(true);
                            if (filter instanceof GPUImageTwoSrcInputFilter) {
                                ((GPUImageTwoSrcInputFilter) filter).setSecondTexture(textureId, cubeBuffer, textureBuffer, true);
                            }
                            if (filter instanceof GPUImageThemeFilter) {
                                ((GPUImageThemeFilter) filter).draw(destFrameBufferIndex, previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
                            } else if (filter instanceof GPUFilterProxyGroup) {
                                ((GPUFilterProxyGroup) filter).setSecondTexture(textureId, cubeBuffer, textureBuffer, true);
                                ((GPUFilterProxyGroup) filter).draw(destFrameBufferIndex, previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
                                // When the proxy reports a result texture other than its input,
                                // that result is drawn again into this step's framebuffer with
                                // defaultDraw, so the chain continues from the framebuffer
                                // texture.
                                resultIndex = ((GPUFilterProxyGroup) filter).getResultTexture();
                                if (resultIndex != previousTexture) {
                                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, destFrameBufferIndex);
                                    ((GPUFilterProxyGroup) filter).defaultDraw(resultIndex, mGLCubeBuffer, mGLTextureFlipBuffer);
                                }
                            } else {
                                filter.draw(previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
                            }
                        }

                    // Clears the second input after each draw so the filter does not keep the
                    // caller's texture.
                    if (filter instanceof GPUImageTwoSrcInputFilter) {
                        ((GPUImageTwoSrcInputFilter) filter).setSecondTexture(-1, cubeBuffer, textureBuffer, false);
                    }

                    // Unbinds so the next step starts from the default framebuffer.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    if (!isUseEconomizeMode) {
                        previousTexture = mFrameBufferTextures[i];
                    } else {
                        if (mFrameBuffers.length > 0) {
                            // Alternation trace: the flag starts true, so the first filter draws
                            // into buffer 0 and this branch sets the flag false and reads texture
                            // 0; the next draws into buffer 1, sets the flag true and reads
                            // texture 1; and so on. With a single framebuffer every filter uses
                            // index 0.
                            if (!isUseFirstFrameBuffer && mFrameBuffers.length > 1) {
                                isUseFirstFrameBuffer = true;
                                previousTexture = mFrameBufferTextures[1];
                            } else {
                                isUseFirstFrameBuffer = false;
                                previousTexture = mFrameBufferTextures[0];
                            }
                        }
                    }
                }

                // Skipped when no filter is used (index -1), so nothing reaches the default
                // framebuffer.
                if (lastUseFilterIndex >= 0 && lastUseFilterIndex < mFilters.size()) {
                    //添加绘制时触发的监听
                    if (drawListener != null) {
                        drawListener.onBeforeFilterGroupDrawLastFilter();
                    }

                    GPUImageFilter filter = mFilters.get(lastUseFilterIndex);
                    if (filter != null) {
                        filter.setmRotation(mRotate, isFlipHorizontal, isFlipVertical2);
                        // Clears color and depth, then, when four background components exist,
                        // clears color again to that background; otherwise it only sets the clear
                        // color to opaque black for later clears.
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                        if (gpuBgColors != null && gpuBgColors.length >= 4) {
                            GLES20.glClearColor(gpuBgColors[0], gpuBgColors[1], gpuBgColors[2], gpuBgColors[3]);
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        } else {
                            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                        }

                        // If no earlier filter drew into a framebuffer, previousTexture may still be
                        // the caller's texture, so it is read with the caller's unflipped
                        // coordinates.
                        if (!isFirstDrawExit) {
                            filter.setFilpVertical(false);
                            if (filter instanceof GPUImageTwoSrcInputFilter) {
                                ((GPUImageTwoSrcInputFilter) filter).setSecondTexture(textureId, cubeBuffer, textureBuffer, true);
                            }
                            // Target 0 is the default framebuffer, so this draw produces the
                            // visible or encoded frame.
                            if (filter instanceof GPUImageThemeFilter) {
                                ((GPUImageThemeFilter) filter).draw(0, previousTexture, cubeBuffer, textureBuffer);
                            } else if (filter instanceof GPUFilterProxyGroup) {
                                ((GPUFilterProxyGroup) filter).draw(0, previousTexture, cubeBuffer, textureBuffer);
                                resultIndex = ((GPUFilterProxyGroup) filter).getResultTexture();
                                if (resultIndex != previousTexture) {
                                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                                    ((GPUFilterProxyGroup) filter).defaultDraw(resultIndex, cubeBuffer, textureBuffer);
                                }
                            } else {
                                filter.draw(previousTexture, cubeBuffer, textureBuffer);
                            }
                        } else {
                            filter.setFilpVertical(true);
                            if (filter instanceof GPUImageTwoSrcInputFilter) {
                                ((GPUImageTwoSrcInputFilter) filter).setSecondTexture(textureId, cubeBuffer, textureBuffer, true);
                            }
                            if (filter instanceof GPUImageThemeFilter) {
                                ((GPUImageThemeFilter) filter).draw(0, previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
                            } else if (filter instanceof GPUFilterProxyGroup) {
                                ((GPUFilterProxyGroup) filter).setSecondTexture(textureId, cubeBuffer, textureBuffer, true);
                                ((GPUFilterProxyGroup) filter).draw(0, previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
                                resultIndex = ((GPUFilterProxyGroup) filter).getResultTexture();
                                if (resultIndex != previousTexture) {
                                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                                    ((GPUFilterProxyGroup) filter).defaultDraw(resultIndex, mGLCubeBuffer, mGLTextureFlipBuffer);
                                }
                            } else {
                                filter.draw(previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
                            }
                        }

                        if (filter instanceof GPUImageTwoSrcInputFilter) {
                            ((GPUImageTwoSrcInputFilter) filter).setSecondTexture(-1, cubeBuffer, textureBuffer, false);
                        }
                    }
                }


            }
    }


    /**
     * Binds and returns the framebuffer for the next economize-mode draw: mFrameBuffers[1] when
     * the flag is false and a second buffer exists, otherwise mFrameBuffers[0]. The caller flips
     * the flag after the draw. With no framebuffers it binds nothing and returns the argument.
     */
    private int getEconomiLastFrameBufferIndex(int resultIndex) {
        int destFrameBufferIndex;
        if (mFrameBuffers.length <= 0) {
            return resultIndex;
        } else {
            if (!isUseFirstFrameBuffer && mFrameBuffers.length > 1) {
                destFrameBufferIndex = mFrameBuffers[1];
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[1]);
            } else {
                destFrameBufferIndex = mFrameBuffers[0];
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
            }
        }
        return destFrameBufferIndex;
    }

    //获取最后使用的滤镜
    @Override
    public int getLastUseFilterIndex() {
        // Scans from the end so the highest used index wins; returns -1 for a null or empty list
        // or when no filter is used.
        if (mFilters != null) {
            for (int i = mFilters.size() - 1; i >= 0; i--) {
                GPUImageFilter filter = mFilters.get(i);
                if (filter != null && filter.isUsedThisFilter()) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Optional; called just before the final filter draws, and only when a final filter exists.
     */
    FilterGroupDrawLastFilterListener drawListener = null;
    public void setFilterGroupDrawListener(FilterGroupDrawLastFilterListener listener) {
        drawListener = listener;
    }
    /**
     * Has no body and is not called in this class; it only marks the listener section.
     */
    private void __________________Add_Listener____________________() {}
    //添加draw之前监听
    public interface FilterGroupDrawLastFilterListener {
        /**
         * Invoked from draw on the drawing thread, between the intermediate passes and the final
         * filter's draw.
         */
        void onBeforeFilterGroupDrawLastFilter();
    }
}
