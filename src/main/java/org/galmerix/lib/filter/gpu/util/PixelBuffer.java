package org.galmerix.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * An off-screen EGL pbuffer of the given size: a renderer draws one frame into it and the frame
 * is read back as a bitmap. (The served GPUImage PixelBuffer reads back through its native
 * library, so the read-back here is done in Java.)
 */
public class PixelBuffer {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private GLSurfaceView.Renderer mRenderer;
    private final int mWidth;
    private final int mHeight;
    private Bitmap mBitmap;

    private final EGL10 mEGL;
    private final EGLDisplay mEGLDisplay;
    private final EGLConfig mEGLConfig;
    private final EGLContext mEGLContext;
    private final EGLSurface mEGLSurface;
    private final GL10 mGL;

    public PixelBuffer(final int width, final int height) {
        mWidth = width;
        mHeight = height;

        int[] version = new int[2];
        int[] attribList = new int[]{
                EGL10.EGL_WIDTH, mWidth,
                EGL10.EGL_HEIGHT, mHeight,
                EGL10.EGL_NONE
        };

        mEGL = (EGL10) EGLContext.getEGL();
        mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        mEGL.eglInitialize(mEGLDisplay, version);
        mEGLConfig = chooseConfig();

        int[] contextAttribs = new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
        mEGLSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, attribList);
        mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
        mGL = mEGLContext == null ? null : (GL10) mEGLContext.getGL();
    }

    public void setRenderer(final GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
        mRenderer.onSurfaceCreated(mGL, mEGLConfig);
        mRenderer.onSurfaceChanged(mGL, mWidth, mHeight);
    }

    /** Draws one frame and returns it; null without a renderer. */
    public Bitmap getBitmap() {
        if (mRenderer == null) {
            return null;
        }
        mRenderer.onDrawFrame(mGL);
        convertToBitmap();
        return mBitmap;
    }

    public void destroy() {
        mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
        mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
        mEGL.eglTerminate(mEGLDisplay);
    }

    private EGLConfig chooseConfig() {
        int[] attribList = new int[]{
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, 4,
                EGL10.EGL_NONE
        };
        int[] numConfig = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        mEGL.eglChooseConfig(mEGLDisplay, attribList, configs, 1, numConfig);
        return configs[0];
    }

    /**
     * Copies the frame row for row (GL's first row, the bottom, becomes the bitmap's top row, so
     * renderers ask for a vertical flip to get an upright picture) and turns GL's RGBA bytes into
     * the bitmap's ARGB ints.
     */
    private void convertToBitmap() {
        IntBuffer ib = IntBuffer.allocate(mWidth * mHeight);
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
        int[] gl = ib.array();
        int[] argb = new int[mWidth * mHeight];
        for (int y = 0; y < mHeight; y++) {
            int row = y * mWidth;
            for (int x = 0; x < mWidth; x++) {
                int p = gl[row + x];
                argb[row + x] = (p & 0xff00ff00) | ((p & 0x00ff0000) >> 16) | ((p & 0x000000ff) << 16);
            }
        }
        mBitmap = Bitmap.createBitmap(argb, mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }
}
