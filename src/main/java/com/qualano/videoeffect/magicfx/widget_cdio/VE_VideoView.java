/*
 * Shows one media source inside a fixed container. After setInputInfo, a video is loaded into the
 * inflated VideoView or an image is decoded into the ImageView, and the ImageView is shown again
 * whenever video playback fails. When a video is prepared, the VideoView is resized to the largest
 * size with the video's aspect ratio that fits containerWidth by containerHeight, and it then
 * loops. Playback errors reload the same path, up to ten times over the view's life. The host
 * should forward its lifecycle to onResume, onPause and onDestroy, and should call
 * setContainerSize before setInputInfo, because the container size is read when sizing happens.
 */
package com.qualano.videoeffect.magicfx.widget_cdio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.qualano.videoeffect.magicfx.R;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class VE_VideoView extends FrameLayout {

    /**
     * Application context, so the MediaController built from it does not keep a reference to an
     * Activity.
     */
    Context mContext;


    public VE_VideoView(Context context) {
        super(context);
        initView(context);
    }

    public VE_VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VE_VideoView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    ImageView imgView = null;
    /**
     * Makes the first onResume a no-op, so only resumes that come after an onPause reach the
     * VideoView.
     */
    boolean isFirstSetup = true;

    boolean isVideo = false;
    ImageView playView = null;

    int containerWidth;
    int containerHeight;
    /**
     * Reloads done by the error listener. Nothing in this class resets it, so the cap of ten
     * counts every error since construction.
     */
    int restartCount = 0;
    Bitmap srcBitmap = null;
    String srcPath = null;
    VideoView videoView = null;
    /**
     * Size from the last aspect fit, in pixels. For video it is also written into the VideoView's
     * layout params.
     */
    int viewHeight = 0;
    int viewWidth = 0;

    int screenWidth;
    int screenHeight;

    /**
     * Inflates the layout, looks up the child views and installs the tap handler on the video. It
     * then defaults the container to a square the width of the screen, e.g. 1080 by 1080 on a
     * screen 1080 pixels wide.
     */
    private void initView(Context context) {

        mContext = context.getApplicationContext();
        inflate(getContext(), R.layout.ly_ve_videoview, this);
        videoView = findViewById(R.id.ve_main_vedio);
        imgView = findViewById(R.id.ve_main_imgView);
        imgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        playView = findViewById(R.id.playView);

        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Taps do nothing for image sources, or before setInputInfo has chosen video.
                if (v == null || videoView == null || isVideo == false) {
                    return;
                }
                try {
                    // The state is read before toggling, so isPause true means the video was
                    // stopped and is now being started.
                    boolean isPause = !videoView.isPlaying();

                    if (isPause) {
                        videoView.start();
                    } else {
                        videoView.pause();
                    }

                    if (isPause == false) {
                        v.setVisibility(VISIBLE);
                    }
                } catch (Exception ee) {

                    ee.printStackTrace();
                    v.setVisibility(INVISIBLE);

                    if (imgView != null) {
                        imgView.setVisibility(VISIBLE);
                    }
                } catch (Throwable throwable) {

                    throwable.printStackTrace();
                    v.setVisibility(INVISIBLE);

                    if (imgView != null) {
                        imgView.setVisibility(VISIBLE);
                    }
                }
            }
        });

        screenWidth = BMScreenInfoUtil.screenWidth(context);
        screenHeight = BMScreenInfoUtil.screenHeight(context);

        containerWidth = screenWidth;
        // Square default that stays until setContainerSize supplies the real bounds.
        containerHeight = containerWidth;

    }


    public void setContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
    }


    /**
     * Records the source and picks the loader. An empty or null path still stores isVideo but
     * loads nothing, so the views keep their current content.
     */
    public void setInputInfo(String path, boolean isVideo) {

        this.isVideo = isVideo;
        this.srcPath = path;

        if (TextUtils.isEmpty(srcPath)) {
            return;
        }


        if (isVideo) {
            initVideoRes();
        } else {
            initImageRes();
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }


    /**
     * Also called by the error listener to retry. The ImageView is shown first and is hidden only
     * once the video reports a usable size.
     */
    public void initVideoRes() {

        if (videoView == null
                || TextUtils.isEmpty(srcPath)) {

            return;
        }

        if (imgView != null) {
            imgView.setVisibility(VISIBLE);
        }

        videoView.setVideoURI(Uri.parse(srcPath));

        MediaController controller = new MediaController(mContext);
        videoView.setMediaController(null);
        controller.setMediaPlayer(videoView);

        // Runs after each successful load, including each retry.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                if (mp == null) {

                    return;
                }
                try {
                    //init ratio
                    int videoWidth = mp.getVideoWidth();
                    int videoHeight = mp.getVideoHeight();

                    if (videoWidth > 0 && videoHeight > 0) {

                        if (imgView != null) {
                            imgView.setVisibility(INVISIBLE);
                        }
                        // Fits by width first, then by height if the result is too tall. With a
                        // 1080x1080 container and a 1080x1920 video, height = 1080*1920/1080 =
                        // 1920, which is over 1080. Height then becomes 1080 and width =
                        // 1080*1080/1920 = 607.
                        viewWidth = containerWidth;
                        viewHeight = (int) ((float) (viewWidth * videoHeight) / (float) videoWidth);
                        if (viewHeight > containerHeight) {
                            viewHeight = containerHeight;
                            viewWidth = (int) ((float) (viewHeight * videoWidth) / (float) videoHeight);

                        }

                        videoView.getLayoutParams().width = viewWidth;
                        videoView.getLayoutParams().height = viewHeight;
                        videoView.requestLayout();
                    }

                    // Playback starts even when the reported size is zero. In that case the layout
                    // is left unchanged and the ImageView stays visible.
                    mp.start();
                    mp.setLooping(true);
                } catch (Exception e) {

                    e.printStackTrace();
                    if (imgView != null) {
                        imgView.setVisibility(VISIBLE);
                    }
                } catch (Throwable throwable) {

                    throwable.printStackTrace();
                    if (imgView != null) {
                        imgView.setVisibility(VISIBLE);
                    }
                }
            }
        });


        // Returning true marks the error as handled, so VideoView shows no error dialog and does
        // not call a completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Log.e("i1--", "vv_main_vedio onError :" + what + " extra:" + extra);
                if (imgView != null) {
                    imgView.setVisibility(VISIBLE);
                }

                // retry a limited number of times
                if (TextUtils.isEmpty(srcPath) == false
                        && videoView != null
                        && restartCount < 10) {

                    restartCount++;
                    // Reloads the same path, which also registers both listeners on the VideoView
                    // again.
                    initVideoRes();
                }
                return true;
            }
        });
    }

    /**
     * Decodes the whole file at full resolution into srcBitmap, which onDestroy later recycles. If
     * the file fails to decode, the ImageView keeps whatever it showed before.
     */
    private void initImageRes() {
        if (imgView == null
                || TextUtils.isEmpty(srcPath)) {
            return;
        }

        if (imgView != null) {
            imgView.setVisibility(VISIBLE);
        }

        srcBitmap = BitmapFactory.decodeFile(srcPath);
        if (srcBitmap == null
                || srcBitmap.isRecycled()) {
            return;

        }

        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Same aspect fit as the video path, e.g. a 2000x1000 image in a 1080x1080 container gives
        // 1080x540. The result is stored in viewWidth and viewHeight.
        viewWidth = containerWidth;
        viewHeight = (int) ((float) (viewWidth * height) / (float) width);
        if (viewHeight > containerHeight) {
            viewHeight = containerHeight;
            viewWidth = (int) ((float) (viewHeight * width) / (float) height);
        }
        imgView.setImageBitmap(srcBitmap);

    }

    //-------play video control----
    public void onResume() {
        // Skipped on the first call. Later calls resume the VideoView after an onPause.
        if (isFirstSetup == false) {

            try {
                if (videoView != null) {

                    videoView.resume();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (imgView != null) {
                    imgView.setVisibility(VISIBLE);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                if (imgView != null) {
                    imgView.setVisibility(VISIBLE);
                }
            }
        }
        isFirstSetup = false;
    }

    /**
     * Pauses playback. Any failure shows the still image instead.
     */
    public void onPause() {

        try {
            if (videoView != null) {

                videoView.pause();
            }
        } catch (Exception ee) {

            ee.printStackTrace();
            if (imgView != null) {
                imgView.setVisibility(VISIBLE);
            }
        } catch (Throwable throwable) {

            throwable.printStackTrace();
            if (imgView != null) {
                imgView.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Clears the ImageView before recycling srcBitmap so the view no longer draws a recycled
     * bitmap, then stops the video. The recycled check and the nulled field make repeated calls
     * harmless.
     */
    public void onDestroy() {
        if (imgView != null) {
            imgView.setImageBitmap(null);
        }
        if (srcBitmap != null) {
            if (srcBitmap.isRecycled() == false) {

                srcBitmap.recycle();
            }
            srcBitmap = null;
        }
        try {
            if (videoView != null) {

                videoView.stopPlayback();
            }
        } catch (Exception ee) {
            ee.printStackTrace();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
