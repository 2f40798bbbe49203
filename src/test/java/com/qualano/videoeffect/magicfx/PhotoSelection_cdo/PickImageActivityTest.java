/*
 * Exercises PickImageActivity against an in-memory SQLite images table registered under the media
 * authority. setUp grants storage permissions and inserts three small files in one Camera bucket,
 * each with a later date than the one before. openFolder builds the activity and polls until the
 * loader fills the grid with folders. It then checks that there is one folder and taps it, which
 * switches the grid to ImagePickerAdapter. The tests pick images and press next, add a row that
 * has no file path, walk the permission route through settings, and remove picks through the
 * selected strip and the clear button.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.activity_cole.SwapActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.galmerix.lib.service.BMImageMediaItem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PickImageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** MediaStore's images table, enough of it for ImageLoader's projection. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate; since setUp registers the provider again for each test, every test
         * starts from an empty table.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The columns cover the projection the image loader asks for; query hands projection,
            // selection and sort order straight to SQLite, so an unknown column would make the
            // query fail.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT,"
                    + " bucket_display_name TEXT, datetaken INTEGER, _size INTEGER, width INTEGER, date_added INTEGER,"
                    + " height INTEGER, date_modified INTEGER, orientation INTEGER, bucket_id TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, which becomes the last segment of the returned
            // URI; SQLite gives -1 if the insert fails.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final ArrayList<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Registering under the authority media makes MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // resolve to MediaProvider for the test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The loop index drives the dates, so photo2 is newest and paths.get(i) always names
        // photoi; three bytes are enough for each file to exist on disk.
        for (int i = 0; i < 3; i++) {
            File file = tmp.newFile("photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
            paths.add(file.getPath());
            ContentValues values = new ContentValues();
            values.put("_display_name", file.getName());
            values.put("_data", file.getPath());
            values.put("bucket_display_name", "Camera");
            // Every row has the same bucket id and name, so the picker shows exactly one folder.
            values.put("bucket_id", "7");
            values.put("datetaken", 1000000L + i);
            values.put("date_added", 1000 + i);
            values.put("date_modified", 1000 + i);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    private PickImageActivity activity;
    private RecyclerView grid;

    /** Opens the picker, waits for the loader, and opens the one folder it shows. */
    private void openFolder() throws Exception {
        activity = Robolectric.buildActivity(PickImageActivity.class).setup().get();
        grid = activity.mGalleryPickerFragment.recyclerView;
        // Sleeps 20 ms and drains the main looper up to 200 times, about four seconds in all,
        // until the loader's results reach the adapter.
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(grid.getAdapter() instanceof FolderPickerAdapter);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Camera", ((android.widget.TextView) holder(0).itemView.findViewById(R.id.tv_name)).getText().toString());
        // Tapping the folder's thumbnail replaces the adapter on the same RecyclerView, swapping
        // folders for images.
        holder(0).itemView.findViewById(R.id.image).performClick();
        assertTrue(grid.getAdapter() instanceof ImagePickerAdapter);
    }

    private RecyclerView.ViewHolder holder(int position) {
        // Idling 100 ms lets pending layout run so the holder at that position exists; the lookup
        // returns null for a row that is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return grid.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void twoPicksAndNextOpenTheEditor() throws Exception {
        openFolder();
        ImagePickerAdapter images = (ImagePickerAdapter) grid.getAdapter();
        // newest first
        assertEquals(paths.get(2), images.getItem(0).getPath());

        holder(0).itemView.performClick();
        activity.findViewById(R.id.pick_image_next).performClick();
        // A single pick is not enough: next starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With newest first, position 2 is the oldest file, photo0.
        holder(2).itemView.performClick();
        activity.findViewById(R.id.pick_image_next).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwapActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<BMImageMediaItem> sent = started.getExtras().getParcelableArrayList("image_data");
        assertEquals(2, sent.size());
        // The extras keep the order of the taps: photo2 first, then photo0.
        assertEquals(paths.get(2), sent.get(0).getPath());
        assertEquals(paths.get(0), sent.get(1).getPath());
    }

    @Test
    public void anEntryWithoutAFilePathLeavesTheOthersListed() throws Exception {
        // This row has no _data, so it carries no file path.
        ContentValues values = new ContentValues();
        values.put("_display_name", "pending.jpg");
        values.put("bucket_display_name", "Camera");
        values.put("date_added", 2000);
        values.put("date_modified", 2000);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        openFolder();
        // Three and not four: the row without a path is left out while the others stay listed.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void aReturnFromSettingsBuildsTheScreenOnce() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With storage denied, the activity's setup goes down its permission request path.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        org.robolectric.android.controller.ActivityController<PickImageActivity> picker =
                Robolectric.buildActivity(PickImageActivity.class).setup();
        // denied for good: the dialog offers the settings screen, where the user grants both
        picker.get().onRequestPermissionsResult(124, storage,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_DENIED});
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button heads for the settings screen; idling runs whatever that click
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The first resume after granting builds the screen, and the second, as on a return from
        // another screen, must not build it again.
        picker.pause().resume();
        // back again later, e.g. from the editor
        picker.pause().resume();
        // A single item decoration shows the strip was set up once; a second build that added
        // another would fail here.
        assertEquals(1, ((RecyclerView) picker.get().findViewById(R.id.rc_selected_photos)).getItemDecorationCount());
    }

    @Test
    public void stripRemoveAndClearUnselectTheGrid() throws Exception {
        openFolder();
        ImagePickerAdapter images = (ImagePickerAdapter) grid.getAdapter();
        holder(0).itemView.performClick();
        holder(1).itemView.performClick();
        // a second tap unselects
        holder(1).itemView.performClick();
        holder(1).itemView.performClick();
        // After the taps on 0 and 1, then 1 off and on again, two picks remain.
        assertEquals(2, activity.mSelectedImages.size());

        RecyclerView strip = activity.findViewById(R.id.rc_selected_photos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Closing strip item 0 removes the first pick, photo2 at grid position 0, and unselects it
        // in the grid adapter as well.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_close).performClick();
        assertEquals(1, activity.mSelectedImages.size());
        assertEquals(1, images.getSelectedImages().size());
        // The remaining pick is grid position 1, which is photo1.
        assertEquals(paths.get(1), images.getSelectedImages().get(0).getPath());

        // Clear asks for confirmation first; the positive button empties both the strip and the
        // grid's selection and shows the empty label.
        activity.findViewById(R.id.btn_clear).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.mSelectedImages.size());
        assertEquals(0, images.getSelectedImages().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selected_photos_empty).getVisibility());
    }
}
