package org.cynefen.lib.filter.gpu.newfilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cynefen.slideshow.save.VideoImage;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.galmerix.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Draws the frame, then each sticker's bitmap over it at the sticker's place: left/top
 * (i_overlayX, i_overlayY) and size (i_width x i_height) in output pixels, blended by its alpha.
 * A sticker's texture is uploaded once per bitmap and deleted when the bitmap leaves the list.
 */
public class GPUImageStickerAddFilter extends GPUImageFilter {
    private List<VideoImage> mStickers = new ArrayList<>();
    private final Map<Bitmap, Integer> mTextures = new HashMap<>();
    private final FloatBuffer mStickerTextureBuffer;

    public GPUImageStickerAddFilter() {
        super();
        float[] coords = TextureRotationUtil.TEXTURE_NO_ROTATION;
        mStickerTextureBuffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mStickerTextureBuffer.put(coords).position(0);
    }

    /** The stickers to show from the next draw on (those visible at the current time). */
    public void setStickerList(List<VideoImage> stickers) {
        synchronized (this) {
            mStickers = stickers == null ? new ArrayList<VideoImage>() : new ArrayList<>(stickers);
        }
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.draw(textureId, cubeBuffer, textureBuffer);
        if (!mIsInitialized) {
            return;
        }
        List<VideoImage> stickers;
        synchronized (this) {
            stickers = mStickers;
        }
        List<Bitmap> shown = new ArrayList<>();
        for (VideoImage sticker : stickers) {
            Bitmap bmp = sticker.stickerBmp;
            if (bmp == null || bmp.isRecycled() || sticker.i_width <= 0 || sticker.i_height <= 0) {
                continue;
            }
            Integer texture = mTextures.get(bmp);
            if (texture == null) {
                texture = OpenGlUtils.loadTexture(bmp, OpenGlUtils.NO_TEXTURE, false);
                mTextures.put(bmp, texture);
            }
            shown.add(bmp);
            drawOverlay(texture, pixelQuad(sticker.i_overlayX, sticker.i_overlayY, sticker.i_width, sticker.i_height));
        }
        Iterator<Map.Entry<Bitmap, Integer>> it = mTextures.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Bitmap, Integer> entry = it.next();
            if (!shown.contains(entry.getKey())) {
                GLES20.glDeleteTextures(1, new int[]{entry.getValue()}, 0);
                it.remove();
            }
        }
    }

    /**
     * Clip-space corners (bottom-left, bottom-right, top-left, top-right) of a rectangle given in
     * output pixels from the top-left corner.
     */
    protected float[] pixelQuad(float left, float top, float width, float height) {
        float x0 = left / mOutputWidth * 2f - 1f;
        float x1 = (left + width) / mOutputWidth * 2f - 1f;
        float y0 = 1f - (top + height) / mOutputHeight * 2f;
        float y1 = 1f - top / mOutputHeight * 2f;
        return new float[]{x0, y0, x1, y0, x0, y1, x1, y1};
    }

    /** Draws a texture on the quad with this filter's program, over what is already drawn. */
    protected void drawOverlay(int texture, float[] quad) {
        FloatBuffer cube = ByteBuffer.allocateDirect(quad.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        cube.put(quad).position(0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.draw(texture, cube, mStickerTextureBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Integer texture : mTextures.values()) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        mTextures.clear();
    }
}
