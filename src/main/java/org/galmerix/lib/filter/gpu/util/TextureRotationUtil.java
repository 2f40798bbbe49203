package org.galmerix.lib.filter.gpu.util;

/**
 * Texture coordinates for a rotation and flips; the served GPUImage library computes them.
 */
public class TextureRotationUtil {

    public static final float[] TEXTURE_NO_ROTATION = jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.TEXTURE_NO_ROTATION;

    private TextureRotationUtil() {
    }

    public static float[] getRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        return jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.getRotation(rotation.toLibrary(), flipHorizontal, flipVertical);
    }
}
