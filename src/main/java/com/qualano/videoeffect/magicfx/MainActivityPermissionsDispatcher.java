/*
 * Opens MainActivity's screens only after the runtime permissions each one needs have been
 * granted. Each goXWithPermissionCheck method checks its permission array and calls the matching
 * MainActivity method right away when all are held; otherwise it asks the system for them under a
 * request code. The activity must pass its permission result callback to
 * onRequestPermissionsResult here, which maps the code back to the same screen. Nothing is
 * remembered between the request and the result except that code.
 */
package com.qualano.videoeffect.magicfx;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    /**
     * The camera screen needs the camera plus both storage permissions, requested under code 0.
     */
    private static final String[] PERMISSION_GOCAMERAACTIVITY = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_GOCAMERAACTIVITY = 0;
    private static final String[] PERMISSION_GOMYWORKACTIVITY = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_GOMYWORKACTIVITY = 1;
    private static final String[] PERMISSION_GOPHOTOACTIVITY = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_GOPHOTOACTIVITY = 2;
    /**
     * The rhythm screen also needs RECORD_AUDIO, because the storage pair alone is not enough for
     * it.
     */
    private static final String[] PERMISSION_GORHYTHM = new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_GORHYTHM = 3;
    private static final String[] PERMISSION_GOVIDEOACTIVITY = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_GOVIDEOACTIVITY = 4;

    static void goVideoActivityWithPermissionCheck(MainActivity mainActivity) {
        if (PermissionUtils.hasSelfPermissions(mainActivity, PERMISSION_GOVIDEOACTIVITY)) {
            mainActivity.goVideoActivity();
        } else {
            // The literal 4 must match REQUEST_GOVIDEOACTIVITY and the branch in
            // onRequestPermissionsResult; if they drift apart, a grant opens the wrong screen or
            // none.
            ActivityCompat.requestPermissions(mainActivity, PERMISSION_GOVIDEOACTIVITY, 4);
        }
    }

    static void goCameraActivityWithPermissionCheck(MainActivity mainActivity) {
        if (PermissionUtils.hasSelfPermissions(mainActivity, PERMISSION_GOCAMERAACTIVITY)) {
            mainActivity.goCameraActivity();
        } else {
            ActivityCompat.requestPermissions(mainActivity, PERMISSION_GOCAMERAACTIVITY, 0);
        }
    }

    static void goPhotoActivityWithPermissionCheck(MainActivity mainActivity) {
        if (PermissionUtils.hasSelfPermissions(mainActivity, PERMISSION_GOPHOTOACTIVITY)) {
            mainActivity.goPhotoActivity();
        } else {
            ActivityCompat.requestPermissions(mainActivity, PERMISSION_GOPHOTOACTIVITY, 2);
        }
    }

    static void goMyWorkActivityWithPermissionCheck(MainActivity mainActivity) {
        if (PermissionUtils.hasSelfPermissions(mainActivity, PERMISSION_GOMYWORKACTIVITY)) {
            mainActivity.goMyWorkActivity();
        } else {
            ActivityCompat.requestPermissions(mainActivity, PERMISSION_GOMYWORKACTIVITY, 1);
        }
    }

    static void goRhythmWithPermissionCheck(MainActivity mainActivity) {
        if (PermissionUtils.hasSelfPermissions(mainActivity, PERMISSION_GORHYTHM)) {
            mainActivity.goRhythm();
        } else {
            ActivityCompat.requestPermissions(mainActivity, PERMISSION_GORHYTHM, 3);
        }
    }

    /**
     * Picks the screen from the request code and opens it only when verifyPermissions reports
     * every result granted. For example, code 3 with all grants calls goRhythm; a denial or a code
     * outside 0 to 4 does nothing.
     */
    static void onRequestPermissionsResult(MainActivity mainActivity, int i, int[] iArr) {
        if (i == 0) {
            if (PermissionUtils.verifyPermissions(iArr)) {
                mainActivity.goCameraActivity();
            }
        } else if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i == 4 && PermissionUtils.verifyPermissions(iArr)) {
                        mainActivity.goVideoActivity();
                    }
                } else if (PermissionUtils.verifyPermissions(iArr)) {
                    mainActivity.goRhythm();
                }
            } else if (PermissionUtils.verifyPermissions(iArr)) {
                mainActivity.goPhotoActivity();
            }
        } else if (PermissionUtils.verifyPermissions(iArr)) {
            mainActivity.goMyWorkActivity();
        }
    }

    /**
     * Private constructor, since the class only offers static methods.
     */
    private MainActivityPermissionsDispatcher() {
    }
}
