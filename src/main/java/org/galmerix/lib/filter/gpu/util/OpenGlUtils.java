/*
 * Thin pass-through to GPUImage's OpenGlUtils. Filter code here uses this package's names, while
 * each call and the NO_TEXTURE value come straight from the library.
 */
package org.galmerix.lib.filter.gpu.util;

import android.graphics.Bitmap;

/**
 * Texture and program loading; the served GPUImage library does the GL work.
 */
public class OpenGlUtils {
    /**
     * Marks "no texture". GPUImageTwoSrcInputFilter compares its second input against this value
     * before deleting or rotating.
     */
    public static final int NO_TEXTURE = jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.NO_TEXTURE;

    public static int loadTexture(final Bitmap img, final int usedTexId, final boolean recycle) {
        return jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.loadTexture(img, usedTexId, recycle);
    }

    public static int loadTexture(final Bitmap img, final int usedTexId) {
        return jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.loadTexture(img, usedTexId);
    }

    public static int loadProgram(final String strVSource, final String strFSource) {
        return jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.loadProgram(strVSource, strFSource);
    }
}
