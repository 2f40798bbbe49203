// Stand-in for the device's EGLExt (native): eglPresentationTimeANDROID keeps the time the next
// swapped frame of a window surface is stamped with (read by ShadowEncoderEGL14). Registered for
// every run in robolectric.properties.
package standin.device;

import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EGLExt.class)
public class ShadowEncoderEGLExt {
    @Implementation
    protected static void _nativeClassInit() {
    }

    @Implementation
    protected static boolean eglPresentationTimeANDROID(EGLDisplay dpy, EGLSurface surface, long nsecs) {
        ShadowEncoderEGL14.TIMES_NS.put(surface, nsecs);
        return true;
    }
}
