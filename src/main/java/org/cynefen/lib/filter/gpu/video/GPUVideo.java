/*
 * Owns a GPUVideoRenderer built around a default GPUImageFilter and attaches it to a GLSurfaceView
 * in setGLSurfaceView. Until that call, requestRender does nothing, so setters still change
 * renderer state but no frame is drawn. Most setters pass straight to the renderer, and the plain
 * forms also ask the view for a frame. saveToPictures takes a frame through three threads in turn:
 * the GL thread draws and reads pixels, a new worker thread writes the JPEG, and the media
 * scanner's result is posted to the main looper.
 */
package org.cynefen.lib.filter.gpu.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import org.galmerix.lib.filter.gpu.core.GPUImage;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;

/**
 * Binds a GPUVideoRenderer to a GLSurfaceView that draws only when asked (WHEN_DIRTY) and hands
 * the view's calls on to the renderer; the "WithoutRender" forms change the state without asking
 * for a new frame.
 */
public class GPUVideo {
    /**
     * Used only by savePicture, to run the media scanner on the written file.
     */
    private final Context mContext;
    private final GPUVideoRenderer mRenderer;
    private GLSurfaceView mGlSurfaceView;
    /**
     * Starts as a plain GPUImageFilter shared with the renderer and is replaced together with the
     * renderer's filter in setFilterWithoutRender.
     */
    private GPUImageFilter mFilter;
    /**
     * A copy of the last fit given to the renderer; getScaleType reads this copy, not the
     * renderer.
     */
    private GPUImage.ScaleType mScaleType = GPUImage.ScaleType.CENTER_CROP;

    public GPUVideo(Context context) {
        mContext = context;
        mFilter = new GPUImageFilter();
        mRenderer = new GPUVideoRenderer(mFilter);
    }

    /** With translucent the surface keeps an alpha channel, so what lies behind the view shows. */
    public void setGLSurfaceView(GLSurfaceView view, boolean translucent) {
        mGlSurfaceView = view;
        // The client version and the config chooser must be set before setRenderer, since
        // GLSurfaceView throws an IllegalStateException once its render thread exists.
        mGlSurfaceView.setEGLContextClientVersion(2);
        if (translucent) {
            // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
            // stencil.
            mGlSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            mGlSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        }
        mGlSurfaceView.setRenderer(mRenderer);
        // With WHEN_DIRTY a frame is drawn only after requestRender, so this first request draws
        // the initial frame.
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.requestRender();
    }

