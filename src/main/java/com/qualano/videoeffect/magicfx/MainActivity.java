/*
 * Home screen that routes six buttons to screens: photo picking, rhythm, template video selection,
 * the camera's video capture, saved creations and the GIF library. Five routes go through
 * MainActivityPermissionsDispatcher, which leads to the matching go method;
 * onRequestPermissionsResult passes the user's answer back to it. A recorded video comes back
 * through onActivityResult and is opened in SwapActivity.
 */
package com.qualano.videoeffect.magicfx;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cynefen.slideshow.activity.GifLibraryActivity;
import com.cynefen.videoeditor.activity.TemplateMultiVideoSelectorActivity;
import com.qualano.videoeffect.magicfx.PhotoSelection_cdo.PickImageActivity;
import com.qualano.videoeffect.magicfx.activity_cole.SwapActivity;
import com.qualano.videoeffect.magicfx.mycreation_cled.MyCreationActivity;

/**
 * The launcher: one button per job. Each go method runs behind MainActivityPermissionsDispatcher's
 * runtime permission check; the GIF library needs none.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that links the capture launched in goCameraActivity to its result in
     * onActivityResult.
     */
    static final int REQUEST_VIDEO_CAPTURE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_photo).setOnClickListener(this);
        findViewById(R.id.main_video).setOnClickListener(this);
        findViewById(R.id.main_camera).setOnClickListener(this);
        findViewById(R.id.main_rhythm).setOnClickListener(this);
        findViewById(R.id.main_gif).setOnClickListener(this);
        // All six buttons share this activity as listener, and onClick tells them apart by view
        // id; any other id falls through the switch and does nothing.
        findViewById(R.id.main_my_work).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_photo:
                MainActivityPermissionsDispatcher.goPhotoActivityWithPermissionCheck(this);
                break;
            case R.id.main_video:
                MainActivityPermissionsDispatcher.goVideoActivityWithPermissionCheck(this);
                break;
            case R.id.main_camera:
                MainActivityPermissionsDispatcher.goCameraActivityWithPermissionCheck(this);
                break;
            case R.id.main_rhythm:
                MainActivityPermissionsDispatcher.goRhythmWithPermissionCheck(this);
                break;
            case R.id.main_my_work:
                MainActivityPermissionsDispatcher.goMyWorkActivityWithPermissionCheck(this);
                break;
            // Opened directly with no permission check, flagged with "is_fromhome" set to true.
            case R.id.main_gif:
                Intent intent = new Intent(this, GifLibraryActivity.class);
                intent.putExtra("is_fromhome", true);
                startActivity(intent);
                break;
        }
    }

    void goPhotoActivity() {
        startActivity(new Intent(this, PickImageActivity.class));
    }

    void goVideoActivity() {
        startActivity(new Intent(this, TemplateMultiVideoSelectorActivity.class));
    }

    void goCameraActivity() {
        // Launches whichever camera app handles ACTION_VIDEO_CAPTURE; the recording comes back as
        // a URI in the result intent's data.
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAPTURE);
    }

    void goMyWorkActivity() {
        startActivity(new Intent(this, MyCreationActivity.class));
    }

    void goRhythm() {
        Intent intent = new Intent(this, PickImageActivity.class);
        // Same picker as goPhotoActivity; only the "rhythm" extra set to true tells the two modes
        // apart.
        intent.putExtra("rhythm", true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures, other request codes and results without a URI are ignored.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            SwapActivity.openVideo(this, data.getData());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the request code and grant results to the dispatcher that issued the permission
        // request.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
