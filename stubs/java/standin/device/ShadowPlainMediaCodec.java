// Stand-in for the device's codecs behind MediaCodec: Robolectric's own MediaCodec shadow passes
// data through 512-byte buffers, too small for real frames. This shadow, registered for every run in
// robolectric.properties, gives each codec type created by the app 1 MB buffers; the data still
// passes through unchanged (raw PCM stays PCM; compressed data is not decoded).
// It also stands in for a video encoder's input Surface: createInputSurface() returns a Surface, each
// frame swapped on an EGL window surface made from it (ShadowEncoderEGL14) queues one encoded sample
// (a placeholder IDR unit, as GL reads back no pixels under Robolectric) stamped with the frame's
// presentation time, and signalEndOfInputStream() queues the end of stream.
// A decoder configured with an output Surface hands each output buffer released with render=true to
// that Surface: the Surface's SurfaceTexture announces a new frame to its OnFrameAvailableListener,
// as a device's native decoder does.
package standin.device;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.RealObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaCodec.class)
public class ShadowPlainMediaCodec extends ShadowMediaCodec {
    static final int BUFFER_SIZE = 1024 * 1024;

    private static final CodecConfig PASS_THROUGH = new CodecConfig(BUFFER_SIZE, BUFFER_SIZE,
            (in, out) -> out.put(in));

    private static final Map<Surface, MediaCodec> INPUT_SURFACES = Collections.synchronizedMap(new IdentityHashMap<>());

    @RealObject
    private MediaCodec codec;
    private Surface outputSurface;

    @Implementation(minSdk = 27)
    @Override
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
            @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        outputSurface = surface;
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        super.releaseOutputBuffer(index, render);
        SurfaceTexture texture = render && outputSurface != null ? ((ShadowSurface) Shadow.extract(outputSurface)).getSurfaceTexture() : null;
        if (texture != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        INPUT_SURFACES.put(surface, codec);
        return surface;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queue(codec, new byte[0], 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /** One frame swapped on the encoder's input Surface: a key-frame sample at timeNs. */
    static void frame(Surface surface, long timeNs) {
        MediaCodec encoder = INPUT_SURFACES.get(surface);
        if (encoder != null) {
            long n = timeNs / 1000;
            byte[] idr = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
            queue(encoder, idr, timeNs / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        }
    }

    private static void queue(MediaCodec encoder, byte[] data, long timeUs, int flags) {
        int index = encoder.dequeueInputBuffer(0);
        if (index >= 0) {
            ByteBuffer in = encoder.getInputBuffer(index);
            in.clear();
            in.put(data);
            encoder.queueInputBuffer(index, 0, data.length, timeUs, flags);
        }
    }

    @Implementation
    @Override
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        if (nameIsType) {
            if (encoder) {
                addEncoder(name, PASS_THROUGH);
            } else {
                addDecoder(name, PASS_THROUGH);
            }
        }
        super.__constructor__(name, nameIsType, encoder);
    }
}
