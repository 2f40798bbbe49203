/*
 * Drives the photo editor through adding a GIF sticker, from the sticker tool to deleting it on
 * the preview. The editor is built from two green photos, and the library's answer is faked
 * through the activity shadow. The one test then checks the sticker in the sticker manager, the
 * sticker bar's list, the preview canvas and the save parameters. Its steps run in a fixed order:
 * each stage reads the same VideoSticker object, whose start and end fractions the range-bar drag
 * has changed. The helpers copy an asset, advance the paused main looper, send single touches and
 * force a layout so RecyclerView rows exist.
 */
package com.qualano.videoeffect.magicfx.activity_cole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.slideshow.activity.GifLibraryActivity;
import com.cynefen.slideshow.save.VideoGif;
import com.cynefen.slideshow.sticker.GifSticker;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.widget2_cod.RangeSeekBar;
import com.qualano.videoeffect.magicfx.widget2_cod.StickerOpBar3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.cynefen.slideshow.sticker.VideoSticker;
import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.sticker.drawonview.BMStickerCanvasView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GifStickerTest {

    /**
     * Streams the asset in 8192-byte chunks until read returns 0 or -1. Both streams are closed by
     * try-with-resources even when a read or write throws. It returns the target so the call can
     * sit inside an expression.
     */
    private static File copyAsset(Context context, String asset, File file) throws Exception {
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /**
     * Robolectric's main looper is paused, so playback ticks and posted result handling run only
     * when the test advances its clock like this.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds a one-pointer event with down time and event time both set to now and meta state 0.
     * It is dispatched through the view's normal touch path, and the event goes back to the pool
     * afterwards.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * EXACTLY specs force this size whatever the content wants. A RecyclerView binds its rows only
     * after measure and layout, so findViewHolderForAdapterPosition would return null without this
     * step.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void gifFromLibraryIsATimedStickerThatCanBeMovedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<BMImageMediaItem> items = new ArrayList<>();
        items.add(SwapActivityTest.photo(context, 1, Color.GREEN));
        items.add(SwapActivityTest.photo(context, 2, Color.GREEN));
        Intent intent = new Intent(context, SwapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("image_data", items);
        intent.putExtras(bundle);
        SwapActivity activity = Robolectric.buildActivity(SwapActivity.class, intent).setup().get();
        VideoImageShowView video = activity.videoView;
        // The editor opens playing; pausing keeps the position still through the idle calls below,
        // so only seekTo moves it.
        video.pause();

        // STICKER from the tool row, then go-store opens the GIF library for a result
        RecyclerView menu = activity.mainOpBar.findViewById(R.id.main_op_options);
        // The sticker tool is expected at adapter position 7. Scrolling there and laying out 2000
        // px wide makes sure that row is bound.
        menu.scrollToPosition(7);
        layout(menu, 2000, 200);
        menu.findViewHolderForAdapterPosition(7).itemView.performClick();
        StickerOpBar3 bar = activity.mainOpBar.stickerOpBar;
        bar.findViewById(R.id.go_store).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GifLibraryActivity.class.getName(), store.intent.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(store.intent.getBooleanExtra("is_fromhome", true));

        // the library answers with a GIF file
        File gif = copyAsset(context, "gif/native_1.gif", new File(context.getFilesDir(), "picked.gif"));
        // receiveResult hands the editor's onActivityResult the request intent, RESULT_OK and the
        // extras the library would send.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK,
                new Intent().putExtra("filePath", gif.getPath()).putExtra("fileType", 1));
        // Gives the sticker creation posted by the result handler time to run.
        idle(100);

        assertEquals(1, video.getStickerManager().getCount(VideoSticker.Type_Gif));
        VideoSticker sticker = video.getStickerManager().get(0, VideoSticker.Type_Gif);
        GifSticker gifSticker = (GifSticker) sticker.sticker;
        assertEquals(96, gifSticker.getWidth());
        assertEquals(gif.getPath(), gifSticker.getFilePath());
        // Start and end are fractions of the total video length, with start strictly before end.
        assertTrue(sticker.startPosScale >= 0 && sticker.startPosScale < sticker.endPosScale && sticker.endPosScale <= 1);
        RecyclerView list = bar.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        // the row's range bar: drag the left handle to the right
        layout(list, 1000, 600);
        RangeSeekBar range = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.seek_bar);
        idle(10);
        // Centre of the left handle, in the range bar's own coordinates, so the DOWN lands on that
        // handle.
        float y = range.lDragView.getTop() + range.lDragView.getHeight() / 2f;
        float x = range.lDragView.getLeft() + range.lDragView.getWidth() / 2f;
        touch(range, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of 30 px each walk the handle 300 px right; the UP is sent at that same end
        // point.
        for (int i = 1; i <= 10; i++) {
            touch(range, MotionEvent.ACTION_MOVE, x + i * 30, y);
        }
        touch(range, MotionEvent.ACTION_UP, x + 300, y);
        assertTrue(sticker.startPosScale > 0.2f && sticker.startPosScale < sticker.endPosScale);

        // shown inside its range only
        BMStickerCanvasView canvas = video.getSfcView_faces();
        // Position 0 lies before the moved start (above 0.2 of the length), so the canvas sticker
        // must be hidden there.
        video.seekTo(0, true);
        idle(100);
        assertFalse(canvas.getStickers().get(0).isVisible());
        // Seeks to the middle of the range. For example, with start 0.3, end 0.9 and 10000 ms in
        // total, it seeks to 6000 ms.
        video.seekTo((int) (video.getTotalTimeMs() * (sticker.startPosScale + sticker.endPosScale) / 2), true);
        idle(100);
        assertTrue(canvas.getStickers().get(0).isVisible());

        // the save draws it over its span
        VideoGif saved = video.getOutputParam().gifs.get(0);
        assertEquals(gif.getPath(), saved.imageFileName);
        assertEquals(sticker.startPosScale * video.getTotalTimeMs(), saved.i_startMSec, 1);
        assertEquals(sticker.endPosScale * video.getTotalTimeMs(), saved.i_endMSec, 1);

        // select it on the preview and press its delete button
        RectF bounds = canvas.getStickers().get(0).getBounds();
        // DOWN and UP at the centre select the sticker. The next DOWN at the bounds' top-right
        // corner is where its delete control is expected.
        touch(canvas, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
        touch(canvas, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
        touch(canvas, MotionEvent.ACTION_DOWN, bounds.right, bounds.top);
        // Deleting must reach all four places that hold the sticker: canvas, sticker manager, bar
        // list and output parameters.
        assertEquals(0, canvas.getStickersCount());
        assertEquals(0, video.getStickerManager().getCount(VideoSticker.Type_Gif));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(video.getOutputParam().gifs.isEmpty());
    }
}
