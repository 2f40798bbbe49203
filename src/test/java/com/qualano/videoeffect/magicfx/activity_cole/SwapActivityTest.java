/*
 * Opens the slideshow editor the way the photo picker does and checks its playback and music
 * handling. One test drives two photos through play, pause, seek, playing to the end and removal
 * from the strip, comparing timing with the photos' show times. The other opens the music picker,
 * fakes its result for a bundled song and checks the editor's audio path and start. photo is
 * public so the GIF and save tests build their inputs the same way.
 */
package com.qualano.videoeffect.magicfx.activity_cole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.addmusic_col.AddMusicActivity;
import com.qualano.videoeffect.magicfx.addmusic_col.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.galmerix.lib.service.BMImageMediaItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwapActivityTest {

    /** A picked photo as PickImageActivity hands it on: a small PNG of one colour in the cache. */
    public static BMImageMediaItem photo(Context context, int id, int color) throws Exception {
        // The file name comes from id, so photos with different ids never overwrite each other.
        File file = new File(context.getCacheDir(), "photo" + id + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Fills every pixel with the one colour.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Width and height go in as the strings "64" and "48" to match the bitmap. The last
        // argument is the PNG's byte length.
        return new BMImageMediaItem(id, file.getName(), file.getPath(), true, "", "64", "48",
                String.valueOf(id), file.getPath(), "1", "cache", 0L, 0, (int) file.length());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void twoPhotosPlayPauseSeekAndRemove() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<BMImageMediaItem> items = new ArrayList<>();
        items.add(photo(context, 1, Color.RED));
        items.add(photo(context, 2, Color.BLUE));
        // the intent PickImageActivity sends
        Intent intent = new Intent(context, SwapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("image_data", items);
        intent.putExtras(bundle);

        SwapActivity activity = Robolectric.buildActivity(SwapActivity.class, intent).setup().get();
        VideoImageShowView video = activity.videoView;
        RecyclerView strip = activity.findViewById(R.id.selected_strip);
        assertEquals(2, video.getInputOperator().getCount());
        assertEquals(2, strip.getAdapter().getItemCount());
        int show1 = video.getInputOperator().getItem(0).getShowTimes();
        int show2 = video.getInputOperator().getItem(1).getShowTimes();
        // Total length is exactly the sum of the two photos' show times; for example, 3000 and
        // 3000 give 6000.
        assertEquals(show1 + show2, video.getTotalTimeMs());

        // it opens playing the first photo
        assertTrue(video.isPlaying());
        int openedAt = video.getCurPlayMs();
        idle(1000);
        // After one second of looper time the position moved about 1000 ms, within 100 ms.
        assertEquals(openedAt + 1000, video.getCurPlayMs(), 100);
        assertEquals(0, video.getCurPlayIndex());
        assertTrue(video.video_texture.isPlayImageMode());

        video.pause();
        int pausedAt = video.getCurPlayMs();
        idle(500);
        assertFalse(video.isPlaying());
        // While paused the position must not move at all.
        assertEquals(pausedAt, video.getCurPlayMs());

        // 500 ms past the first photo's show time lands inside the second photo, index 1.
        video.seekTo(show1 + 500, true);
        idle(100);
        assertEquals(show1 + 500, video.getCurPlayMs());
        assertEquals(1, video.getCurPlayIndex());

        // played to the end it stops there
        video.play();
        // From show1 + 500, only show2 - 500 ms remain. Idling a full show2 overshoots, so
        // playback must stop at the end rather than run on.
        idle(show2);
        assertFalse(video.isPlaying());
        assertEquals(video.getTotalTimeMs(), video.getCurPlayMs());

        // measure(0, 0) passes unspecified specs; the layout gives the strip a size so row 0 has a
        // bound view holder.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 200);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete).performClick();
        idle(100);
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(1, video.getInputOperator().getCount());
        // With the first photo gone, the length is the second photo's show time alone.
        assertEquals(show2, video.getTotalTimeMs());
    }

    @Test
    public void musicPickedInAddMusicBecomesTheClipsAudio() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<BMImageMediaItem> items = new ArrayList<>();
        items.add(photo(context, 1, Color.RED));
        items.add(photo(context, 2, Color.BLUE));
        Intent intent = new Intent(context, SwapActivity.class);
        // Same extra as the bundle form in the other test, set directly on the intent.
        intent.putParcelableArrayListExtra("image_data", items);
        SwapActivity activity = Robolectric.buildActivity(SwapActivity.class, intent).setup().get();

        activity.openMusic();
        // openMusic starts the picker with startActivity, so the started intent is read with
        // getNextStartedActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddMusicActivity.class.getName(), started.getComponent().getClassName());
        // what AddMusicActivity's Use returns for a bundled song
        Intent song = new Intent().putExtra(Constants.Extras.STRING_PATH_SONG,
                "android.resource://" + context.getPackageName() + "/" + R.raw.edm);
        shadowOf(activity).receiveResult(started, AddMusicActivity.RESULT_SONG, song);

        // The editor's audio path must name an existing, non-empty file, not the resource Uri that
        // was passed in.
        File audio = new File(activity.videoView.getmAudioPath());
        assertTrue(audio.isFile() && audio.length() > 0);
        assertEquals(0, activity.videoView.getmAudioStartTime());
    }
}
