/*
 * Exercises GifLibraryActivity through its store and library tabs under Robolectric, with
 * StubServer started once for the class. Each test resets the database helper singleton, sets up
 * mounted external storage with room, and opens the activity in pick or home mode through the
 * is_fromhome extra. Each one then shares downloadFirstStoreGif: wait for the store groups, click
 * the first GIF, then run the GifDownloadService start that the click recorded. After that, pick
 * mode must finish with the file as its result. Home mode lists the file after four bundled GIFs,
 * opens the video selector on a tap, deletes the file in manage mode and drops it when a new list
 * marks it invalid.
 */
package com.cynefen.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

import com.cynefen.slideshow.database.GifLibrary;
import com.cynefen.slideshow.database.GifSQLiteDBHelper;
import com.cynefen.slideshow.gif.GifDownloadService;
import com.cynefen.slideshow.utils.OkHttpUtils;
import com.cynefen.videoeditor.activity.TemplateMultiVideoSelectorActivity;
import com.google.android.material.tabs.TabLayout;
import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GifLibraryActivityTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The database helper is a process-wide singleton; each test is a new app with a new database. */
    @Before
    public void newDatabase() throws Exception {
        // set(null, null) works only because the field is static; setAccessible lets the
        // reflective write through whatever access modifier the field has.
        Field instance = GifSQLiteDBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // a device with mounted storage that has room
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external storage directory reports 100000 blocks in all, with 50000 free and 50000
        // available, so the storage shows room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The limit is 30 s of wall-clock time. Each round advances the main looper's clock by 100
        // ms and sleeps 20 ms of real time so that background threads such as the download get to
        // run.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A RecyclerView has item views only after measure and layout; the exact 1080 x 1920 specs
        // give it a fixed size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        // The touch lands at the item's centre in the list's coordinates, since getLeft and getTop
        // are relative to the parent.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after the down, at the same point and with the same down
        // time, so the list sees a short tap on that item.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static GifLibraryActivity open(boolean fromHome) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GifLibraryActivity.class);
        start.putExtra("is_fromhome", fromHome);
        return Robolectric.buildActivity(GifLibraryActivity.class, start).setup().get();
    }

    /** Store tab: waits for the online groups, taps the first GIF and runs the download it asks for. */
    private static File downloadFirstStoreGif(GifLibraryActivity activity) throws Exception {
        // The activity opens on page 1 of the pager, which is the store.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView store = activity.findViewById(R.id.gif_recycler);
        // The store adapter holds one row per group, and the served list is expected to give
        // three.
        waitFor("the store's groups", () -> store.getAdapter().getItemCount() == 3);
        laidOut(activity, R.id.gif_recycler);
        // The first page of the first row's gif_pager is a grid of three GIF views.
        ViewGroup grid = (ViewGroup) ((ViewPager) store.getChildAt(0).findViewById(R.id.gif_pager)).getChildAt(0);
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(0).performClick();

        // The click only records a service start, so the service is run here with that intent to
        // write the file.
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(GifDownloadService.ACTION_DOWNLOAD, download.getAction());
        Robolectric.buildService(GifDownloadService.class, download).create().startCommand(0, 1);
        // This is the path the GIF is expected at once the service has written it; callers wait
        // for it to appear.
        return new File(download.getStringExtra("fileDir"), "love_1.gif");
    }

    @Test
    public void pickModeReturnsDownloadedGif() throws Exception {
        GifLibraryActivity activity = open(false);
        File gif = downloadFirstStoreGif(activity);

        // Pick mode ends with the activity finishing; waitFor idles the looper until isFinishing
        // turns true or 30 s pass.
        waitFor("the pick", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(gif.getAbsolutePath(), result.getStringExtra("filePath"));
        assertEquals("love_1.gif", result.getStringExtra("fileName"));
        // Comparing with the size of the file at the same relative path in the working directory
        // makes a partial download fail.
        assertEquals(new File("stubs/server/stickers.example/magicvideomakersticker/gif/love_1.gif").length(), gif.length());
    }

    @Test
    public void listThatDropsADownloadedGifRemovesItFromTheLibrary() throws Exception {
        GifLibraryActivity activity = open(true);
        File gif = downloadFirstStoreGif(activity);
        BaseRecyclerAdapter<?> items = (BaseRecyclerAdapter<?>) ((RecyclerView) activity.findViewById(R.id.rv_gif_library)).getAdapter();
        waitFor("the downloaded list", () -> items.getAdapterItemCount() == 5 && gif.exists());

        // the next list marks the downloaded GIF invalid
        String list = OkHttpUtils.getSyncString("https://stickers.example/magicvideomakersticker/get_all_products.php");
        // In the replacement "$10", Java reads group 1 followed by a literal 0, since the pattern
        // has only one group. "gif001", "valid": "1 thus becomes "gif001", "valid": "0.
        GifLibrary.parseResponse(activity, list.replaceAll("(\"gif001\",\\s*\"valid\": \")1", "$10"));
        // The library must go from 5 items, the four bundled plus the download, down to 4 once the
        // list without a valid gif001 is parsed.
        waitFor("the GIF to go", () -> items.getAdapterItemCount() == 4);
    }

    @Test
    public void homeModeListsDownloadOpensSelectorAndManageDeletes() throws Exception {
        GifLibraryActivity activity = open(true);
        File gif = downloadFirstStoreGif(activity);
        // 4 bundled GIFs, then the download
        RecyclerView downloaded = activity.findViewById(R.id.rv_gif_library);
        BaseRecyclerAdapter<?> items = (BaseRecyclerAdapter<?>) downloaded.getAdapter();
        waitFor("the downloaded list", () -> items.getAdapterItemCount() == 5 && gif.exists());
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        laidOut(activity, R.id.rv_gif_library);

        // Position 4 is the downloaded GIF, after the bundled ones at 0-3.
        tap(downloaded, 4);
        Intent selector = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateMultiVideoSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // menu_mode 2 together with filePath is the pick that the selector passes on to the
        // editor, as its own test checks.
        assertEquals(2, selector.getIntExtra("menu_mode", 0));
        assertEquals(gif.getAbsolutePath(), selector.getStringExtra("filePath"));

        activity.findViewById(R.id.btn_self_store).performClick();
        assertEquals(SelfGifStoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // After the archive menu item, the same tap on position 4 deletes the GIF instead of
        // opening the selector; the list is laid out again so that position 4 has a view.
        shadowOf(activity).clickMenuItem(R.id.archive);
        laidOut(activity, R.id.rv_gif_library);
        tap(downloaded, 4);
        waitFor("the deletion", () -> !gif.exists());
        assertEquals(4, items.getAdapterItemCount());

        // at the screen's width, a card fits its column of the four-column grid
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        // Measuring again at the device's own screen width checks the four-column grid at the
        // width it really gets, not at the 1080 px used above.
        downloaded.measure(View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        downloaded.layout(0, 0, screen, 1920);
        View item = downloaded.getLayoutManager().findViewByPosition(0);
        assertEquals(item.findViewById(R.id.card).getWidth(), item.getWidth());
    }
}
