// Stand-in for the native library behind GPUImage's GPUImageNativeLibrary: the served gpuimage 2.1.0
// has no initGpuNativeLibrary(Context), which DealVideo calls before it records. This class takes
// the served one's place with the same native methods (Robolectric turns them into no-ops) plus the
// called one, which has nothing to prepare without a device GPU library.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImageNativeLibrary {
    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);

    public static native void adjustBitmap(Bitmap srcBitmap);

    public static void initGpuNativeLibrary(Context context) {
    }
}
