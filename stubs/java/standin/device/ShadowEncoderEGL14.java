// Stand-in for the device's EGL14 window surfaces on a video encoder's input Surface (native):
// Robolectric's own EGL14 shadow hands out handles but a swap goes nowhere. This shadow, registered
// for every run in robolectric.properties, keeps which Surface each window surface was made on and,
// on eglSwapBuffers, hands the frame, stamped with the time set through eglPresentationTimeANDROID
// (ShadowEncoderEGLExt), to the encoder that made that Surface (ShadowPlainMediaCodec.frame).
package standin.device;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

@Implements(EGL14.class)
public class ShadowEncoderEGL14 extends ShadowEGL14 {
    private static final Map<EGLSurface, Surface> WINDOWS = Collections.synchronizedMap(new IdentityHashMap<>());
    static final Map<EGLSurface, Long> TIMES_NS = Collections.synchronizedMap(new IdentityHashMap<>());

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay dpy, EGLConfig config, Object win, int[] attribs, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(dpy, config, win, attribs, offset);
        if (win instanceof Surface) {
            WINDOWS.put(surface, (Surface) win);
        }
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay dpy, EGLSurface surface) {
        Surface window = WINDOWS.get(surface);
        Long timeNs = TIMES_NS.get(surface);
        if (window != null) {
            ShadowPlainMediaCodec.frame(window, timeNs == null ? 0L : timeNs);
        }
        return true;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay dpy, EGLSurface surface) {
        WINDOWS.remove(surface);
        TIMES_NS.remove(surface);
        return true;
    }

    @Implementation
    protected static boolean eglDestroyContext(EGLDisplay dpy, android.opengl.EGLContext context) {
        return true;
    }

    @Implementation
    protected static boolean eglReleaseThread() {
        return true;
    }

    @Implementation
    protected static boolean eglTerminate(EGLDisplay dpy) {
        return true;
    }
}
