/*
 * Turns a drawable resource or a bitmap into a GL 2D texture with linear, mipmapped filtering and
 * returns its id, or 0 on failure. Both paths end in the bitmap overload, which needs a current GL
 * context.
 */
package org.cynefen.lib.filter.gpu.newfilter.particle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Uploads particle sprites as textures. 0 means no texture.
 */
public class TextureHelper {

    /** The drawable resource as a texture; 0 when it cannot be decoded. */
    public static int loadTexture(Context context, int resourceId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the resource at its stored pixel size instead of scaling it to the screen density.
        options.inScaled = false;
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        return loadTexture(bitmap, true);
    }

    /** The bitmap as a mipmapped texture; recycles it afterwards when asked. */
    public static int loadTexture(Bitmap bitmap, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        final int[] textureObjectIds = new int[1];
        GLES20.glGenTextures(1, textureObjectIds, 0);
        // Even when no texture name is made, the bitmap is recycled if asked, so the caller must
        // not reuse it.
        if (textureObjectIds[0] == 0) {
            if (recycle) {
                bitmap.recycle();
            }
            return 0;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureObjectIds[0]);
        // The minifying filter reads mipmap levels, which exist only after glGenerateMipmap below.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        if (recycle) {
            bitmap.recycle();
        }
        // Unbinding keeps later texture calls from changing this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureObjectIds[0];
    }
}
