/*
 * Wraps one GPU image filter and forwards lifecycle, orientation, drawing and second-texture calls
 * to it, so callers can handle a single filter and a filter group the same way. When the wrapped
 * filter is a GPUFilterGroupWithResult, output-size changes, economize mode and the result texture
 * come from that group. For any other filter, the result texture is just the texture that was
 * drawn. Start, end and current times drive canDraw, so a caller can skip the filter outside a
 * time window. Static helpers build a blend filter from an asset image described by a
 * FunctionFilterHelper.
 */
package org.cynefen.lib.filter.gpu.funcfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.nio.FloatBuffer;
import java.util.List;

import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageTwoInputFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageTwoSrcInputFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.cynefen.lib.filter.gpu.GPUFilterFactoryPlus;

public class GPUFilterProxy extends GPUImageFilter {

    private final boolean DEBUG = false;
    private final String TAG = "GPUFilterProxy";

    /**
     * Target of every forwarded call; it is null when the factory returns no filter for the type,
     * and then canDraw returns false and the null-checked forwards do nothing.
     */
    private GPUImageFilter targetFilter;

    /**
     * All times stay -1 until set, and an endTime of -1 turns off the time-window check in
     * canDraw.
     */
    private int currentTime = -1;
    private int endTime = -1;
    private int resultTexture = -1;
    private int startTime = -1;

    public GPUFilterProxy(GPUImageFilter gpuImageFilter) {
        this.targetFilter = gpuImageFilter;
    }

    public GPUFilterProxy(Context context, GPUFilterType gpuFilterType) {
        this.targetFilter = GPUFilterFactoryPlus.createFilterForType(context, gpuFilterType);
    }

    public void onInit() {
        super.onInit();
        if (this.targetFilter != null) {
            this.targetFilter.onInit();
            // The proxy counts as initialized only once a target exists and has run onInit; draw
            // reads this flag to decide whether to call init first.
            this.mIsInitialized = true;
        }
    }

    public void onInitialized() {
        super.onInitialized();
        if (this.targetFilter != null) {
            this.targetFilter.onInitialized();
        }
    }

