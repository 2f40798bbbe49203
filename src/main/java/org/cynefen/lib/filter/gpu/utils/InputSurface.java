/*
 * Wraps an encoder's input Surface in an EGL display, an ES 2 context and a window surface, all
 * set up in the constructor. On the drawing thread, makeCurrent must come before any GL drawing,
 * setPresentationTime stamps the frame, and swapBuffers sends it to the Surface. release tears
 * down EGL and releases the Surface, after which the object does nothing.
 */
package org.cynefen.lib.filter.gpu.utils;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL context and window surface on an encoder's input Surface: GL drawn after makeCurrent
 * goes to the encoder at swapBuffers, stamped with the time given by setPresentationTime.
 */
public class InputSurface {
    /**
     * The config attribute of the EGL_ANDROID_recordable extension, which asks for a config whose
     * surfaces can feed a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    private Surface mSurface;

    public InputSurface(Surface surface) {
        // Fails before any EGL object is made.
        if (surface == null) {
            throw new NullPointerException();
        }
        mSurface = surface;
        eglSetup();
    }

    private void eglSetup() {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1);

        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only the first matching config is taken into configs[0], and both the context and the
        // surface are built from it.
        EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0);

        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // EGL_NO_CONTEXT as the share context means this context shares no textures or programs
        // with other contexts, so GL objects must be created while it is current.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);

        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // The window surface draws into the Surface's buffers, which the encoder consumes.
        mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0], mSurface, surfaceAttribs, 0);
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
    }

    public boolean swapBuffers() {
        // Returns false if EGL could not post the frame.
        return EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
    }

    /** The time, in ns, the next swapped frame is stamped with. */
    public void setPresentationTime(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, nsecs);
    }

    public Surface getSurface() {
        return mSurface;
    }

    /** Releases the EGL objects and the Surface. */
    public void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is detached from the thread before its surface and the context itself
            // are destroyed.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
        }
        if (mSurface != null) {
            // The Surface is released too, so getSurface returns null afterwards and the caller
            // must stop using the old Surface.
            mSurface.release();
        }
        // With the handles reset, a second release skips both the EGL teardown and the Surface
        // release.
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        mSurface = null;
    }
}
