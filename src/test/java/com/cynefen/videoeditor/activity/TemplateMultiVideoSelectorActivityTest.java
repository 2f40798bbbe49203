package com.cynefen.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.activity_cole.SwapActivity;
import com.qualano.videoeffect.magicfx.util_cdi.VideoEditorContext;

import java.io.File;
import java.util.ArrayList;

import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateMultiVideoSelectorActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** MediaStore's video table and its (empty) thumbnails table, the columns MediaUtil reads. */
    public static class MediaProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, duration INTEGER, datetaken INTEGER,"
                    + " bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER,"
                    + " width INTEGER, height INTEGER)");
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, video_id INTEGER, _data TEXT)");
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPath().contains("thumbnails") ? "thumbnails" : "video";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private File clip;

    private void addVideo(File file, int durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("duration", durationMs);
        values.put("datetaken", 1000);
        values.put("bucket_id", "7");
        values.put("bucket_display_name", "Camera");
        values.put("date_modified", 1000);
        values.put("width", 640);
        values.put("height", 360);
        ApplicationProvider.getApplicationContext().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clip = tmp.newFile("clip.mp4");
        addVideo(clip, 3000);
        addVideo(tmp.newFile("blink.mp4"), 500);
    }

    /** Opens the selector, checks it lists the one video of 1 s or more, taps it, returns what it started. */
    private Intent tapTheVideo(Intent start) {
        TemplateMultiVideoSelectorActivity activity =
                Robolectric.buildActivity(TemplateMultiVideoSelectorActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1280);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwapActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<BMVideoMediaItem> items = editor.getParcelableArrayListExtra(VideoEditorContext.VIDEO_IMAGE_DATA);
        assertEquals(1, items.size());
        assertEquals(clip.getPath(), items.get(0).getData());
        assertEquals(3000, items.get(0).getVideoDuration());
        return editor;
    }

    @Test
    public void listsTheVideoAndATapOpensTheEditorOnIt() {
        tapTheVideo(new Intent());
    }

    @Test
    public void handsTheGifLibrarysPickOnToTheEditor() {
        Intent fromGifLibrary = new Intent()
                .putExtra("menu_mode", 2)
                .putExtra("filePath", "/gif/cat.gif")
                .putExtra("fileType", 1)
                .putExtra("fileName", "cat");
        Intent editor = tapTheVideo(fromGifLibrary);
        assertEquals(2, editor.getIntExtra("menu_mode", 0));
        assertEquals("/gif/cat.gif", editor.getStringExtra("filePath"));
        assertEquals(1, editor.getIntExtra("fileType", 0));
        assertEquals("cat", editor.getStringExtra("fileName"));
    }
}