    public void setmRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        if (this.targetFilter != null) {
            this.targetFilter.setmRotation(rotation, flipHorizontal, flipVertical);
        }

    }

    public void setFilpVertical(boolean isFlipVertical) {
        if (this.targetFilter != null) {
            this.targetFilter.setFilpVertical(isFlipVertical);
        }
    }

    public void draw(int textureId, FloatBuffer squardBuffer, FloatBuffer textureBuffer) {
        // Lazy initialization makes sure the target has been initialized before its first draw.
        if (!(this.mIsInitialized)) {
            init();
        }

        targetFilter.draw(textureId, squardBuffer, textureBuffer);

        // Records the output texture after each draw, so getResultTexture only reflects the latest
        // draw.
        getResultTextureAfterDraw(textureId);
    }

    private void getResultTextureAfterDraw(int sourceTextureId) {
        // For a plain filter the result is reported as the same texture id that was drawn; only a
        // group supplies a different texture, taken from getPreviousTexture.
        this.resultTexture = sourceTextureId;
        if (this.targetFilter != null && this.targetFilter instanceof GPUFilterGroupWithResult) {
            GPUFilterGroupWithResult fgwr = (GPUFilterGroupWithResult) targetFilter;
            this.resultTexture = fgwr.getPreviousTexture();
        }
    }

    public int getResultTexture() {
        return resultTexture;
    }


    public boolean isFilterGroup() {
        return targetFilter != null && targetFilter instanceof GPUFilterGroupWithResult;
    }

    public List<GPUImageFilter> getFilters() {
        if (targetFilter != null && targetFilter instanceof GPUFilterGroupWithResult) {
            GPUFilterGroupWithResult fgwr = (GPUFilterGroupWithResult) targetFilter;
            return fgwr.getFilters();
        } else {
            return null;
        }
    }

    public void setStartTime(int time) {
        // These setters lock on the class object, so they serialize across every proxy instance
        // rather than per instance.
        synchronized (GPUFilterProxy.class) {
            this.startTime = time;
        }
    }

    public void setEndTime(int time) {
        synchronized (GPUFilterProxy.class) {
            this.endTime = time;
        }
    }

    public int getEndTime() {
        return endTime;
    }

    public void setCurrentTime(int time) {
        synchronized (GPUFilterProxy.class) {
            this.currentTime = time;
        }
    }

    public void allocateFrames(int width, int height) {
        // Only a group target receives the new size; a plain target is left as it is.
        if (this.targetFilter != null && this.targetFilter instanceof GPUFilterGroupWithResult) {
            this.targetFilter.onOutputSizeChanged(width, height);
        }
    }

    /**
     * The window is inclusive at both ends: with start 100 and end 200, current times 100 and 200
     * pass while 99 and 201 fail.
     */
    public boolean canDraw() {
        if (this.endTime != -1) {
            if (startTime > this.currentTime || this.currentTime > endTime) {
                return false;
            }
        }
        return this.targetFilter != null;
    }

    public void setUseEconomizeMode(boolean bl) {
        if (this.targetFilter != null && this.targetFilter instanceof GPUFilterGroupWithResult) {
            GPUFilterGroupWithResult fgwr = (GPUFilterGroupWithResult) targetFilter;
            fgwr.setUseEconomizeMode(bl);
        }
    }

    /**
     * Routes the second input to a group or a two-source filter; any other target type ignores it.
     */
    public void setSecondTexture(int textureId, FloatBuffer squardBuffer, FloatBuffer textureBuffer,boolean swap) {
        if (this.targetFilter == null)
            return;
        if (this.targetFilter instanceof GPUFilterGroupWithResult) {
            GPUFilterGroupWithResult fgwr = (GPUFilterGroupWithResult) targetFilter;
            fgwr.setSecondTexture(textureId, squardBuffer, textureBuffer,swap);
        } else if (this.targetFilter instanceof GPUImageTwoSrcInputFilter) {
            GPUImageTwoSrcInputFilter twoInputFilter = (GPUImageTwoSrcInputFilter) targetFilter;
            twoInputFilter.setSecondTexture(textureId, squardBuffer, textureBuffer,swap);
        }
    }

    public void onOutputSizeChanged(int outWidth, int outHeight) {
        super.onOutputSizeChanged(outWidth, outHeight);
        // The proxy itself always records the size through super, but only a group target is told
        // about it.
        if (this.targetFilter != null && this.targetFilter instanceof GPUFilterGroupWithResult) {
            targetFilter.onOutputSizeChanged(outWidth, outHeight);
        }
    }

    /**
     * Returns null when the asset image can't be loaded; strength is read as a percentage, so an
     * arg1 of 75 gives a mix of 0.75.
     */
    public static GPUImageFilter createEffectFilter(Context context, FunctionFilterHelper helper) {
        Bitmap bitmap = BMBitmapUtil.getImageFromAssetsFile(context.getResources(), helper.getImageName());
        if (bitmap != null) {
            bitmap = sampeZoomFromBitmap(bitmap, 800);
        }
        GPUFilterType gpuFilterType = helper.getFilterType();
        // A missing type or NOFILTER falls back to screen blending, so an effect always has a
        // blend mode.
        if (gpuFilterType == null || gpuFilterType.equals(GPUFilterType.NOFILTER)) {
            gpuFilterType = GPUFilterType.BLEND_SCREEN;
        }
        int strength = helper.getArg1();
        if (bitmap != null) {
            // Passes a mutable ARGB_8888 copy of the scaled bitmap to the blend filter.
            GPUImageFilter filter = createFilterForBlendType(context, gpuFilterType, bitmap.copy(Bitmap.Config.ARGB_8888, true));
            filter.setMix(strength / 100f);
            return filter;
        }

        return null;

    }

    /**
     * The factory result is cast to a two-input filter, so a type whose filter isn't one throws
     * ClassCastException here; a null filter or a recycled bitmap gives a plain GPUImageFilter
     * instead.
     */
    private static GPUImageFilter createFilterForBlendType(Context context, GPUFilterType type, Bitmap bitmap) {
        GPUImageTwoInputFilter filter = (GPUImageTwoInputFilter) GPUFilterFactoryPlus.createFilterForType(context, type);
        if (filter != null && bitmap != null && !bitmap.isRecycled()) {
            filter.setBitmap(bitmap);
            return filter;
        }
        return new GPUImageFilter();
    }

    /**
     * Scales uniformly so the longer side equals dstWidth, enlarging small images too: 1600x1200
     * gives factors 0.5 and 0.667, takes 0.5 and yields 800x600, while 400x200 takes 2 and yields
     * 800x400.
     */
    private static Bitmap sampeZoomFromBitmap(Bitmap bitmap, int dstWidth) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        float scalePropX = dstWidth / ((float) srcWidth);
        float scalePropY = dstWidth / ((float) srcHeight);
        float scaleProp = scalePropX < scalePropY ? scalePropX : scalePropY;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleProp, scaleProp);
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
    }

}
