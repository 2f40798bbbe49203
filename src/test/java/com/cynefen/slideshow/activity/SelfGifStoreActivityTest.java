/*
 * Checks that SelfGifStoreActivity's tabs follow the GIF list that GifLibrary holds, and that
 * GifDownloadService reports a failed download. The tests fetch the list synchronously with
 * OkHttpUtils and pass it to GifLibrary.parseResponse themselves. They then idle the main looper
 * until the tab count matches. A third test runs the download service for a file the server does
 * not have and listens on LocalBroadcastManager for its progress broadcasts.
 */
package com.cynefen.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cynefen.slideshow.database.GifLibrary;
import com.cynefen.slideshow.database.GifSQLiteDBHelper;
import com.cynefen.slideshow.gif.GifDownloadService;
import com.cynefen.slideshow.utils.OkHttpUtils;
import com.google.android.material.tabs.TabLayout;
import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SelfGifStoreActivityTest {
    private static final String LIST_URL = "https://stickers.example/magicvideomakersticker/get_all_products.php";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The database helper is a process-wide singleton; each test is a new app with a new database. */
    @Before
    public void newDatabase() throws Exception {
        // Clearing the static field makes the next use of the helper build a database for this
        // test's application; set(null, ...) needs the field to be static.
        Field instance = GifSQLiteDBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The limit is 30 s of real time. Each round advances the main looper by 100 ms so that
        // posted UI updates run, and the 20 ms sleep gives other threads time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void selfStoreShowsTabPerGroupOnceTheListArrives() throws Exception {
        SelfGifStoreActivity activity = Robolectric.setupActivity(SelfGifStoreActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tab);
        shadowOf(Looper.getMainLooper()).idle();
        // No list has been parsed into this fresh database yet, so the activity starts with no
        // tabs.
        assertEquals(0, tabs.getTabCount());

        GifLibrary.parseResponse(activity, OkHttpUtils.getSyncString(LIST_URL));
        // Tabs follow the groups' order in the list, with Love first and Emoji third.
        waitFor("the group tabs", () -> tabs.getTabCount() == 3);
        assertEquals("Love", tabs.getTabAt(0).getText().toString());
        assertEquals("Emoji", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void listThatDropsAGroupRemovesItsTab() throws Exception {
        SelfGifStoreActivity activity = Robolectric.setupActivity(SelfGifStoreActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tab);
        String list = OkHttpUtils.getSyncString(LIST_URL);
        GifLibrary.parseResponse(activity, list);
        waitFor("the group tabs", () -> tabs.getTabCount() == 3);

        // the next list marks the three Party GIFs invalid
        GifLibrary.parseResponse(activity, list.replaceAll("(\"gif00[456]\",\\s*\"valid\": \")1", "$10"));
        waitFor("the Party tab to go", () -> tabs.getTabCount() == 2);
        // With Party gone from index 1, Emoji moves from index 2 to index 1.
        assertEquals("Emoji", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void failedDownloadReportsMinusOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> updates = new ArrayList<>();
        // LocalBroadcastManager delivers through the main looper, so updates fills only while
        // waitFor idles it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter(GifDownloadService.ACTION_UPDATE_PROGRESS));
        File dir = app.getCacheDir();
        Intent download = new Intent(GifDownloadService.ACTION_DOWNLOAD)
                .putExtra("url", "https://stickers.example/magicvideomakersticker/gif/missing.gif")
                .putExtra("fileDir", dir.getAbsolutePath()).putExtra("fileName", "missing.gif");
        Robolectric.buildService(GifDownloadService.class, download).create().startCommand(0, 1);
        waitFor("the failure", () -> !updates.isEmpty());
        // The defaults 0 and true differ from the expected -1 and false, so a broadcast that lacks
        // either extra fails the check.
        assertEquals(-1, updates.get(0).getIntExtra("progress", 0));
        assertFalse(updates.get(0).getBooleanExtra("state", true));
        // Exactly one broadcast arrives, the failure itself, with no progress updates before it.
        assertTrue(updates.size() == 1);
    }
}
