/*
 * Drives VideoPlusShareActivity end to end under Robolectric and checks the MP4 it writes. The
 * cases are procMode 3 params (two photos, a video, or a video reversed first) and a procMode 0
 * slideshow. save() is the shared path: it names the output file, collects ConvertService state
 * broadcasts into states, builds the screen with the param as an extra, then pumps the main looper
 * and starts each requested service by hand until a state other than DOING arrives. The last test
 * also shadows GPUVideoRenderer.requestRender with ShadowDrawnFilters, which logs the filter names
 * of every rendered frame so the theme, effect and GIF spans can be checked by time.
 */
package org.cynefen.slideshow.save;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.cynefen.mediautils.video.ReverseControllerTest;
import com.cynefen.slideshow.save.VideoGif;
import com.cynefen.videoeditor.resouce.InputRes;
import com.qualano.videoeffect.magicfx.activity_cole.SwapActivitySaveTest;
import com.qualano.videoeffect.magicfx.activity_cole.SwapActivityTest;
import com.qualano.videoeffect.magicfx.activity_cole.VideoPlusShareActivity;

import org.cynefen.lib.filter.gpu.video.GPUVideoRenderer;
import org.cynefen.slideshow.filter.effect.SpecialEffectManager;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilterGroup;
import org.galmerix.lib.service.BMImageMediaItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The share screen started with a video param of procMode 0 (slideshow) or 3 (VideoUtils), as a caller does. */
@RunWith(RobolectricTestRunner.class)
public class ConvertServiceVideoModesTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every state extra broadcast under ConvertService.ACTION_INTENT_RECEIVER, in arrival order;
     * -1 marks a broadcast without one. JUnit builds a new instance per test, so each test starts
     * with an empty list.
     */
    final List<Integer> states = new ArrayList<>();

    /** Runs the share screen and each service it starts until the save ends in FINISHED with an MP4 holding video. */
    VideoPlusShareActivity save(VideoConvertParam param, Intent intent) throws Exception {
        // The output sits in the cache dir and is named after the mode, e.g. out3.mp4 for procMode
        // 3. It is set before the intent is built so the screen and the checks below use the same
        // path.
        param.outputFileName = new File(app.getCacheDir(), "out" + param.procMode + ".mp4").getPath();
        // Registered before the screen is built so no broadcast sent during setup is missed; not
        // exported, so broadcasts from other apps do not reach it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("state", -1));
            }
        }, new IntentFilter(ConvertService.ACTION_INTENT_RECEIVER), Context.RECEIVER_NOT_EXPORTED);
        SwapActivitySaveTest.listConvertServiceAsRunning();
        intent.setClass(app, VideoPlusShareActivity.class).putExtra("param", param);
        // setup() takes the screen through create, start and resume; a service it starts is only
        // recorded by Robolectric, not run, which is why the loop below runs them.
        VideoPlusShareActivity screen = Robolectric.buildActivity(VideoPlusShareActivity.class, intent).setup().get();
        // Up to 1200 rounds, each moving the main looper 50 ms and sleeping 50 ms of real time, so
        // a save gets at most 60 s of each. The loop goes on while no state has arrived or the
        // last one is DOING, and stops on any other state, which the assert below then requires to
        // be FINISHED.
        for (int i = 0; i < 1200 && (states.isEmpty() || states.get(states.size() - 1) == ConvertService.INTENT_RECEIVER_STATE_DOING); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            // Robolectric keeps startService calls as a queue of intents; each round takes at most
            // one and runs its service by class name with create() then startCommand(flags 0,
            // startId 1), so each start gets a fresh service instance.
            Intent service = shadowOf((Application) app).getNextStartedService();
            if (service != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            // idleFor only advances the main looper's clock, so this real pause is what gives
            // other threads time to work.
            Thread.sleep(50);
        }
        // If no broadcast ever came, states is empty and get(-1) throws IndexOutOfBoundsException
        // here instead of failing the assert.
        assertEquals(ConvertService.INTENT_RECEIVER_STATE_FINISHED, (int) states.get(states.size() - 1));
        assertTrue(new File(param.outputFileName).length() > 0);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(param.outputFileName);
        // Only track 0 is checked, and only that its MIME type is some video/ type.
        assertTrue(extractor.getTrackFormat(0).getString(MediaFormat.KEY_MIME).startsWith("video/"));
        return screen;
    }

    @Test
    public void procMode3OfTwoPhotosEndsInFinishedWithItsMp4() throws Exception {
        VideoConvertParam param = new VideoConvertParam();
        // procMode 3 params carry their inputs in mInputResAar, one InputRes per photo here, each
        // pointing at the photo's file through getData(); the slideshow params below use mSrcLists
        // instead.
        param.procMode = 3;
        param.mInputResAar = new ArrayList<>();
        for (BMImageMediaItem item : new BMImageMediaItem[]{SwapActivityTest.photo(app, 1, Color.RED), SwapActivityTest.photo(app, 2, Color.BLUE)}) {
            InputRes res = new InputRes();
            // Both photo entries carry resType 1, while the entry built by videoParam leaves
            // resType at its default.
            res.resType = 1;
            res.setMediaItem(item);
            res.filePath = item.getData();
            param.mInputResAar.add(res);
        }
        param.outputWidth = param.outputHeight = 720;

        save(param, new Intent());
    }

    /** A procMode 3 param of the whole of a 5 s video, at 720x720. */
    VideoConvertParam videoParam(File video) {
        VideoConvertParam param = new VideoConvertParam();
        param.procMode = 3;
        param.inputFileName = video.getPath();
        // 5000 ms matches the clip length the reverse test asserts, so the span covers the whole
        // video.
        param.endMiSec = 5000;
        InputRes res = new InputRes();
        res.filePath = param.inputFileName;
        // A modifiable copy of the one-entry list, since singletonList itself cannot be changed;
        // the reverse test expects entry 0 to point at the reversed clip after the save.
        param.mInputResAar = new ArrayList<>(Collections.singletonList(res));
        param.outputWidth = param.outputHeight = 720;
        return param;
    }

    /** A reverse of a 5 s video (reverStyle 0) first, then the conversion of the reversed clip in its place. */
    @Test
    public void procMode3AfterAReverseOfAVideoEndsInFinishedWithTheReversedClip() throws Exception {
        VideoConvertParam param = videoParam(ReverseControllerTest.video(app.getCacheDir()));

        VideoPlusShareActivity screen = save(param, new Intent().putExtra("reverseQualityValue", 720).putExtra("reverStyle", 0));

        // The reversed clip's path is the output path with reverse.mp4 appended, e.g.
        // .../out3.mp4reverse.mp4, and it is checked on the param the screen holds.
        assertEquals(param.outputFileName + "reverse.mp4", screen.param.mInputResAar.get(0).filePath);
        // durationMs must be within 100 ms of the 5 s source.
        assertEquals(5000, screen.param.mInputResAar.get(0).durationMs, 100);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(param.outputFileName);
        // KEY_DURATION is in microseconds, so /1000 gives ms; the converted output may differ from
        // 5000 by up to 200 ms.
        assertEquals(5000, extractor.getTrackFormat(0).getLong(MediaFormat.KEY_DURATION) / 1000, 200);
    }

    /** A reverse of a video stored sideways and larger than the quality value keeps its stored sides beside its rotation. */
    @Test
    public void procMode3AfterAReverseOfARotatedVideoKeepsItsStoredSides() throws Exception {
        VideoPlusShareActivity screen = save(videoParam(ReverseControllerTest.video(new File(app.getCacheDir(), "turned.mp4"), 50, false, 90)),
                new Intent().putExtra("reverseQualityValue", 160).putExtra("reverStyle", 0));

        InputRes reversed = screen.param.mInputResAar.get(0);
        // Width 160 equals the quality value and height 120 follows it. Both are in stored order,
        // so the 90° turn stays in videoRotation rather than being applied by swapping them into
        // 120x160.
        assertEquals(90, reversed.videoRotation);
        assertEquals(160, reversed.videoWidth);
        assertEquals(120, reversed.videoHeight);
    }

    /** A slideshow param of two photos with the theme at themeIndex, as the share screen gets it. */
    VideoConvertParam slideshow(int themeIndex) throws Exception {
        VideoConvertParam param = new VideoConvertParam();
        param.procMode = 0;
        param.themeIndex = themeIndex;
        // the device lists an AVC encoder (VideoParam looks for one)
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 720))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        // Slideshow inputs go in mSrcLists as VideoImageRes entries holding the media item; no
        // output size is set here, unlike the procMode 3 params.
        param.mSrcLists = new ArrayList<>();
        for (BMImageMediaItem item : new BMImageMediaItem[]{SwapActivityTest.photo(app, 1, Color.RED), SwapActivityTest.photo(app, 2, Color.BLUE)}) {
            VideoImageRes res = new VideoImageRes();
            res.mediaItem = item;
            param.mSrcLists.add(res);
        }
        return param;
    }

    @Test
    public void procMode0SlideshowOfTwoPhotosEndsInFinishedWithItsFile() throws Exception {
        save(slideshow(0), new Intent());
    }

    /** The filter group the save's renderer draws, one entry per frame (frame n at n * 40 ms). */
    @Implements(GPUVideoRenderer.class)
    public static class ShadowDrawnFilters {
        /**
         * Static because Robolectric makes one shadow per renderer object; synchronized so adds
         * from a rendering thread and the test's reads do not race. The test empties it before
         * each save.
         */
        static final List<List<String>> FRAMES = Collections.synchronizedList(new ArrayList<List<String>>());
        @RealObject
        GPUVideoRenderer renderer;

        @Implementation
        protected void requestRender() {
            // The real requestRender runs first through the @Direct reflector, which calls the
            // original method and not this shadow, so rendering goes on unchanged; calling
            // renderer.requestRender() here would come back into this method.
            reflector(RendererReflector.class, renderer).requestRender();
            List<String> names = new ArrayList<>();
            // mFilter must be a GPUImageFilterGroup or the cast throws; each frame's entry lists
            // the simple class names of the group's filters in their order.
            for (GPUImageFilter filter : ((GPUImageFilterGroup) renderer.mFilter).getFilters()) {
                names.add(filter.getClass().getSimpleName());
            }
            FRAMES.add(names);
        }
    }

    /**
     * Reflector that reaches GPUVideoRenderer's own requestRender past the shadow.
     */
    @ForType(GPUVideoRenderer.class)
    interface RendererReflector {
        @Direct
        void requestRender();
    }

    static List<String> drawnAt(int ms) {
        // Frame index of a time is ms * FPS / 1000 with integer division, so a time between two
        // frames gives the earlier one; FRAMES.get throws if fewer frames were drawn.
        return ShadowDrawnFilters.FRAMES.get(ms * VideoParam.FPS / 1000);
    }

    /**
     * instrumentedPackages makes Robolectric instrument the renderer's package, which it does not
     * do by default for non-Android classes, so the shadow listed in shadows can take effect; both
     * apply to this test only.
     */
    @Test
    @Config(instrumentedPackages = "org.cynefen.lib.filter.gpu.video", shadows = ShadowDrawnFilters.class)
    public void procMode0DrawsTheThemeTheEffectAndTheGifOverTheirSpans() throws Exception {
        // Flower: 2600 ms of start filters and 1000 ms into the photos, 2 x 3000 ms of photos,
        // 1000 ms out of them and 1000 ms of end filters: 11600 ms
        VideoConvertParam param = slideshow(1);
        SpecialEffectRes ghost = new SpecialEffectManager().getRes("Ghost").copyRes();
        // The checks at 5200, 6400 and 7200 ms fall before, inside and after 5800 to 6960 ms,
        // which is 0.5 and 0.6 of the 11600 ms output; only at 6400 is GPUImageZoomFilter drawn.
        ghost.setShowTimePositionSE(0.5f, 0.6f);
        param.specialEffectLists = new ArrayList<>(Collections.singletonList(ghost));
        VideoGif gif = new VideoGif();
        gif.fileType = 0;
        gif.imageFileName = "gif/native_1.gif";
        // The GIF span of 4000 to 5000 ms lies inside the first photo's 3600 to 6600 ms, so the
        // checks at 3800, 4500 and 5200 ms show Scale alone, Scale with the sticker, then Scale
        // alone again.
        gif.i_startMSec = 4000;
        gif.i_endMSec = 5000;
        gif.i_width = gif.i_height = 96;
        param.gifs = new ArrayList<>(Collections.singletonList(gif));
        // FRAMES is static, so it is emptied before the save to count only this save's frames.
        ShadowDrawnFilters.FRAMES.clear();

        save(param, new Intent());

        // One requestRender per output frame: 11600 ms, the sum in the comment above, times FPS /
        // 1000.
        assertEquals(11600 * VideoParam.FPS / 1000, ShadowDrawnFilters.FRAMES.size());
        // 1000 and 11000 ms fall in the start (0 to 2600) and end (10600 to 11600) filter spans,
        // and 3000 and 10000 fall in the passes into (2600 to 3600) and out of (9600 to 10600) the
        // photos. The other checks lie between 3600 and 9600 ms, where the photos are drawn with
        // GPUImageScaleFilter.
        assertEquals(Arrays.asList("GPUImageSixteenInOneFilter", "GPUImageTransparentFilter"), drawnAt(1000));
        assertEquals(Arrays.asList("GPUImageColorTransparentFilter"), drawnAt(3000));
        assertEquals(Arrays.asList("GPUImageScaleFilter"), drawnAt(3800));
        assertEquals(Arrays.asList("GPUImageScaleFilter", "GPUImageGifStickerFilter"), drawnAt(4500));
        assertEquals(Arrays.asList("GPUImageScaleFilter"), drawnAt(5200));
        assertEquals(Arrays.asList("GPUImageScaleFilter", "GPUImageZoomFilter"), drawnAt(6400));
        assertEquals(Arrays.asList("GPUImageScaleFilter"), drawnAt(7200));
        assertEquals(Arrays.asList("GPUImageColorTransparentFilter"), drawnAt(10000));
        assertEquals(Arrays.asList("GPUImageSixteenInOneFilter", "GPUImageTransparentFilter"), drawnAt(11000));
    }
}
