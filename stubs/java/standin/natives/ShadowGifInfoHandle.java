// Stand-in for the native library pl_droidsonroids_gif behind android-gif-drawable's
// pl.droidsonroids.gif.GifInfoHandle (a .so for devices only; it does not load on the JVM): a
// Robolectric shadow, registered for every run in robolectric.properties. It decodes the GIF file
// for real with the JDK's GIF reader (javax.imageio): the logical screen size, each frame composed
// over the previous ones as its disposal method says, and each frame's delay. Only the natives
// the callers reach are here (GifDecoder and GifDrawable opened from a file path or an asset); the
// others keep Robolectric's default answers.
package standin.natives;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    /** giflib's D_GIF_ERR_OPEN_FAILED, which GifIOException turns into GifError.OPEN_FAILED. */
    private static final int OPEN_FAILED = 101;
    /** Delays of 0 or 10 ms are shown as 100 ms, as browsers and the library do. */
    private static final int DEFAULT_DELAY_MS = 100;

    private static final Map<Long, Gif> OPEN = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    /** One opened GIF: its size, its composed frames (ARGB) and their delays. */
    static class Gif {
        int width;
        int height;
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        int next;
    }

    @RealObject
    private Object real;

    @Implementation
    protected static long openFile(String path) throws IOException {
        return open(new File(path));
    }

    /** An asset (AssetSource, GifDrawable(AssetManager, String)): read through its stream. */
    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        try (InputStream stream = afd.createInputStream()) {
            ReflectionHelpers.setField(real, "gifInfoPtr", open(stream));
        }
    }

    /**
     * Any failure here becomes GifError.OPEN_FAILED, including input that is not a GIF and a GIF
     * with no frames. The native library reports those cases with their own codes, such as
     * NOT_GIF_FILE or NO_FRAMES.
     */
    private static long open(Object source) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(source)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                throw openFailed();
            }
            ImageReader reader = readers.next();
            reader.setInput(in, false);
            Gif gif = decode(reader);
            reader.dispose();
            long ptr = NEXT.getAndIncrement();
            OPEN.put(ptr, gif);
            return ptr;
        } catch (IOException | RuntimeException e) {
            throw openFailed();
        }
    }

    /**
     * Every frame is decoded and composed into its own ARGB array when the file is opened. The
     * native library instead keeps one buffer and decodes each frame only when it is rendered or
     * sought.
     */
    private static Gif decode(ImageReader reader) throws IOException {
        Gif gif = new Gif();
        Node screen = find(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
        gif.width = attr(screen, "logicalScreenWidth");
        gif.height = attr(screen, "logicalScreenHeight");
        int count = reader.getNumImages(true);
        int[] canvas = new int[gif.width * gif.height];
        for (int i = 0; i < count; i++) {
            BufferedImage image = reader.read(i);
            IIOMetadata meta = reader.getImageMetadata(i);
            Node tree = meta.getAsTree("javax_imageio_gif_image_1.0");
            Node descriptor = find(tree, "ImageDescriptor");
            Node control = find(tree, "GraphicControlExtension");
            int left = attr(descriptor, "imageLeftPosition");
            int top = attr(descriptor, "imageTopPosition");
            int[] before = canvas.clone();
            for (int y = 0; y < image.getHeight() && top + y < gif.height; y++) {
                for (int x = 0; x < image.getWidth() && left + x < gif.width; x++) {
                    int argb = image.getRGB(x, y);
                    if ((argb >>> 24) != 0) {
                        canvas[(top + y) * gif.width + left + x] = argb;
                    }
                }
            }
            gif.frames.add(canvas.clone());
            int delay = control == null ? 0 : attr(control, "delayTime") * 10;
            gif.delays.add(delay <= 10 ? DEFAULT_DELAY_MS : delay);
            String disposal = control == null ? "none" : control.getAttributes().getNamedItem("disposalMethod").getNodeValue();
            if ("restoreToBackgroundColor".equals(disposal)) {
                for (int y = top; y < top + image.getHeight() && y < gif.height; y++) {
                    for (int x = left; x < left + image.getWidth() && x < gif.width; x++) {
                        canvas[y * gif.width + x] = 0;
                    }
                }
            } else if ("restoreToPrevious".equals(disposal)) {
                canvas = before;
            }
        }
        if (gif.frames.isEmpty()) {
            throw new IOException("no frames");
        }
        return gif;
    }

    private static Node find(Node node, String name) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (name.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    private static int attr(Node node, String name) {
        NamedNodeMap attributes = node.getAttributes();
        return Integer.parseInt(attributes.getNamedItem(name).getNodeValue());
    }

    private static IOException openFailed() throws IOException {
        try {
            Class<?> type = Class.forName("pl.droidsonroids.gif.GifIOException");
            Method fromCode = type.getDeclaredMethod("fromCode", int.class);
            fromCode.setAccessible(true);
            return (IOException) fromCode.invoke(null, OPEN_FAILED);
        } catch (ReflectiveOperationException e) {
            return new IOException("GIF open failed");
        }
    }

    private static void draw(Gif gif, int index, Bitmap buffer) {
        buffer.setPixels(gif.frames.get(index), 0, gif.width, 0, 0,
                Math.min(gif.width, buffer.getWidth()), Math.min(gif.height, buffer.getHeight()));
    }

    @Implementation
    protected static void free(long ptr) {
        OPEN.remove(ptr);
    }

    @Implementation
    protected static int getWidth(long ptr) {
        Gif gif = OPEN.get(ptr);
        return gif == null ? 0 : gif.width;
    }

    @Implementation
    protected static int getHeight(long ptr) {
        Gif gif = OPEN.get(ptr);
        return gif == null ? 0 : gif.height;
    }

    @Implementation
    protected static int getNumberOfFrames(long ptr) {
        Gif gif = OPEN.get(ptr);
        return gif == null ? 0 : gif.frames.size();
    }

    @Implementation
    protected static int getFrameDuration(long ptr, int index) {
        Gif gif = OPEN.get(ptr);
        return gif == null ? 0 : gif.delays.get(index);
    }

    @Implementation
    protected static int getDuration(long ptr) {
        Gif gif = OPEN.get(ptr);
        int sum = 0;
        if (gif != null) {
            for (int delay : gif.delays) {
                sum += delay;
            }
        }
        return sum;
    }

    @Implementation
    protected static void seekToFrame(long ptr, int index, Bitmap buffer) {
        Gif gif = OPEN.get(ptr);
        if (gif != null) {
            gif.next = (index + 1) % gif.frames.size();
            draw(gif, index, buffer);
        }
    }

    /** Draws the next frame (looping) and answers how long it shows; -1 once freed. */
    @Implementation
    protected static long renderFrame(long ptr, Bitmap buffer) {
        Gif gif = OPEN.get(ptr);
        if (gif == null) {
            return -1;
        }
        int index = gif.next;
        // The loop count stored in the file is ignored, so frames wrap to 0 forever and
        // renderFrame answers -1 only after free. The native library answers -1 once the file's
        // number of loops has played.
        gif.next = (index + 1) % gif.frames.size();
        draw(gif, index, buffer);
        return gif.delays.get(index);
    }

    @Implementation
    protected static int getCurrentFrameIndex(long ptr) {
        Gif gif = OPEN.get(ptr);
        return gif == null ? 0 : (gif.next + gif.frames.size() - 1) % gif.frames.size();
    }
}
