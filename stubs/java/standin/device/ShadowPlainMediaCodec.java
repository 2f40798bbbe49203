// Stand-in for the device's codecs behind MediaCodec: Robolectric's own MediaCodec shadow passes
// data through 512-byte buffers, too small for real frames. This shadow, registered for every run in
// robolectric.properties, gives each codec type created by the app 1 MB buffers; the data still
// passes through unchanged (raw PCM stays PCM; compressed data is not decoded).
package standin.device;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowPlainMediaCodec extends ShadowMediaCodec {
    static final int BUFFER_SIZE = 1024 * 1024;

    private static final CodecConfig PASS_THROUGH = new CodecConfig(BUFFER_SIZE, BUFFER_SIZE,
            (in, out) -> out.put(in));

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
