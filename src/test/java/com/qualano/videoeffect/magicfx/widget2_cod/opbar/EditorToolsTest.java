/*
 * Drives the photo editor screen through Robolectric as a user would. Each test opens SwapActivity
 * with two generated photos, taps one tool in the bottom row, works the sub bar that tool adds,
 * and checks the state left on the VideoImageShowView or the main op bar. The helpers share the
 * controller, activity and video view that open sets up before every test. Work posted by a tap is
 * only seen after idle advances the main looper, so every tap or touch is followed by an idle.
 * tool, hold and drag lay views out at a fixed 1080×400 and send raw MotionEvents, and the online
 * magic test depends on the list the app fetched from the StubServer started once for the class.
 */
package com.qualano.videoeffect.magicfx.widget2_cod.opbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.activity_cole.SwapActivity;
import com.qualano.videoeffect.magicfx.activity_cole.SwapActivityTest;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter2;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;
import com.cynefen.videoeditor.material.store.magic.MagicDataWrapper;
import com.qualano.videoeffect.magicfx.adapter_cole.MagicOpAdapter;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.galmerix.lib.service.BMImageMediaItem;
import org.junit.Before;
import org.junit.BeforeClass;
import stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each tool of the editor's bottom bar, opened from the tool row as a user would. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    /**
     * Kept so a test can pause, stop and destroy the editor before calling open again.
     */
    private org.robolectric.android.controller.ActivityController<SwapActivity> editor;
    private SwapActivity activity;
    /**
     * The editor's preview; most assertions read its managers and input operator.
     */
    private VideoImageShowView video;

    /**
     * Advances the main looper's clock by ms and runs every task that falls due, including delayed
     * posts and animations.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @BeforeClass
    public static void server() {
        // Started once for the class, before any activity exists, so the app's start-up fetch of
        // the online magic list has a server to reach.
        StubServer.start();
    }

    /** Lets background work finish, running the main looper meanwhile, until done holds. */
    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 100 rounds of 50 ms real sleep for background threads plus 50 ms of looper time
        // for their posted results, about 5 s of each, stopping early once done holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<BMImageMediaItem> items = new ArrayList<>();
        // Two photos make a slideshow whose total time is the sum of both show times, which the
        // time and trim tests rely on.
        items.add(SwapActivityTest.photo(context, 1, Color.RED));
        items.add(SwapActivityTest.photo(context, 2, Color.BLUE));
        // Overwriting the first photo with a 48×64 image makes it taller than wide, so the trim
        // test can tell which photo the preview shows by comparing width with height.
        Bitmap tall = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888); // the first photo stands upright
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(items.get(0).getPath())) {
            tall.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, SwapActivity.class);
        Bundle bundle = new Bundle();
        // The activity reads its photos from the extras under this key.
        bundle.putParcelableArrayList("image_data", items);
        intent.putExtras(bundle);
        // setup runs create, start, resume and the first layout, so the tool row and video view
        // exist on return.
        editor = Robolectric.buildActivity(SwapActivity.class, intent).setup();
        activity = editor.get();
        video = activity.videoView;
        // Pausing keeps the play time where a test seeks it, so times recorded by held tools start
        // exactly there.
        video.pause();
        idle(100);
    }

    /**
     * Nothing measures views in this environment, so without this RecyclerView binds no rows and
     * findViewHolderForAdapterPosition returns null.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 400);
    }

    /** Taps a tool in the row and returns the sub bar it adds on top. */
    private View tool(MainOpAdapter2.OpEntity op) {
        RecyclerView row = activity.mainOpBar.findViewById(R.id.main_op_options);
        // Relies on each tool's adapter position matching its OpEntity ordinal; scrolling first
        // makes sure the row for a late tool gets bound by the layout that follows.
        row.scrollToPosition(op.ordinal());
        layout(row);
        row.findViewHolderForAdapterPosition(op.ordinal()).itemView.performClick();
        // The sub bar is added on a post, so 400 ms of looper time has to pass before it is the
        // parent's last child.
        idle(400);
        ViewGroup parent = (ViewGroup) activity.mainOpBar.getParent();
        // The newest child of the op bar's parent is taken to be the bar the tap just added.
        View bar = parent.getChildAt(parent.getChildCount() - 1);
        layout(bar);
        return bar;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single pointer at (5, 5), inside any laid-out item, with both down time and event time
        // set to now.
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once dispatched.
        event.recycle();
    }

    /** Holds a row item from the current play time for ms, then lets go. */
    private void hold(RecyclerView list, int position, int imageId, int ms) {
        layout(list);
        View image = list.findViewHolderForAdapterPosition(position).itemView.findViewById(imageId);
        touch(image, MotionEvent.ACTION_DOWN);
        // The looper advances 150 ms more than ms while the finger is down; video time is read
        // from the paused player rather than this clock.
        idle(150 + ms);
        touch(image, MotionEvent.ACTION_UP);
        idle(50);
    }

    @Test
    public void effectHeldFromOneToTwoSecondsIsKeptAndUndone() {
        // Seeking to 1000 ms gives the held item a known start; the 1000 ms hold should then carry
        // it to about 2000 ms.
        video.seekTo(1000, false);
        idle(50);
        View bar = tool(MainOpAdapter2.OpEntity.EFFECT);
        hold(bar.findViewById(R.id.effect_container), 0, R.id.effect_img, 1000);
        int total = video.getTotalTimeMs();
        assertEquals(1, video.getSpecialEffectShowManager().getCount());
        SpecialEffectRes res = video.getSpecialEffectShowManager().get(0);
        // Effect positions are stored as fractions of the total, so they are scaled back to
        // milliseconds; with a 4000 ms total a start of 0.25 gives 1000, within 60 ms.
        assertEquals(1000, res.getStartShowPosition() * total, 60);
        // The end is allowed twice the start's slack because the hold's duration adds its own
        // timing error.
        assertEquals(2000, res.getEndShowPosition() * total, 120);
        com.qualano.videoeffect.magicfx.widget_cdio.ColorCoverView covers = bar.findViewById(R.id.color_cover);
        assertEquals(1, covers.getCovers().size()); // its cover on the time line
        // The back button removes the latest kept effect, which leaves none here.
        activity.findViewById(R.id.btn_magic_back).performClick();
        assertEquals(0, video.getSpecialEffectShowManager().getCount());
    }

    @Test
    public void filterHeldIsKeptAsAHelperWithItsTimesAndUndone() {
        video.seekTo(1000, false);
        idle(50);
        View bar = tool(MainOpAdapter2.OpEntity.FILTER);
        RecyclerView list = bar.findViewById(R.id.filter_container);
        layout(list);
        // the first group opens expanded; row 1 is its first filter
        hold(list, 1, R.id.cImg, 1000);
        // A held filter is stored on the main op bar as a FunctionFilterHelper, not in the video's
        // effect manager.
        assertEquals(1, activity.mainOpBar.getFunctionFilterHelpers().size());
        FunctionFilterHelper helper = activity.mainOpBar.getFunctionFilterHelpers().get(0);
        // The start is exact because the player is paused at the seeked time when the finger goes
        // down.
        assertEquals(1000, helper.getStartTime());
        assertEquals(2000, helper.getEndTime(), 120);
        activity.findViewById(R.id.btn_magic_back).performClick(); // undo
        assertEquals(0, activity.mainOpBar.getFunctionFilterHelpers().size());
    }

    @Test
    public void timeToolSetsEveryPhotosShowTimeAndCancelRestoresIt() {
        // Kept so cancel can be checked against the show time the photos had before the tool
        // opened.
        int showTime = video.getInputOperator().getItem(0).getShowTimes();
        View bar = tool(MainOpAdapter2.OpEntity.TIME);
        android.widget.SeekBar seek = bar.findViewById(R.id.seekBar);
        seek.setProgress(50);
        // setProgress alone does not fire the end of a drag, so the listener's onStopTrackingTouch
        // is called by hand to apply the value.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle(50);
        // Progress maps to a tenth of a second per step: 50 gives 5000 ms for each photo, and two
        // photos give the 10000 ms total below.
        assertEquals(5000, video.getInputOperator().getItem(0).getShowTimes());
        assertEquals(5000, video.getInputOperator().getItem(1).getShowTimes());
        assertEquals(10000, video.getTotalTimeMs());
        bar.findViewById(R.id.op_bar_cancel).performClick(); // cancel restores the old time
        idle(50);
        assertEquals(showTime, video.getInputOperator().getItem(0).getShowTimes());
    }

    @Test
    public void timeToolCancelKeepsTheTimeConfirmedBefore() {
        View bar = tool(MainOpAdapter2.OpEntity.TIME);
        android.widget.SeekBar seek = bar.findViewById(R.id.seekBar);
        seek.setProgress(20);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        bar.findViewById(R.id.op_bar_confirm).performClick();
        idle(50);
        bar = tool(MainOpAdapter2.OpEntity.TIME);
        seek = bar.findViewById(R.id.seekBar);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        bar.findViewById(R.id.op_bar_cancel).performClick();
        idle(50);
        // Cancel returns to the 2000 ms confirmed by the first session (progress 20), not to the
        // time the editor opened with.
        assertEquals(2000, video.getInputOperator().getItem(0).getShowTimes());
        assertEquals(2000, video.getInputOperator().getItem(1).getShowTimes());
    }

    @Test
    public void trimUnderOneSecondIsRefusedAndATrimKeepsTheRange() {
        View bar = tool(MainOpAdapter2.OpEntity.EDIT);
        com.qualano.videoeffect.magicfx.widget2_cod.PreViewSeekBar2 handles = bar.findViewById(R.id.edit_op_preview);
        int total = video.getTotalTimeMs();
        // A window 500 ms long starting at 10% of the total; on an 8000 ms total the handles sit
        // at 0.1 and 0.1625.
        handles.setHandlePosition(0.1f, 0.1f + 500f / total);
        idle(50);
        bar.findViewById(R.id.op_bar_confirm).performClick();
        idle(50);
        // A range under a second is refused with this toast, and neither the total nor the photo
        // count changes.
        assertEquals("The video too short", ShadowToast.getTextOfLatestToast());
        assertEquals(total, video.getTotalTimeMs());
        assertEquals(2, video.getInputOperator().getCount());

        // trimmed past the first photo, the preview shows the second one
        org.cynefen.lib.filter.gpu.video.GPUVideoRenderer shown = video.video_texture.mGPUVideo.getRenderer();
        // Before trimming, the preview renders the upright first photo.
        assertTrue(shown.getmImageWidth() < shown.getmImageHeight());
        // Keeping only 60% to 100% of the time line drops the first photo, leaving one item.
        handles.setHandlePosition(0.6f, 1f);
        idle(50);
        bar.findViewById(R.id.op_bar_confirm).performClick();
        idle(100);
        assertEquals(1, video.getInputOperator().getCount());
        // The preview now renders the second photo, which is wider than tall.
        assertTrue(shown.getmImageWidth() > shown.getmImageHeight());
    }

    /** A short drag across the middle of the preview. */
    private void drag() {
        View preview = video.video_texture;
        // Touches the centre of the preview's current size and moves 10 px down and right.
        float cx = preview.getWidth() / 2f, cy = preview.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
        idle(100);
        // The move and up events carry event times 100 ms and 200 ms after the down, matching the
        // looper time idled between them.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, cx + 10, cy + 10, 0));
        idle(100);
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, cx + 10, cy + 10, 0));
        idle(100);
    }

    @Test
    public void fingerDragAddsAParticleTrackUndoRemovesItAndClosingClearsIt() throws Exception {
        View bar = tool(MainOpAdapter2.OpEntity.FINGER);
        RecyclerView list = bar.findViewById(R.id.magic_container);
        layout(list);
        // Picks the first finger magic so a drag on the preview draws a stroke with it.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(50);
        int before = video.getMagicFingerManager().getSize();
        drag();
        assertEquals(before + 1, video.getMagicFingerManager().getSize());
        // Back removes the newest stroke, so the count returns to what it was before the drag.
        activity.findViewById(R.id.btn_magic_back).performClick();
        idle(100);
        assertEquals(before, video.getMagicFingerManager().getSize());

        // A stroke left in place when the editor closes, to check that closing clears it.
        drag();
        editor.pause().stop().destroy();
        open(); // the next editor starts without the closed one's strokes
        // ParticleTrackFilterManager is a process-wide singleton, so this shows the closed editor
        // cleared its strokes rather than the new editor starting with an empty instance.
        assertEquals(0, org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrackFilterManager.getInstance().getSize());
    }

    @Test
    public void onlineMagicDownloadsAndBecomesAListedEffect() throws Exception {
        // the app's start fetched the online list
        await(() -> !MagicDataWrapper.getInstance().getRecMagicList().isEmpty());
        View bar = tool(MainOpAdapter2.OpEntity.MAGIC);
        RecyclerView list = bar.findViewById(R.id.magic_container);
        MagicOpAdapter adapter = (MagicOpAdapter) list.getAdapter();
        // The adapter fills its list after it is shown, so the test waits for the server's entry
        // to appear in it.
        await(() -> adapter.magicResList.stream().anyMatch(r -> "Fx1".equals(r.getMagicName())));
        // The online entry is looked up at the last position, after the built-in effects.
        int position = adapter.getItemCount() - 1;
        MagicRes fx = adapter.magicResList.get(position);
        assertEquals("Fx1", fx.getMagicName());
        list.scrollToPosition(position);
        layout(list);
        // The first tap on an entry not yet on disk starts its download instead of selecting it.
        list.findViewHolderForAdapterPosition(position).itemView.performClick(); // downloads
        // Waits until the store reports the files present and no download still running, so a
        // half-written folder is not checked.
        await(() -> adapter.store.isMagicExits(fx) && !adapter.store.isMagicDownloading(fx));
        assertTrue(new File(adapter.store.getPath(fx), "config.json").exists());
        layout(list);
        // The row is laid out again first because the download rebinds it; this second tap selects
        // the now local effect.
        list.findViewHolderForAdapterPosition(position).itemView.performClick(); // selects
        idle(50);
        assertEquals(position, adapter.currentPos);
        // Selecting a downloaded effect fills in its prefix, which a stroke needs before it can be
        // drawn.
        assertTrue(fx.prefix != null && !fx.prefix.isEmpty());
        int before = video.getMagicFingerManager().getSize();
        drag(); // draws with the downloaded effect
        assertEquals(before + 1, video.getMagicFingerManager().getSize());
    }

    @Test
    public void editRotatesFlipsSetsTheRatioAndTheBackground() {
        View bar = tool(MainOpAdapter2.OpEntity.EDIT);
        bar.findViewById(R.id.video_rotate_icon).performClick();
        bar.findViewById(R.id.video_flip_icon).performClick();
        // Rotate and flip apply to every photo, so both items are checked.
        for (int i = 0; i < 2; i++) {
            assertEquals(90, video.getInputOperator().getItem(i).userRotation);
            // Flipping after a 90° turn sets the vertical flag, since the picture now lies on its
            // side.
            assertTrue(video.getInputOperator().getItem(i).isFlipVertical); // turned sideways
        }
        RecyclerView ratios = bar.findViewById(R.id.edit_container);
        layout(ratios);
        // Position 1 of the ratio row is the 1:1 item.
        View square = ratios.findViewHolderForAdapterPosition(1).itemView; // 1:1
        square.performClick();
        // The ratio change is applied after more than a second of looper time, so 1100 ms are
        // idled before reading the layout params.
        idle(1100);
        assertEquals("1:1", ((androidx.constraintlayout.widget.ConstraintLayout.LayoutParams)
                video.getLayoutParams()).dimensionRatio);
        // Choosing a ratio also moves the video to fit state 3.
        assertEquals(3, video.getFitState());

        square.performClick(); // the chosen ratio again opens the background bar
        idle(400);
        ViewGroup parent = (ViewGroup) activity.mainOpBar.getParent();
        View background = parent.getChildAt(parent.getChildCount() - 1);
        layout(background);
        RecyclerView backgrounds = background.findViewById(R.id.edit_background_container);
        layout(backgrounds);
        // Background row position 0 sets a blur of 16 on the video.
        backgrounds.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(16, video.getBlurSize());
        backgrounds.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 sets a plain colour, the first entry after the two ahead of it, taken from
        // BMSysColors index 1.
        assertEquals(org.galmerix.lib.color.BMSysColors.getColor(1), video.getBgColor());
    }
}
