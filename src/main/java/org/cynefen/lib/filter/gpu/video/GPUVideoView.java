/*
 * Wraps a GPUVideo renderer in a GLSurfaceView so that video or still frames are drawn through a
 * GPU filter chain. It also adds aspect-ratio sizing and normalized touch reporting. The
 * constructors create the GPUVideo, bind it to this view and set CENTER_INSIDE scaling by default,
 * and most public methods then forward to that one instance. The view keeps the current filter in
 * mFilter so that replacing it, or calling destroy, can recycle the texture bitmaps of two-input
 * filters. When canMagic is on and a listener is set, touches are converted to coordinates from -1
 * to 1 and sent to OnFingerClickListener.
 */
package org.cynefen.lib.filter.gpu.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.galmerix.lib.filter.gpu.core.GPUImage;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageTwoInputFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;

import java.util.List;

/**
 * GPUVideoView可以及时用滤镜显示视频画面
 */
public class GPUVideoView extends GLSurfaceView {
    /**
     * Renderer that every forwarding method below calls; init creates it in both constructors, so
     * it is set once the view is built.
     */
    public GPUVideo mGPUVideo;

    /**
     * When true, onTouchEvent reports touches to the listener and consumes every event instead of
     * passing it to the superclass.
     */
    private boolean canMagic = false;
    /**
     * Target width/height ratio; 0 means no ratio is enforced and onMeasure falls back to normal
     * measuring.
     */
    private float mRatio = 0.0f;

    /**
     * Time in milliseconds of the last reported move, used to send moves at most once per 50 ms.
     */
    private long last_time;
    /**
     * Normalized position of the last reported down or move; it is passed to onFingerMoved as the
     * previous point.
     */
    private float lastX;
    private float lastY;
    private OnFingerClickListener mOnFingerClickListener;

    public GPUVideoView(Context context) {
        super(context);
        init();
    }

    public GPUVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Filter last set through any setFilter variant; recycleFilter reads it, so it must be the
     * filter whose bitmaps may be released.
     */
    private GPUImageFilter mFilter;

    private void init() {
        mGPUVideo = new GPUVideo(getContext());
        mGPUVideo.setGLSurfaceView(this, false);
        mGPUVideo.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
    }

    public void setBackgroundColor(int color) {
        mGPUVideo.setBackgroundColor(color);
    }

