package org.galmerix.instafilter;

import android.content.Context;
import android.graphics.Bitmap;

import org.cynefen.lib.filter.gpu.GPUFilterFactoryPlus;
import org.cynefen.lib.filter.gpu.video.GPUVideoRenderer;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.filter.gpu.core.GPUImage;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.PixelBuffer;
import org.galmerix.lib.filter.gpu.util.Rotation;

/**
 * Applies a filter type to a picture off screen.
 */
public class GPUFilter {

    /**
     * Returns a new bitmap of the same size with the filter applied; the source is left as it is.
     * NOFILTER (or no type) returns the source itself.
     */
    public static Bitmap filterForType(Context context, Bitmap bitmap, GPUFilterType type) {
        if (bitmap == null || bitmap.isRecycled() || type == null || type == GPUFilterType.NOFILTER) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        GPUImageFilter filter = GPUFilterFactoryPlus.createFilterForType(context, type);
        PixelBuffer buffer = new PixelBuffer(width, height);
        GPUVideoRenderer renderer = new GPUVideoRenderer(filter);
        renderer.switchImagePlayer(true);
        renderer.setImageBitmap(bitmap, false);
        renderer.setScaleType(GPUImage.ScaleType.CENTER_CROP);
        // PixelBuffer copies GL's bottom row first, so the frame is drawn flipped to come out upright.
        renderer.setRotation(Rotation.NORMAL, false, true);
        buffer.setRenderer(renderer);
        Bitmap result = buffer.getBitmap();
        renderer.deleteImage();
        filter.destroy();
        buffer.destroy();
        return result;
    }
}
