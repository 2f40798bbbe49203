/*
 * Drives MainActivity's home buttons under Robolectric and reads the intents they start from the
 * ShadowActivity queues. When the four permissions in ALL are granted beforehand, each button must
 * start its own target screen at once. Without them, each guarded button must first request
 * permissions, using its position in a fixed list as the request code, and start no app screen. A
 * later granted result for one code must then open that button's target.
 */
package com.qualano.videoeffect.magicfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;

import com.cynefen.slideshow.activity.GifLibraryActivity;
import com.cynefen.videoeditor.activity.TemplateMultiVideoSelectorActivity;
import com.qualano.videoeffect.magicfx.PhotoSelection_cdo.PickImageActivity;
import com.qualano.videoeffect.magicfx.application.VideoPlusApplication;
import com.qualano.videoeffect.magicfx.mycreation_cled.MyCreationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Camera, audio and both storage permissions; granting all of them on the application shadow
     * lets each button go straight to its target.
     */
    private static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * setup() takes the activity through create, start and resume, so its views exist and can be
     * clicked.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void eachButtonOpensItsTargetWhenGranted() {
        // Granting happens before the activity is built, so the permission checks in the click
        // handlers already see the grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        MainActivity activity = start();
        assertTrue(activity.getApplication() instanceof VideoPlusApplication);
        ShadowActivity shadow = shadowOf(activity);

        // getNextStartedActivity pops started intents in order, so each click must be followed by
        // its own read.
        activity.findViewById(R.id.main_photo).performClick();
        assertEquals(PickImageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_rhythm).performClick();
        Intent rhythm = shadow.getNextStartedActivity();
        assertEquals(PickImageActivity.class.getName(), rhythm.getComponent().getClassName());
        // The rhythm button opens the same picker as the photo button; only the boolean extra
        // rhythm tells the two apart.
        assertTrue(rhythm.getBooleanExtra("rhythm", false));
        activity.findViewById(R.id.main_video).performClick();
        assertEquals(TemplateMultiVideoSelectorActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_my_work).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_camera).performClick();
        // The camera intent was started for a result, so it sits in the for-result queue and not
        // the plain one.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());
        activity.findViewById(R.id.main_gif).performClick();
        Intent gif = shadow.getNextStartedActivity();
        assertEquals(GifLibraryActivity.class.getName(), gif.getComponent().getClassName());
        assertTrue(gif.getBooleanExtra("is_fromhome", false));
    }

    @Test
    public void eachGoButtonAsksItsPermissionsFirst() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        // The order of this array fixes the expected request codes: camera 0, my work 1, photo 2,
        // rhythm 3, video 4.
        int[] ids = {R.id.main_camera, R.id.main_my_work, R.id.main_photo, R.id.main_rhythm, R.id.main_video};
        for (int requestCode = 0; requestCode < ids.length; requestCode++) {
            activity.findViewById(ids[requestCode]).performClick();
            assertEquals(requestCode, shadow.getLastRequestedPermission().requestCode);
            // at most the system's permission screen opens, none of the app's targets
            for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
                // Draining every queued intent leaves the queue empty, so the next button's check
                // sees only its own starts.
                assertNull(next.getComponent());
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        // Code 2 is the photo button's request; the two zeros are PERMISSION_GRANTED, and
        // answering it must start the photo target, PickImageActivity.
        activity.onRequestPermissionsResult(2, new String[0], new int[]{0, 0});
        assertEquals(PickImageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