    public void setRotate(Rotation rotation) {
        mGPUVideo.setRotate(rotation);
    }

    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        mGPUVideo.setRotation(rotation, flipHorizontal, flipVertical);
    }

    public void setFlipHorizontally(final boolean flipHorizontally) {
        mGPUVideo.setFlipHorizontally(flipHorizontally);
    }

    public void setFlipVertically(final boolean flipVertically) {
        mGPUVideo.setFlipVertically(flipVertically);
    }

    public boolean getFlipHorizontally() {
        return mGPUVideo.getFlipHorizontally();
    }

    public boolean getFlipVertically() {
        return mGPUVideo.getFlipVertically();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatio == 0.0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Fits the largest rectangle of ratio mRatio inside the offered size. With ratio 1.5
            // and 300x400, 300/1.5=200 is under 400, so the height becomes 200. With 600x300, 400
            // is not under 300, so the width becomes round(300*1.5)=450.
            if (width / mRatio < height) {
                height = Math.round(width / mRatio);
            } else {
                width = Math.round(height * mRatio);
            }
            // Both sides are forced with EXACTLY so that the parent cannot stretch the view away
            // from the ratio.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void setOnFingerClickListener(OnFingerClickListener onFingerClickListener) {
        this.mOnFingerClickListener = onFingerClickListener;
    }

    public void canMagic(boolean mCanMagic) {
        canMagic = mCanMagic;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Maps the touch to a centered range with y growing upward: on a 200x100 view, a touch at
        // (150, 25) gives x=(150-100)/100=0.5 and y=(50-25)/50=0.5.
        float height = ((float) getHeight()) / 2;
        float width = ((float) getWidth()) / 2;
        float normalizedX = (x - width) / width;
        float normalizeY = (height - y) / height;
        switch (event.getAction()) {
            // Without magic mode or a listener, DOWN and UP fall through to the MOVE case, whose
            // check also fails, so nothing is reported.
            case MotionEvent.ACTION_DOWN:
                if (this.canMagic && this.mOnFingerClickListener != null) {
                    this.mOnFingerClickListener.onFingerDown(normalizedX, normalizeY);
                    lastX = normalizedX;
                    lastY = normalizeY;
                    break;
                }
            case MotionEvent.ACTION_UP:
                if (this.canMagic && this.mOnFingerClickListener != null) {
                    this.mOnFingerClickListener.onFingerUp();
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                long time = System.currentTimeMillis();
                // Reports only points inside the normalized square, with the top edge y=1
                // excluded, and at most one move per 50 ms; lastX/lastY then advance so the next
                // call receives this point as the previous one.
                if (this.canMagic && this.mOnFingerClickListener != null && normalizedX >= -1f && normalizeY >= -1f && normalizedX <= +1f && normalizeY < +1f) {
                    if (time - this.last_time > 50) {
                        this.mOnFingerClickListener.onFingerMoved(normalizedX, normalizeY, lastX, lastY);
                        lastX = normalizedX;
                        lastY = normalizeY;
                        this.last_time = time;
                    }
                }
                break;
        }
        // In magic mode every event is consumed here, so the superclass click handling never sees
        // it.
        return (this.canMagic) || super.onTouchEvent(event);
    }

    /**
     * 设置宽高比（宽/高），在显示之前调用改变宽高比
     *
     * @param ratio
     */
    public void setRatio(final float ratio) {
        // The new ratio takes effect on the measure pass that requestLayout triggers; the
        // renderer's current image is also cleared through deleteImage.
        mRatio = ratio;
        requestLayout();
        mGPUVideo.deleteImage();
    }

    /**
     * Recycles the previous filter's texture bitmaps before storing and applying the new filter,
     * then requests a redraw; a filter passed in again after being replaced here has recycled
     * bitmaps.
     */
    public void setFilter(final GPUImageFilter filter) {
        if (mFilter != null) {
            recycleFilter();
        }
        mFilter = filter;
        mGPUVideo.setFilter(filter);
        requestRender();
    }

    /**
     * Recycles the same way as setFilter, but hands the filter over without requesting a render.
     */
    public void setFilterWithOutRender(final GPUImageFilter filter) {
        if (mFilter != null) {
            recycleFilter();
        }
        mFilter = filter;
        mGPUVideo.setFilterWithoutRender(filter);
    }

    /**
     * Replaces the filter without recycling the previous filter's bitmaps, so those bitmaps stay
     * usable; a redraw is still requested.
     */
    public void setFilterNotRecycle(final GPUImageFilter filter) {
        mFilter = filter;
        mGPUVideo.setFilter(filter);
        requestRender();
    }

    /**
     * Neither recycles the previous filter nor requests a render.
     */
    public void setFilterNotRecycleNotRender(final GPUImageFilter filter) {
        mFilter = filter;
        mGPUVideo.setFilterWithoutRender(filter);
    }

    /**
     * Only two-input filters carry a texture bitmap here; other filters and null are ignored, and
     * a bitmap that is already recycled is not recycled again.
     */
    public void recycleTexture(GPUImageFilter filter) {
        if (filter instanceof GPUImageTwoInputFilter) {
            GPUImageTwoInputFilter two = (GPUImageTwoInputFilter) filter;
            Bitmap bitmap = two.getTextureBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private void recycleFilter() {
        // For a group, only the direct children returned by getFilters are checked; groups nested
        // inside it are not descended into.
        if (mFilter instanceof GPUImageFilterGroup) {
            GPUImageFilterGroup filterGroup = (GPUImageFilterGroup) mFilter;
            List<GPUImageFilter> filters = filterGroup.getFilters();
            for (GPUImageFilter filter : filters) {
                recycleTexture(filter);
            }
        } else {
            recycleTexture(mFilter);
        }
    }

    public GPUImageFilter getFilter() {
        return mFilter;
    }

    public void saveToPictures(final String folderName, final String fileName,
                               final GPUVideo.OnPictureSavedListener listener) {
        mGPUVideo.saveToPictures(folderName, fileName, listener);
    }

    /**
     * With no filter set this does nothing, because recycleTexture ignores null.
     */
    public void destroy() {
        recycleFilter();
    }

    public void setUpSurfaceTexture(GPUVideoRenderer.OnSurfaceTextureFrameAvailableListener listener) {
        if (mGPUVideo != null) {
            mGPUVideo.setUpSurfaceTexture(listener);
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        if (mGPUVideo != null) {
            return mGPUVideo.getSurfaceTexture();
        }
        return null;
    }

    public void setScaleType(GPUImage.ScaleType mDefaultScaleType) {
        if (mGPUVideo != null) {
            mGPUVideo.setScaleType(mDefaultScaleType);
        }
    }

    public void setScaleTypeWithoutDeleteImage(GPUImage.ScaleType scaleType) {
        if (mGPUVideo != null) {
            mGPUVideo.setScaleTypeWithoutDeleteImage(scaleType);
        }
    }

    public void deleteSurfaceTextureImage() {
        if (mGPUVideo != null) {
            mGPUVideo.deleteImage();
        }
    }

    public void setScaleTypeWithoutRender(GPUImage.ScaleType scaleType) {
        if (mGPUVideo != null) {
            mGPUVideo.setScaleTypeWithoutRender(scaleType);
        }
    }

    public void setInputSize(int mImageWidth, int mImageHeight) {
        if (mGPUVideo != null) {
            mGPUVideo.setInputSize(mImageWidth, mImageHeight);
        }
    }

    public void adjustImageScaling() {
        if (mGPUVideo != null) {
            mGPUVideo.adjustImageScaling();
        }
    }

    public void switchImagePlayer(boolean playImage) {
        if (mGPUVideo != null) {
            mGPUVideo.switchImagePlayer(playImage);
        }
    }

    /**
     * Reports false when there is no renderer, otherwise the renderer's own mode.
     */
    public boolean isPlayImageMode() {
        if (mGPUVideo != null) {
            return mGPUVideo.isPlayImageMode();
        }
        return false;
    }

    public void setImage(final Bitmap bitmap) {
        if (mGPUVideo != null) {
            mGPUVideo.setImage(bitmap);
        }
    }

    public void setImageWithOutRender(final Bitmap bitmap) {
        if (mGPUVideo != null) {
            mGPUVideo.setImageWithOutRender(bitmap);
        }
    }

    public void setCleanBeforeDraw(boolean cleanBeforeDraw) {
        if (mGPUVideo != null) {
            mGPUVideo.setCleanBeforeDraw(cleanBeforeDraw);
        }
    }

    public void setAutoCleanBeforeDraw(boolean autoClean) {
        if (mGPUVideo != null) {
            mGPUVideo.setAutoCleanBeforeDraw(autoClean);
        }
    }

    public void updateSurfaceTexture() {
        if (mGPUVideo != null) {
            mGPUVideo.updateSurfaceTexture();
        }
    }

    /**
     * Receives touches from onTouchEvent in normalized coordinates; onFingerMoved gets the current
     * point followed by the previously reported one.
     */
    public interface OnFingerClickListener {
        void onFingerUp();

        void onFingerMoved(float x, float y, float lastX, float lastY);

        void onFingerDown(float x, float y);
    }
}
