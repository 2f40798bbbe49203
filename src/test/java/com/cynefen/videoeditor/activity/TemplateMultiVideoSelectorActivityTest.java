package com.cynefen.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.qualano.videoeffect.magicfx.MainActivity;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.activity_cole.SwapActivity;
import com.qualano.videoeffect.magicfx.util_cdi.VideoEditorContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TemplateMultiVideoSelectorActivityTest {

    /**
     * Robolectric's MediaStore (FakeMediaProvider) without its missing video thumbnails table:
     * thumbnail queries find none, as on a device that has made none yet.
     */
    public static class MediaStoreWithoutThumbnails extends ContentProvider {
        private final FakeMediaProvider store = new FakeMediaProvider();

        @Override
        public boolean onCreate() {
            store.attachInfo(getContext(), null);
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPathSegments().contains("thumbnails")) {
                return new MatrixCursor(projection);
            }
            return store.query(uri, projection, selection, args, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return store.insert(uri, values); }

        @Override
        public String getType(Uri uri) { return store.getType(uri); }

        @Override
        public int delete(Uri uri, String s, String[] a) { return store.delete(uri, s, a); }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return store.update(uri, v, s, a); }
    }

    private File clip;

    /** Puts a video into Robolectric's MediaStore and writes its file where the store says it lives. */
    private File addVideo(String name, int durationMs) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_TAKEN, 1000L);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        return file;
    }

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreWithoutThumbnails.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clip = addVideo("clip.mp4", 3000);
        addVideo("blink.mp4", 500);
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

    /** The camera's capture comes back as a MediaStore Uri; MainActivity opens the editor on it. */
    @Test
    public void aCaptureResultOpensTheEditorOnTheRecordedVideo() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_camera).performClick();
        ShadowActivity shadow = shadowOf(home);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        Uri recorded = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().setData(recorded));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(SwapActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<BMVideoMediaItem> items = editor.getParcelableArrayListExtra(VideoEditorContext.VIDEO_IMAGE_DATA);
        assertEquals(clip.getPath(), items.get(0).getData());
    }
}
