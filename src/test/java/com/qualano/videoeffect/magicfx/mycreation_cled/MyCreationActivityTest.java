/*
 * Checks the saved-videos screen and the player it opens, using fake MP4s written into the
 * slideshow output folder with set modification times. The tests cover newest-first listing, an
 * empty folder, opening the player, and sharing. Sharing goes either from the home screen through
 * More to ACTION_SEND with a media store Uri, or through a share button that works only once a
 * certain package is installed. Robolectric shadows stand in for the package manager, VideoView
 * and the media scanner.
 */
package com.qualano.videoeffect.magicfx.mycreation_cled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualano.videoeffect.magicfx.MainActivity;
import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.cynefen.slideshow.activity.SysSlideShowConfig;
import org.galmerix.lib.packages.BMOtherAppPackages;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

    /**
     * Writes a 4-byte file into the output directory, creating it if needed. Its modification time
     * is set, so the list's ordering does not depend on how fast files are written.
     */
    private static File saved(String name, long modified) throws Exception {
        File dir = new File(SysSlideShowConfig.OUTPUTDIR);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        file.setLastModified(modified);
        return file;
    }

    private static RecyclerView list(MyCreationActivity activity) {
        return activity.findViewById(R.id.my_video_list);
    }

    @Test
    public void listsSavedVideosNewestFirstAndPlaysTheTappedOne() throws Exception {
        // 2000000 ms is later than 1000000 ms, so newer.mp4 must come first.
        saved("older.mp4", 1_000_000L);
        File newer = saved("newer.mp4", 2_000_000L);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("newer.mp4", ((TextView) first.itemView.findViewById(R.id.textView)).getText().toString());
        assertEquals("older.mp4", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textView)).getText().toString());

        first.itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The tapped row passes its file's absolute path as video_path.
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("video_path"));

        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        VideoView videoView = player.findViewById(R.id.play_video_view);
        // The player hands that same path to its VideoView.
        assertEquals(newer.getAbsolutePath(), shadowOf(videoView).getVideoURIString());
    }

    /** Home > My work > a saved video > More: the scanner's Uri for the file goes to ACTION_SEND. */
    @Test
    public void moreSharesTheSavedVideoThroughItsMediaStoreUri() throws Exception {
        // Storage permissions are granted so the home screen and player go ahead without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = saved("clip.mp4", 1_000_000L);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_my_work).performClick();
        // Builds the saved-videos screen from the intent the home screen's My work button started.
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        player.findViewById(R.id.share_more).performClick();
        // Lets the scanner callback run on the main looper, which starts the share.
        shadowOf(Looper.getMainLooper()).idle();

        Intent send = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri must resolve to a media store row for this exact file, checked by its name and
        // size.
        try (Cursor row = player.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(video.getName(), row.getString(0));
            assertEquals(video.length(), row.getLong(1));
        }
    }

    @Test
    public void emptyOutputFolderShowsEmptyList() {
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // With nothing in the output folder, the list has no rows.
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    /** Robolectric's media store refuses a "_data" insert as Android 10 on does; the share goes on to the scanner. */
    @Test
    public void sharesOnlyToAnInstalledApp() throws Exception {
        File video = saved("clip.mp4", 1_000_000L);
        Intent play = new Intent().putExtra("video_path", video.getAbsolutePath());
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();

        player.findViewById(R.id.share_whatsapp).performClick();
        // Without the package installed, the click scans nothing.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = BMOtherAppPackages.whatsappPackage;
        // Installs the package BMOtherAppPackages names for this share button.
        shadowOf(player.getPackageManager()).installPackage(whatsapp);
        player.findViewById(R.id.share_whatsapp).performClick();
        // Now the click hands exactly this one path to the media scanner.
        assertEquals(Collections.singleton(video.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
    }
}
