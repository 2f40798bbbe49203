/*
 * Plays the video whose path arrives in the "video_path" intent extra and offers buttons that
 * share that file. onCreate wires the buttons, starts playback, then calls
 * Appdatacllssed.displayAdmobINter and sets a flag on VideoPlusApplication. Sharing first turns
 * the file path into a content Uri by inserting a row with its "_data" column into the MediaStore
 * video table. If that returns null or throws, MediaScannerConnection scans the file and the share
 * runs later from the scan callback with the Uri it reports. Both routes end in an ACTION_SEND
 * intent of type video/mp4, either aimed at one package or left open to any handler.
 */
package com.qualano.videoeffect.magicfx.mycreation_cled;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.qualano.videoeffect.magicfx.Appdatacllssed;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.application.VideoPlusApplication;

import java.io.File;

import org.galmerix.lib.otherapp.BMOtherApp;
import org.galmerix.lib.packages.BMOtherAppPackages;
import org.cynefen.slideshow.utils.ToastUtils;

public class PlayVideoActivity extends AppCompatActivity {
    VideoView videoView;
    /**
     * Raw string from the intent extra, read by both playback and sharing; it is null when the
     * extra is absent, which the share paths check before use.
     */
    String savePath;
    public ImageView add_music_back_arrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        videoView = findViewById(R.id.play_video_view);

        // Must be read before showVideo runs at the end of onCreate, since showVideo parses this
        // value.
        savePath = getIntent().getStringExtra("video_path");
        add_music_back_arrow = findViewById(R.id.share_back);
        add_music_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.share_instagram).setOnClickListener(new instagramOnClickListener());
        findViewById(R.id.share_facebook).setOnClickListener(new facebookOnClickListener());
        findViewById(R.id.share_whatsapp).setOnClickListener(new whatsappOnClickListener());
        findViewById(R.id.share_email).setOnClickListener(new moreOnClickListener());
        // Both the email and the more button use moreOnClickListener, so neither one limits the
        // target package.
        findViewById(R.id.share_more).setOnClickListener(new moreOnClickListener());

        showVideo();

        Appdatacllssed.displayAdmobINter(this, true);
        VideoPlusApplication.setcheckoncevidemaker(true);

    }

    private void showVideo() {
        // Listeners are attached in this same main-thread call, after setVideoURI, so the prepared
        // callback that follows is not missed.
        videoView.setVideoURI(Uri.parse(savePath));
        videoView.requestFocus();
        setListeners();
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
    }


    private void setListeners() {
        videoView.setOnPreparedListener(new VideoPreparedListener());
        videoView.setOnCompletionListener(new VideoCompletionListener());
    }

    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Playback starts as soon as the player is ready, with no tap from the user.
            mediaPlayer.start();
            mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeChangedListener());
        }

        class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                // Calls start again on every size change; calling start on a player that is
                // already playing keeps it playing.
                mediaPlayer.start();
            }
        }
    }

    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
        }
    }


    private class whatsappOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            shareVideo(BMOtherAppPackages.whatsappPackage);
        }
    }

    private class emailOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Returns silently when the package name is null or empty, savePath is null or the file is
     * missing. It shows a warning toast only when the target app is not installed. Example: the
     * insert returns a Uri, shareToInstagram runs at once and the method returns; a null Uri or an
     * exception falls through to the scanner.
     */
    public void shareVideo(String packageName) {
        if (packageName != null && packageName.length() > 0 && this.savePath != null) {
            File file = new File(savePath);
            if (file.exists()) {
                if (!BMOtherApp.isInstalled(this, packageName)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG);
                    return;
                }
                try {
                    // Capacity 1 fits the single "_data" column put on the next line.
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put("_data", file.getAbsolutePath());
                    Uri insertedUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                    if (insertedUri != null) {
                        shareToInstagram(packageName, insertedUri);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A media store that refuses the insert (Android 10 on) leaves it to the scanner below.
                }
                // No content uri from the resolver: let the media scanner provide one
                try {
                    // The share happens only inside this callback, once scanning ends; if the scan
                    // reports no Uri, the tap has no effect.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{this.savePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {
                                shareToInstagram(packageName, uri);
                            }
                        }
                    });
                } catch (Exception ignored) {

                }
            }
        }
    }

    private class facebookOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            shareVideo(BMOtherAppPackages.facebookPackage);
        }
    }

    private class instagramOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            shareVideo(BMOtherAppPackages.instagramPackage);
        }
    }

    /**
     * Setting the package to null leaves the choice of receiver to the system, so any app that
     * accepts video/mp4 sends may handle it. The share is started with startActivity, so no result
     * is returned.
     */
    public void MoreShare(Uri uri) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.setPackage(null);
        intent.setType("video/mp4");
        intent.putExtra("android.intent.extra.TITLE", "Share Video");
        intent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name));
        startActivity(intent);
    }

    /**
     * Despite its name, this is the targeted send for every named package, including WhatsApp and
     * Facebook. It launches with startActivityForResult using request code 10001.
     */
    public void shareToInstagram(String packageName, Uri uri) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.setPackage(packageName);
        intent.setType("video/mp4");
        intent.putExtra("android.intent.extra.TITLE", "Share Video");
        intent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name));
        startActivityForResult(intent, 10001);
    }

    /**
     * Follows the same insert-then-scan order as shareVideo, but it skips the package-name and
     * installed checks and ends in MoreShare.
     */
    private class moreOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (PlayVideoActivity.this.savePath != null) {
                File file = new File(PlayVideoActivity.this.savePath);
                if (file.exists()) {
                    try {
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put("_data", file.getAbsolutePath());
                        Uri insertedUri = PlayVideoActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                        // Logs the inserted Uri, or the text "null", under the tag "tag".
                        Log.e("tag", insertedUri != null ? insertedUri.toString() : "null");
                        if (insertedUri != null) {
                            PlayVideoActivity.this.MoreShare(insertedUri);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A media store that refuses the insert (Android 10 on) leaves it to the scanner below.
                    }
                    try {
                        MediaScannerConnection.scanFile(PlayVideoActivity.this.getApplicationContext(), new String[]{PlayVideoActivity.this.savePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                if (uri != null) {
                                    // The "  2" suffix marks in the log that this Uri came from
                                    // the scanner route, not from the insert.
                                    Log.e("tag", uri.toString() + "  2");
                                    PlayVideoActivity.this.MoreShare(uri);
                                }
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}