    public void requestRender() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }

    public GPUVideoRenderer getRenderer() {
        return mRenderer;
    }

    public void setBackgroundColor(int color) {
        // Splits the packed ARGB int into 0..1 floats; for example, 0x80FF0000 gives red 1.0,
        // green 0, blue 0 and alpha 128/255, about 0.502.
        mRenderer.setGpuBgColors(Color.red(color) / 255.0f, Color.green(color) / 255.0f,
                Color.blue(color) / 255.0f, Color.alpha(color) / 255.0f);
    }

    public void setFilter(GPUImageFilter filter) {
        setFilterWithoutRender(filter);
        requestRender();
    }

    public void setFilterWithoutRender(GPUImageFilter filter) {
        // Kept alongside the renderer's filter so this object and the renderer name the same
        // filter.
        mFilter = filter;
        mRenderer.setFilter(filter);
    }

    public void setImage(Bitmap bitmap) {
        setImageWithOutRender(bitmap);
        requestRender();
    }

    public void setImageWithOutRender(Bitmap bitmap) {
        mRenderer.setImageBitmap(bitmap, false);
    }

    /**
     * Does not request a frame; the view shows the old image until something else asks for a
     * redraw.
     */
    public void deleteImage() {
        mRenderer.deleteImage();
    }

    /** A new fit drops the shown image (it is scaled again when set anew) and asks for a frame. */
    public void setScaleType(GPUImage.ScaleType scaleType) {
        mScaleType = scaleType;
        mRenderer.setScaleType(scaleType);
        // The image is dropped after the new type reaches the renderer, so the next image set is
        // scaled with the new fit.
        mRenderer.deleteImage();
        requestRender();
    }

    /** A new fit applied to the image that is shown. */
    public void setScaleTypeWithoutDeleteImage(GPUImage.ScaleType scaleType) {
        setScaleTypeWithoutRender(scaleType);
        requestRender();
    }

    public void setScaleTypeWithoutRender(GPUImage.ScaleType scaleType) {
        mScaleType = scaleType;
        mRenderer.setScaleType(scaleType);
        // Rescales the image already held for the new fit but does not redraw;
        // setScaleTypeWithoutDeleteImage adds the request.
        mRenderer.adjustImageScaling();
    }

    public GPUImage.ScaleType getScaleType() {
        return mScaleType;
    }

    public void setInputSize(int imageWidth, int imageHeight) {
        // Only records the size; call adjustImageScaling, then requestRender, for the output to
        // follow.
        mRenderer.setImageSize(imageWidth, imageHeight);
    }

    public void adjustImageScaling() {
        mRenderer.adjustImageScaling();
    }

    public void setRotate(Rotation rotation) {
        mRenderer.setRotate(rotation);
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mRenderer.setRotation(rotation, flipHorizontal, flipVertical);
    }

    public void setFlipHorizontally(boolean flipHorizontally) {
        mRenderer.setFlipHorizontally(flipHorizontally);
    }

    public void setFlipVertically(boolean flipVertically) {
        mRenderer.setFlipVertically(flipVertically);
    }

    public boolean getFlipHorizontally() {
        return mRenderer.isFlippedHorizontally();
    }

    public boolean getFlipVertically() {
        return mRenderer.isFlippedVertically();
    }

    public void switchImagePlayer(boolean playImage) {
        mRenderer.switchImagePlayer(playImage);
    }

    public boolean isPlayImageMode() {
        return mRenderer.isPlayImageMode();
    }

    public void setCleanBeforeDraw(boolean cleanBeforeDraw) {
        mRenderer.setCleanBeforeDraw(cleanBeforeDraw);
    }

    public void setAutoCleanBeforeDraw(boolean autoClean) {
        mRenderer.setAutoCleanBeforeDraw(autoClean);
    }

    /** The video texture is made on the GL thread at the next frame, which this asks for. */
    public void setUpSurfaceTexture(GPUVideoRenderer.OnSurfaceTextureFrameAvailableListener listener) {
        mRenderer.setUpSurfaceTexture(listener);
        requestRender();
    }

    public SurfaceTexture getSurfaceTexture() {
        return mRenderer.getSurfaceTexture();
    }

    public void updateSurfaceTexture() {
        mRenderer.updateSurfaceTexture();
    }

    /**
     * Draws the current frame on the GL thread, reads it back and saves it as a JPEG in
     * Pictures/folderName/fileName; the listener gets the scanned file's Uri on the main thread.
     */
    public void saveToPictures(final String folderName, final String fileName, final OnPictureSavedListener listener) {
        // Without a view there is no GL thread, so nothing is saved and the listener is never
        // called.
        if (mGlSurfaceView == null) {
            return;
        }
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // queueEvent runs this on the GL thread, where the context is current; drawing
                // first makes the buffer hold the current frame before glReadPixels reads it.
                mRenderer.onDrawFrame(null);
                final Bitmap bitmap = readFrame(mRenderer.getFrameWidth(), mRenderer.getFrameHeight());
                // The file write runs on its own thread so the GL thread is not held up by
                // compression and disk I/O.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        savePicture(bitmap, folderName, fileName, listener);
                    }
                }).start();
            }
        });
    }

    /** The surface's rows start at the bottom; the bitmap's at the top. */
    private static Bitmap readFrame(int width, int height) {
        // One int per pixel holds the four RGBA bytes that glReadPixels writes.
        IntBuffer ib = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
        int[] gl = ib.array();
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Reads the rows bottom-up; with height 3, bitmap row 0 comes from GL row 2, and
                // bitmap row 2 from GL row 0.
                int p = gl[(height - 1 - y) * width + x];
                // On a little-endian device the R,G,B,A bytes land in the int as 0xAABBGGRR.
                // Keeping A and G and swapping R with B gives Bitmap's 0xAARRGGBB: opaque red,
                // read as 0xFF0000FF, becomes 0xFFFF0000. The shifted value is masked first, so
                // the sign bit plays no part.
                argb[y * width + x] = (p & 0xff00ff00) | ((p & 0x00ff0000) >> 16) | ((p & 0x000000ff) << 16);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private void savePicture(Bitmap bitmap, String folderName, String fileName, final OnPictureSavedListener listener) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(path, folderName + "/" + fileName);
        try {
            // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
            // throws and the catch below reports it.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Writes JPEG at quality 80; the alpha channel read from GL is not kept in JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the listener gets a null Uri, posted to the main thread like the
            // success path.
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPictureSaved(null);
                    }
                });
            }
            return;
        }
        // The scan result is posted to the main looper, so onPictureSaved runs on the main thread
        // in both outcomes.
        MediaScannerConnection.scanFile(mContext, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        if (listener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPictureSaved(uri);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * The Uri is null when the file could not be written.
     */
    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }
}
