package org.galmerix.lib.filter.gpu.util;

/**
 * An off-screen EGL pbuffer that runs a renderer once and reads the frame back as a bitmap; the
 * served GPUImage library's PixelBuffer does the work.
 */
public class PixelBuffer extends jp.co.cyberagent.android.gpuimage.PixelBuffer {

    public PixelBuffer(final int width, final int height) {
        super(width, height);
    }
}
