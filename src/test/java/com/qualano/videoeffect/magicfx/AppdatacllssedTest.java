/*
 * Runs Appdatacllssed.displayAdmobINter on a bare Activity under a plain Application, where no ad
 * arrives. The loading dialog it shows must be dismissed once the main looper has run its queued
 * work, and the activity must keep running.
 */
package com.qualano.videoeffect.magicfx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppdatacllssedTest {

    /** No ad ever arrives here: the "loading ad" cover must go away so the screen can be used. */
    @Test
    public void loadingCoverLeavesWhenNoAdComes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Appdatacllssed.displayAdmobINter(activity, true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Only after the main looper drains its queued tasks is the dialog expected to close;
        // right after the call it is still showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        // Not finishing means the screen stays in use after the cover goes.
        assertFalse(activity.isFinishing());
    }
}
