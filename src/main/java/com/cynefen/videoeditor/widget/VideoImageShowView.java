/*
 * Hosts the editor's preview: a GPU video surface, a sticker canvas, a play button, a progress bar
 * and a time label, all inflated from one layout. Almost every playback, audio, effect, filter and
 * magic-finger call is forwarded to a PlayControl built in initView. That PlayControl calls back
 * through the PlayControlListener methods to rotate, flip, filter, resize and redraw the surface,
 * and to report play time, which is fanned out to listeners and posted to the views through
 * mHandler. An integer fit state decides the preview's aspect ratio, the sizes of the texture and
 * sticker views (longer side equal to mContainerWidth), and the output size that getOutputParam
 * later reports. Set the container width before any fit-state change, or the computed view sizes
 * come out as zero.
 */
package com.cynefen.videoeditor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynefen.slideshow.save.VideoGif;
import com.cynefen.slideshow.sticker.GifSticker;
import com.cynefen.slideshow.sticker.GifStickerCanvasView;
import com.cynefen.videoeditor.control.PlayControl;
import com.cynefen.videoeditor.control.SrcInputOperator;
import com.cynefen.videoeditor.control.StickerControl;
import com.cynefen.videoeditor.resouce.InputRes;
import com.qualano.videoeffect.magicfx.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.galmerix.lib.bitmap.output.save.BMSaveDoneListener;
import org.galmerix.lib.filter.gpu.core.GPUImage.ScaleType;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.galmerix.lib.sticker.core.BMSticker;
import org.galmerix.lib.sticker.core.BMStickerBMRenderable;
import org.galmerix.lib.sticker.drawonview.BMStickerCanvasView;
import org.galmerix.lib.sticker.resource.BMSingleStickerRes;
import org.galmerix.lib.sticker.util.BMStickerStateCallback;
import org.cynefen.lib.filter.gpu.funcfilter.GPUFilterProxy;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrackFilterManager;
import org.cynefen.lib.filter.gpu.video.GPUVideoView;
import org.cynefen.mediautils.utils.VideoInfo;
import org.cynefen.slideshow.filter.effect.SpecialEffectShowManager;
import org.cynefen.slideshow.sticker.VideoSticker;
import org.cynefen.slideshow.sticker.VideoStickerManager;
import org.cynefen.slideshow.utils.ToastUtils;

public class VideoImageShowView extends RelativeLayout implements PlayControl.PlayControlListener,
        PlayControl.PlayControlUpdateTextureListener {
    private static final String TAG = "VideoImageShowView";
    /**
     * Custom aspect ratio as a width and height pair, stored by setFitState(3, ...) and
     * setFillState(7, ...). resetTextview uses it only while rateH is non-zero, and setBlurSize
     * passes it back into setFitState when the state is 3.
     */
    private int rateW;
    private int rateH;

    public int getRateW() {
        return rateW;
    }

    public int getRateH() {
        return rateH;
    }

    public int getDuringTime() {
        return 0;
    }

    public int getStartTime() {
        return 0;
    }

    public int getEndTime() {
        return 0;
    }


    /**
     * Single host callback. onUpdateTexureViewLayoutParams fires from resetTextview and
     * switchFitState. onUpdatePlayRes relays the controller's play index, and
     * onIsShowVideoPlayButton gets the negation of the play flag.
     */
    public interface OnVideoViewListener {
        void onPlayMsUpdate(int curMs);

        void onUpdatePlayRes(int curIndex);

        void onUpdateTexureViewLayoutParams(int width, int height);

        void onAudioRefreshView(int mode, int offset, int time, int totalTime, String audioname, float mScaleX, float mScaleY);

        void onIsShowVideoPlayButton(boolean b);

    }

    /**
     * Receives every play-time update from the controller, except while a drag seek is in
     * progress.
     */
    public interface PlayTimeListener {
        void onPlayMsUpdate(int curMs);
    }

    /**
     * Only one such listener is held; each call to setOnVideoViewListener replaces the previous
     * one, and null clears it.
     */
    private OnVideoViewListener mListener;


    public int getVideoCutDuration() {
        return 0;
    }

    public void setOnVideoViewListener(OnVideoViewListener listener) {
        mListener = listener;

    }

    /**
     * A copy-on-write list, so listeners may be added or removed while onPlayControlUpdatePlayMs
     * is iterating without a ConcurrentModificationException; each dispatch walks the snapshot
     * taken when it began.
     */
    private List<PlayTimeListener> playTimeListener = new CopyOnWriteArrayList<>();

    /**
     * Null is ignored and there is no duplicate check, so adding the same listener twice makes it
     * receive each update twice.
     */
    public void setPlayTimeListener(PlayTimeListener listener) {
        if (listener != null) {
            playTimeListener.add(listener);
        }
    }

    /**
     * List.remove drops only the first matching entry, so a listener added twice must be removed
     * twice.
     */
    public void removePlayTimeListener(PlayTimeListener listener) {
        if (listener != null) {
            playTimeListener.remove(listener);
        }
    }


    /**
     * Pixel length given to the longer side of the texture and sticker views in every sizing path.
     * It starts at 0, so any resize before setContainerWidthAndHeight produces zero-sized views.
     */
    private int mContainerWidth;

    /**
     * 容器的长宽
     */
    public void setContainerWidthAndHeight(int containerW) {
        // Re-runs switchFitState with the current state so the views are resized for the new
        // container. With the default state 3, switchFitState sizes from a 720x720 square, not
        // from rateW/rateH.
        mContainerWidth = containerW;
        switchFitState(mFitState);

    }

    /**
     * Each constructor stores the context and calls initView, so the child views and both
     * controllers exist as soon as construction returns.
     */
    public VideoImageShowView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public VideoImageShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public VideoImageShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    //region view

    public ImageView btn_play;
    public ProgressBar video_progress;
    public TextView video_run_time;
    public GPUVideoView video_texture;
    public Context mContext;
    /**
     * Bound to the looper of the constructing thread. It is used only for the delayed retry in
     * onPlayControlUpdateTexture; mHandler carries all other posted UI work.
     */
    Handler handler = new Handler();

    /**
     * The order matters: the layout must be inflated before any findViewById, and the controller
     * gets both listener registrations before initFilter. The sticker canvas must be found before
     * StickerControl wraps it in initStickerView.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_image_show, this, true);
        video_texture = findViewById(R.id.video_texture);
        video_texture.setCleanBeforeDraw(false);
        mPlayController = new PlayControl(getContext());
        mPlayController.setPlayControlListener(this);
        mPlayController.setPlayControlUpdateTextureListener(this);
        mPlayController.initFilter();

        btn_play = findViewById(R.id.btn_start);
        // The click only asks the controller to play or pause; the button's selected state is
        // updated later, when the controller reports back through onPlayControlPlay.
        btn_play.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
        video_progress = findViewById(R.id.video_progress);
        video_run_time = findViewById(R.id.video_run_time);

        // The three inits look up views from the inflated layout, and the sticker, back and
        // magic-size buttons come from it. A layout without those ids would fail here.
        initStickerView();
        initBarCommon();
        initMagicView();
    }

    /**
     * Throws away the current GPUVideoView, puts a fresh one into the texture frame, and sizes it
     * for the current fit state. Only clean-before-draw, gravity, scale type and size are set on
     * the new view here. The controller's surface texture is bound by onPlayControlResetVideoView,
     * and listeners such as the finger-click one must be set again.
     */
    public void resetTextview() {
        FrameLayout ly_texture = findViewById(R.id.ly_texture);
        // Without the texture frame the method returns before touching anything, so the old view
        // stays in place.
        if (ly_texture == null) {
            return;
        }

        // Detaches the old view from whatever parent currently holds it, so it stops drawing
        // before its replacement is added.
        if (video_texture != null) {
            ViewParent vp = video_texture.getParent();
            if (vp != null) {
                ViewGroup vpg = (ViewGroup) vp;
                if (vpg.indexOfChild(video_texture) >= 0) {
                    vpg.removeView(video_texture);
                }
            }
        }
        video_texture = new GPUVideoView(mContext);
        video_texture.setCleanBeforeDraw(false);
        // A view that has never been added has no layout params, so a centred MATCH_PARENT set is
        // built in that case.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) video_texture.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }
        lp.gravity = Gravity.CENTER;
        if (ly_texture.indexOfChild(video_texture) < 0) {
            ly_texture.addView(video_texture, lp);
        } else {
            video_texture.setLayoutParams(lp);

        }
        // This first notification reports the MATCH_PARENT constants (-1, -1); the real pixel size
        // follows below once the ratio is known.
        if (mListener != null) {
            mListener.onUpdateTexureViewLayoutParams(lp.width, lp.height);
        }

        // addView puts the new surface last, on top of its siblings. The play button and sticker
        // canvas are raised again so they stay visible and clickable above it.
        if (btn_play != null && ly_texture.indexOfChild(btn_play) >= 0) {
            ly_texture.bringChildToFront(btn_play);
        }
        if (sfcView_faces != null && ly_texture.indexOfChild(sfcView_faces) >= 0) {
            ly_texture.bringChildToFront(sfcView_faces);
        }

        if (mFitState != 5) {

        }
        // 720x720 is the base size whenever the state is not 1 or the input is not a single video.
        int width = 720;
        int height = 720;
        if (mFitState == 1) {
            video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
            VideoInfo info = mPlayController.getVideoInfo();
            if (info != null && info != null) {
                SrcInputOperator operator = mPlayController.getInputOperator();
                if (operator != null) {
                    // Only a lone input item is measured; with two or more items, or an empty
                    // operator, the 720x720 base stays.
                    if (operator.getCount() == 1) {
                        InputRes res = operator.getItem(0);

                        if (res != null) {
                            // video resource
                            if (res.resType == 0) {
                                width = (int) info.getWidth();
                                height = (int) info.getHeight();
                                // When user rotation plus metadata rotation is an odd multiple of
                                // 90, width and height are swapped. For example, 1920x1080 at 90
                                // or 270 degrees becomes 1080x1920, while 180 keeps it as is.
                                int angle = res.userRotation + (int) info.getAngle();
                                if ((angle / 90) % 2 > 0) {
                                    width = (int) info.getHeight();
                                    height = (int) info.getWidth();
                                }
                                // Caps the longer side at 1280 and keeps the aspect, with integer
                                // truncation. For example, 1080x1920 takes the else branch: H =
                                // 1280 and W = 1280*1080/1920 = 720, giving 720x1280.
                                if (width > 1280 || height > 1280) {
                                    if (width > height) {
                                        int W = 1280;
                                        int H = (int) (1280 * height * 1.0f / width);
                                        width = W;
                                        height = H;
                                    } else {
                                        int H = 1280;
                                        int W = (int) (1280 * width * 1.0f / height);
                                        width = W;
                                        height = H;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (mFitState < 3) {
            // This branch covers states below 3 other than 1, so state 2 crops. States 3 and above
            // fit inside.
            video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_CROP);
        } else {
            video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
        }

        // For every state except 1, this ratio is 1.0 from the 720x720 base unless one of the
        // overrides below applies, so states 2 and 4 end up square.
        float ratio = width * 1.0f / height;
        // Fit states 3 and 7 use the caller's custom ratio instead of the video size, but only
        // once rateH has been set to a non-zero value. States 5 and 6 use the output size.
        if ((mFitState == 3 || mFitState == 7) && rateH != 0) {
            ratio = rateW * 1.0f / rateH;
        } else if (mFitState == 5 || mFitState == 6) {
            // Uses the output size last written by a fit-state method, which is 1280x720 after
            // switchFitState(5) or switchFitState(6).
            ratio = mOutputWidth * 1.0f / mOutputHeight;
        }
        int textureWidth = 0;
        int textureHeight = 0;
        // Fits the longer side to the container. For example, with a container of 1080 and a ratio
        // of 720/1280 = 0.5625, the height is 1080 and the width is (int) 607.5 = 607. A landscape
        // ratio sets the width to 1080 instead.
        if (ratio <= 1) {
            textureHeight = mContainerWidth;
            textureWidth = (int) (textureHeight * ratio);
        } else {
            textureWidth = mContainerWidth;
            textureHeight = (int) (textureWidth / ratio);
        }

        // The params are read again from the view they were attached to. Layout and the listener
        // call happen only when the size actually changed, which avoids a redundant layout pass
        // and a duplicate callback.
        lp = (FrameLayout.LayoutParams) video_texture.getLayoutParams();
        int lastW = (int) lp.width;
        int lastH = (int) lp.height;
        if (lastW != textureWidth || lastH != textureHeight) {
            lp.width = textureWidth;
            lp.height = textureHeight;
            video_texture.setLayoutParams(lp);
            if (mListener != null) {
                mListener.onUpdateTexureViewLayoutParams(lp.width, lp.height);
            }

        }

        if (video_texture != null) {
            video_texture.setAutoCleanBeforeDraw(true);
        }
    }

    //endregion


    public static final boolean isDebugMode = false;

    /*************************************************PlayControlListener____________________________*****************************************************************************************/

    /*****************************************PlayControlCommment************************************************************************************/
    public void setInputOperator(SrcInputOperator inputOperator) {
        // The wrappers in this section forward to the controller. Without a controller they do
        // nothing or return a neutral value: 0 for times and indexes, 1 for volume, null for
        // objects.
        if (mPlayController != null) {
            mPlayController.setInputOperator(inputOperator);
        }
    }

    public SrcInputOperator getInputOperator() {
        if (mPlayController != null) {
            return mPlayController.getInputOperator();
        }
        return null;
    }

    /**
     * Returns 0 with no controller. getOutputParam copies this value into the end and duration of
     * the output, and getGifStickers scales sticker times by it.
     */
    public int getTotalTimeMs() {
        if (mPlayController != null) {
            return mPlayController.getTotalTimeMs();
        } else {
            return 0;
        }
    }

    public void updateCurrentVideoInfo(InputRes curInput) {
        if (mPlayController != null) {
            mPlayController.updateCurrentVideoInfo(curInput);
        }
    }

    public int getCurPlayMs() {
        if (mPlayController != null) {
            return mPlayController.getCurPlayMs();
        } else {
            return 0;
        }
    }

    public int getCurPlayIndex() {
        if (mPlayController != null) {
            return mPlayController.getCurPlayIndex();
        } else {
            return 0;
        }
    }

    public void playFromStart() {

        if (mPlayController != null) {
            mPlayController.playFromStart();
        }
    }

    public void pause() {
        if (mPlayController != null) {
            mPlayController.pause();
        }
    }

    public float getVideoVolume() {
        if (mPlayController != null) {
            return mPlayController.getVideoVolume();
        }
        return 1f;
    }

    public void setVolumeValue(int effectVolufme, int musicVolume) {
         if (mPlayController != null) {
             mPlayController.setVolumeValue(effectVolufme, musicVolume);


         }

    }

    /**
     * Returns -1 when there is no sticker controller, the same value as "no selection" from
     * addSticker's failure path.
     */
    public int getCurSelStickerId() {
        if (mStickerController != null) {
            return mStickerController.getCurSelStickerId();
        }
        return -1;


    }

    /**
     * Clears the drag-seek flag before starting, so play-time listeners hear updates again.
     * playRes and playTrans do the same.
     */
    public void play() {

        isStartDragSeeking = false;
        if (mPlayController != null) {
            mPlayController.play();
        }
    }

    public void playRes(InputRes res) {
        isStartDragSeeking = false;
        if (mPlayController != null) {
            mPlayController.playRes(res);
        }
    }

    public void playTrans(InputRes res) {
        isStartDragSeeking = false;
        if (mPlayController != null) {
            mPlayController.playTrans(res);
        }
    }

    /**
     * While true, onPlayControlUpdatePlayMs skips the PlayTimeListeners but still moves the
     * progress bar, time text and GIF time. startDragSeeking sets it, and play, playRes and
     * playTrans clear it.
     */
    boolean isStartDragSeeking = false;

    public void startDragSeeking(boolean isDrage) {
        this.isStartDragSeeking = isDrage;
    }

    public PlayControl getPlayController() {
        return mPlayController;
    }


    public void resetSeekList() {
        if (mPlayController != null) {
            mPlayController.resetSeekList();
        }
    }

    public void setAutoCleanBeforeDraw() {
        if (video_texture != null) {
            video_texture.setAutoCleanBeforeDraw(true);
        }
    }


    /**
     * isAccurate chooses the controller's seekToExact over its plain seekTo; how the two differ is
     * up to PlayControl.
     */
    public void seekTo(int curMs, boolean isAccurate) {
        if (mPlayController == null) {
            return;
        }
        if (isAccurate) {
            mPlayController.seekToExact(curMs);
        } else {
            mPlayController.seekTo(curMs);
        }

    }

    public void seekToPositionScale(float position) {

        if (mPlayController != null) {
            mPlayController.seekToPositionScale(position);
        }
    }

    public boolean isPlaying() {
        if (mPlayController != null) {
            return mPlayController.isPlaying();
        }
        return false;
    }

    public void runOperator() {
        if (mPlayController != null) {
            mPlayController.runOperator();
        }
    }

    /*****************************************Common************************************************************************************/

    public String getHHmmssByMillions(int millions) {
        // Treats the count as milliseconds since the epoch and formats it in GMT, so local time
        // zones do not shift it. For example, 3,725,000 gives "01:02:05". A duration of 24 hours
        // or more wraps: 90,000,000 gives "01:00:00".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));// GMT so the value is formatted as a duration, not as local time
        // DateFormat.format(Object) accepts the autoboxed Integer as a millisecond Number. A new
        // formatter is built on each call, so no formatter instance is shared between threads.
        return format.format(millions);
    }

    /**
     * Truncates toward zero, then bumps an odd result by one. For example, 7.9 gives 7 and then 8,
     * and -3.5 gives -3 and then -2, because -3 % 2 is -1.
     */
    private int getEvenNumber(float num) {
        int h = (int) num;
        if (h % 2 != 0) {
            h = h + 1;
        }
        return h;
    }

    /******************************************output*********************************************************************************/


    public VideoConvertParam getOutputParam() {
        // Describes the whole timeline, uncut, from 0 to the controller's total. The output size
        // is the one the latest fit-state call produced, 720x720 if none ran, and the controller
        // fills in the audio fields.
        VideoConvertParam param = new VideoConvertParam();
        param.startMiSec = 0;
        param.endMiSec = getTotalTimeMs();
        param.durationMSecs = param.endMiSec;
        param.cuted = false;
        param.outputWidth = mOutputWidth;
        param.outputHeight = mOutputHeight;

        if (mPlayController != null) {
            mPlayController.getAudioInfo(param);
        }
        // The GIF entries are computed from the sticker canvas's current size and the sticker
        // matrices at the moment of the call.
        param.gifs = getGifStickers(param.durationMSecs);

        return param;
    }

    /**
     * The GIF stickers for the save (VideoUtils3's GIF sticker filter): file, time span, and place
     * on the sticker canvas as a clip-space quad (bottom-left, bottom-right, top-left, top-right).
     */
    private ArrayList<VideoGif> getGifStickers(int totalMs) {
        // An empty list is returned when there is no sticker manager or the canvas has not been
        // laid out. A zero width or height would otherwise make the clip-space division below
        // produce infinities.
        ArrayList<VideoGif> gifs = new ArrayList<>();
        if (stickerManager == null || sfcView_faces == null || sfcView_faces.getWidth() <= 0 || sfcView_faces.getHeight() <= 0) {
            return gifs;
        }
        float w = sfcView_faces.getWidth();
        float h = sfcView_faces.getHeight();
        // Each GIF-type entry in the manager is matched by object identity to the canvas
        // renderable that wraps the same sticker. An entry with no renderable on the canvas yields
        // nothing, and one that matches two renderables yields two entries.
        for (int i = 0; i < stickerManager.getCount(VideoSticker.Type_Gif); i++) {
            VideoSticker sticker = stickerManager.get(i, VideoSticker.Type_Gif);
            for (BMStickerBMRenderable renderable : sfcView_faces.getStickers()) {
                if (renderable.getSticker() != sticker.sticker || !(sticker.sticker instanceof GifSticker)) {
                    continue;
                }
                GifSticker gifSticker = (GifSticker) sticker.sticker;
                // mapPoints rewrites the array in place with the renderable's matrix, turning
                // sticker-local pixel corners into sticker-canvas pixels that include move, scale
                // and rotation.
                float[] corners = {0, gifSticker.getHeight(), gifSticker.getWidth(), gifSticker.getHeight(), 0, 0, gifSticker.getWidth(), 0};
                renderable.getMatrix().mapPoints(corners);
                VideoGif gif = new VideoGif();
                gif.imageFileName = gifSticker.getFilePath();
                gif.fileType = gifSticker.getFileType();
                // The stored positions are fractions of the timeline. For example, startPosScale
                // 0.25 with a total of 8000 ms gives a start of 2000 ms.
                gif.i_startMSec = sticker.startPosScale * totalMs;
                gif.i_endMSec = sticker.endPosScale * totalMs;
                // Maps pixels to the -1..1 range, flipping y because canvas y grows downward. For
                // example, on a 1000x500 canvas the point (250, 500) becomes (-0.5, -1).
                for (int k = 0; k < 8; k += 2) {
                    gif.coord[k] = corners[k] / w * 2f - 1f;
                    gif.coord[k + 1] = 1f - corners[k + 1] / h * 2f;
                }
                gifs.add(gif);
            }
        }
        return gifs;
    }

    /**************************************VideoPlayer**********************************************************/

    public void releaseMediaPlayer() {
        // The surface gets a plain GPUImageFilter and a render request before the controller
        // releases its player, so the filter that was on the view is replaced first.
        if (video_texture != null) {
            video_texture.setFilter(new GPUImageFilter());
            video_texture.requestRender();
        }
        if (mPlayController != null) {
            mPlayController.releaseMediaPlayer();
        }
    }

    /**
     * The controller is disposed first, then the surface view is detached, its image deleted and
     * the field nulled. Afterwards every method that checks video_texture does nothing,
     * setFitState returns early, and only resetTextview can build a new surface.
     */
    public void dispose() {
        if (mPlayController != null) {
            mPlayController.dispose();
        }
        if (video_texture != null) {
            ViewParent vp = video_texture.getParent();
            if (vp != null) {
                ViewGroup vpg = (ViewGroup) vp;
                if (vpg.indexOfChild(video_texture) >= 0) {
                    vpg.removeView(video_texture);
                }
            }
            video_texture.deleteSurfaceTextureImage();
            video_texture = null;
        }
    }

    public interface BarCommonCallback {
        void back();
    }

    /**************************************output**********************************************************/

    int mOutputWidth = 720;
    int mOutputHeight = 720;
    /**
     * Bound to the constructing thread's looper; every view update requested by the controller
     * callbacks is posted through it.
     */
    private Handler mHandler = new Handler();

    public int getmOutputWidth() {
        return mOutputWidth;
    }

    public int getmOutputHeight() {
        return mOutputHeight;
    }

    /***********************************************Play_Control_Listener*************************************************************************/

    private void _____________Play_Control_Listener_______________() {

    }

    /*****************************************PlayControlListener*************************************************************************/

    PlayControl mPlayController = null;

    @Override
    public void onPlayControlPlay(final boolean isPlay) {
        // Posted because the callback may come from a non-UI thread. The button is selected
        // exactly when playback is not running.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (btn_play == null) {
                    return;
                }
                if (isPlay) {
                    btn_play.setSelected(false);
                } else {
                    btn_play.setSelected(true);
                }
            }
        });

        // The host listener is called directly on the callback's thread, not posted, so any view
        // work it does must handle threading itself.
        if (mListener != null) {
            mListener.onIsShowVideoPlayButton(!isPlay);
        }
    }

    @Override
    public void onPlayControlResetVideoView(boolean shouldReset) {
        // Nothing happens when shouldReset is false. When it is true, the current surface is bound
        // to the controller again, which is also how a surface rebuilt by resetTextview gets
        // connected.
        if (shouldReset) {
            if (video_texture != null) {
                if (mPlayController != null) {
                    video_texture.setUpSurfaceTexture(mPlayController);
                }
            }
        }
    }

    @Override
    public void onPlayControlSetTextureRotation(int rotation, boolean isFlipH, boolean isFlipV) {
        if (video_texture != null) {
            // Brings any angle into 0..359: -90 becomes 270, and 450 becomes 90.
            while (rotation < 0) {
                rotation = rotation + 360;
            }
            rotation = rotation % 360;
            // Only exact multiples of 90 map to a rotation; any other angle, such as 45, falls
            // through to NORMAL.
            if (rotation == 90) {
                video_texture.setRotate(Rotation.ROTATION_90);
            } else if (rotation == 180) {

                video_texture.setRotate(Rotation.ROTATION_180);
            } else if (rotation == 270) {

                video_texture.setRotate(Rotation.ROTATION_270);
            } else {
                video_texture.setRotate(Rotation.NORMAL);
            }
            video_texture.setFlipHorizontally(isFlipH);
            video_texture.setFlipVertically(isFlipV);
        }
    }

    @Override
    public void onPlayControlSetImageWithOutRender(Bitmap bitmap) {
        if (video_texture != null) {
            // A usable bitmap resets rotation and both flips, then switches the surface to image
            // mode. A null or recycled bitmap skips that and is still handed to
            // setImageWithOutRender.
            if (bitmap != null && !bitmap.isRecycled()) {
                video_texture.setRotate(Rotation.NORMAL);
                video_texture.setFlipHorizontally(false);
                video_texture.setFlipVertically(false);
                video_texture.switchImagePlayer(true);
            }
            video_texture.setImageWithOutRender(bitmap);
        }
    }

    @Override
    public void onPlayControlSetFilterNotRecycle(GPUImageFilter filter) {
        if (video_texture != null) {
            video_texture.setFilterNotRecycleNotRender(filter);
        }
    }

    @Override
    public void onPlayControlAutoCleanBeforeDraw() {
        if (video_texture != null) {
            video_texture.setAutoCleanBeforeDraw(true);
        }
    }

    @Override
    public void onPlayControlRequestRender() {
        if (video_texture != null) {
            video_texture.requestRender();
        }
    }

    @Override
    public void onPlayControlUpdatePlayMs(int curMs) {
        // Listeners run synchronously on the calling thread. The progress and time text update
        // afterwards on mHandler, and the GIF time after that.
        List<PlayTimeListener> listenerList = playTimeListener;
        if (listenerList != null && !isStartDragSeeking) {
            for (PlayTimeListener listener : listenerList) {
                if (listener != null) {
                    listener.onPlayMsUpdate(curMs);
                }
            }
        }

        final int curms = curMs;
        mHandler.post(new Runnable() {
            public void run() {
                if (video_progress == null || getInputOperator() == null) {
                    return;
                }
                int ms = curms;
                // Clamps to the operator's total so the bar never passes its maximum. If the total
                // is 0, a positive time clamps to 0, the division gives NaN, and the int cast
                // turns that into progress 0.
                if (curms > getInputOperator().getTotalTimeMs()) {
                    ms = getInputOperator().getTotalTimeMs();
                }
                // Progress is the same fraction of the bar's max. For example, a max of 100, a
                // time of 30,000 ms and a total of 120,000 ms give 25.
                video_progress.setProgress((int) (video_progress.getMax() * (ms * 1.0f / getInputOperator().getTotalTimeMs())));
                // Shows minutes and seconds with no hour field, so minutes keep counting past 59:
                // 3,725,000 ms shows as "62:05".
                video_run_time.setText(String.format("%02d:%02d", ms / 1000 / 60, (ms / 1000) % 60));
            }
        });
        // The GIF canvas gets the raw, unclamped time, even while a drag seek is in progress.
        showGifSticker(curMs);
    }

    @Override
    public void onPlayControlUpdatePlayIndex(int index) {
        if (mListener != null) {
            mListener.onUpdatePlayRes(index);
        }
    }

    @Override
    public void onPlayControlToastMsg(final String msg) {
        if (mHandler != null) {
            // Posted so the toast is created on the handler's looper thread, whatever thread
            // reports the message.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(mContext, msg,
                            Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    public void onPlayControlAudioRefreshView(int mode, int time, int totalTime, int offset, String fileName, float mScaleX, float mScaleY) {
        if (mListener != null) {
            mListener.onAudioRefreshView(mode, time, totalTime, offset, fileName, mScaleX, mScaleY);
        }
    }

    @Override
    public void onPlayControlSwitchImagePlayer(boolean isPlayImageMode) {
        if (video_texture != null) {
            video_texture.switchImagePlayer(isPlayImageMode);
        }
    }

    @Override
    public void onPlayControlUpdateStickerView(int curMs) {

        // Forwards to showSticker, which posts work only when the sticker manager holds at least
        // one sticker.
        showSticker(curMs);

    }

    @Override
    public boolean onPlayControlSurfaceViewIsPlayImageMode() {
        if (video_texture != null) {
            return video_texture.isPlayImageMode();
        }
        return false;
    }

    @Override
    public void onPlayControlUpdateFitState(int fitState) {
        if (video_texture == null) {
            return;
        }
        // Changes only the scale type: states below 3 crop and the rest fit inside. mFitState and
        // the view sizes stay as they are.
        if (fitState < 3) {
            video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_CROP);
        } else {
            video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
        }


    }

    @Override
    public void onPlayControlAdjustGpuInputSize(int wid, int hei) {
        if (video_texture != null) {
            video_texture.setInputSize(wid, hei);
        }
    }

    @Override
    public void onPlayControlAdjustImageScale() {
        if (video_texture != null) {
            video_texture.adjustImageScaling();
        }
    }

    @Override
    public void onPlayControlSetBgColor(int bgColor) {
        if (video_texture != null) {
            video_texture.setBackgroundColor(bgColor);
        }
    }

    @Override
    public void onPlayControlUpdateTexture() {
        if (video_texture != null) {
            // The update goes through the view's queueEvent. If it throws, it is retried once 500
            // ms later on the constructing thread's handler. A second failure is swallowed,
            // including the NullPointerException that occurs if dispose has nulled the field by
            // then.
            video_texture.queueEvent(new Runnable() {
                @Override
                public void run() {

                    if (video_texture != null) {
                        try {
                            video_texture.updateSurfaceTexture();
                        } catch (Exception e) {

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        video_texture.updateSurfaceTexture();

                                    }catch (Exception e1){

                                    }
                                }
                            }, 500);
                        }
                    }
                }
            });
        }
    }

    private void ________________Magic________________() {

    }

    /**
     * Fired by a click on the magic-size button set up in initMagicView.
     */
    public interface MagicOpListener {
        void magicSize();
    }

    /*****************************************filter**********************************************************************************/
    private int mBgColor = 0xFF000000;
    /**
     * The blur size and blur flag are pushed to the controller on every fit-state resize, and they
     * also change through setBlurSize, setBgColor and setBgColor2.
     */
    private int mBlurSize = 16;
    private boolean isUseBlurBg = true;
    private float[] imageRect = {0.0f, 0.0f, 1.0f, 1.0f};

    public enum BgState {
        BLUR, COLOR, NONE
    }

    /**********************************SpecialEffect********************************************************************/
    private void ________________SpecialEffect______________() {

    }

    /**
     * The manager itself is held by the controller; the getter below returns null when there is no
     * controller.
     */
    public void setSpecialEffectShowManager(SpecialEffectShowManager specialEffectShowManager) {

        if (mPlayController != null) {
            mPlayController.setSpecialEffectShowManager(specialEffectShowManager);
        }

    }

    public SpecialEffectShowManager getSpecialEffectShowManager() {
        if (mPlayController != null) {
            return mPlayController.getSpecialEffectShowManager();
        }
        return null;
    }


    private ImageView effectBack;

    /**
     * setEffectBackVisibility, setFilterBackVisibility and setMagicOpVisibility all act on this
     * same back button.
     */
    public void setEffectBackVisibility(int visibility) {
        if (effectBack != null) {
            effectBack.setVisibility(visibility);
        }
    }

    /**
     * Defaults isAutoAddToList to true.
     */
    public void addSpecialEffectFilter() {
        addSpecialEffectFilter(true);
    }

    public void addSpecialEffectFilter(boolean isAutoAddToList) {

        if (mPlayController != null) {
            mPlayController.addSpecialEffectFilter(isAutoAddToList);
        }
    }

    public void updateSpecialEffectFilter() {

        if (mPlayController != null) {
            mPlayController.updateSpecialEffectFilter();
        }
    }


    /*****************************************Audio*********************************************************************/

    public void setAudioPath(String path, int startCutTime, int endCutTime) {

        if (mPlayController != null) {
            mPlayController.setAudioPath(path, startCutTime, endCutTime);
        }
    }

    public void setAudioStartTime(int startCutTime) {

        if (mPlayController != null) {
            mPlayController.setAudioStartTime(startCutTime);
        }
    }

    public void setmAudioEndTime(int endCutTime) {
        if (mPlayController != null) {
            mPlayController.setmAudioEndTime(endCutTime);
        }

    }

    public String getmAudioPath() {
        if (mPlayController != null) {
            return mPlayController.getmAudioPath();
        }
        return null;
    }

    public int getmAudioStartTime() {
        if (mPlayController != null) {
            return mPlayController.getmAudioStartTime();
        }
        return 0;
    }

    /**
     * Returns -1 when there is no controller, unlike the start-time getter, which returns 0.
     */
    public int getmAudioEndTime() {
        if (mPlayController != null) {
            return mPlayController.getmAudioEndTime();
        }
        return -1;

    }

    public boolean isCycleAudio() {
        if (mPlayController != null) {
            return mPlayController.isCycleAudio();
        }
        return false;
    }

    public void setCycleAudio(boolean isCycle) {

        if (mPlayController != null) {
            mPlayController.setCycleAudio(isCycle);
        }
    }

    public void cancelAudio() {
        if (mPlayController != null) {
            mPlayController.cancelAudio();
        }

    }

    public float getAudioVolume() {
        if (mPlayController != null) {
            return mPlayController.getAudioVolume();
        }
        return 1;
    }

    public void setAudioVolume(float v) {
        if (mPlayController != null) {
            mPlayController.setAudioVolume(v);
        }
    }


    /**
     * The fit state as used in this class: 1 sizes from the single source video, 2 is a cropped
     * square, 4 is a square that fits inside, 5 and 6 are 1280x720, 3 is a custom ratio fitted
     * inside, and 7 is a custom ratio that crops. The initial value is 3.
     */
    private int mFitState = 3;

    /**
     * Does nothing when the surface is gone or the state is unchanged. Through this path states 3
     * and 7 do not use rateW/rateH: switchFitState gives both a 720x720 size, and 7 also keeps the
     * current scale type.
     */
    public void setFitState(int fitState) {
        if (video_texture == null) {
            return;
        }
        if (mFitState != fitState) {
            switchFitState(fitState);
        }
    }

    /**
     * Synchronized on this, like the other fit-state setters, so the size fields are not written
     * by two of them at once. A zero w or h returns early, which keeps the w/h division below
     * finite. Any state other than 7 is passed to setFitState(int), which ignores w and h.
     */
    public synchronized void setFillState(int fitState, int containerWidth, int w, int h) {
        if (w == 0 || h == 0 || video_texture == null) {
            return;
        }

        // Stores the custom ratio, pauses playback, and builds a base size the same way as state
        // 1: from a lone video with rotation and the 1280 cap, or 720x720 otherwise.
        if (fitState == 7) {
            mFitState = fitState;
            rateH = h;
            rateW = w;
            if (mPlayController != null) {
                mPlayController.pause();
                mPlayController.setBgColor(mBgColor);
                video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_CROP);
                int outputWidth = 720;
                int outputHeight = 720;
                VideoInfo info = mPlayController.getVideoInfo();
                if (info != null && info != null) {
                    SrcInputOperator operator = mPlayController.getInputOperator();
                    if (operator != null) {
                        if (operator.getCount() == 1) {
                            InputRes res = operator.getItem(0);
                            if (res != null) {
                                // video resource
                                if (res.resType == 0) {
                                    outputWidth = (int) info.getWidth();
                                    outputHeight = (int) info.getHeight();
                                    int angle = res.userRotation + (int) info.getAngle();
                                    if ((angle / 90) % 2 > 0) {
                                        outputWidth = (int) info.getHeight();
                                        outputHeight = (int) info.getWidth();
                                    }
                                    if (outputWidth > 1280 || outputHeight > 1280) {
                                        if (outputWidth > outputHeight) {
                                            int W = 1280;
                                            int H = (int) (1280 * outputHeight * 1.0f / outputWidth);
                                            outputWidth = W;
                                            outputHeight = H;
                                        } else {
                                            int H = 1280;
                                            int W = (int) (1280 * outputWidth * 1.0f / outputHeight);
                                            outputWidth = W;
                                            outputHeight = H;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Only the exact pair 16 and 9 forces a 1280x720 base. A pair such as 32 and 18,
                // with the same ratio, keeps the source-based base.
                if (w == 16 && h == 9) {
                    outputHeight = 720;
                    outputWidth = 1280;
                }

                video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_CROP);
                float wtoh = w * 1.0f / h;

                // Wide or square ratios keep the base width and derive the height; tall ratios
                // keep the base height. For example, a 720x720 base with w=2, h=1 gives 720x360,
                // and with w=3, h=4 gives 540x720.
                if (wtoh >= 1) {
                    mOutputWidth = outputWidth;
                    mOutputHeight = (int) (outputWidth / wtoh);
                } else {
                    mOutputHeight = outputHeight;
                    mOutputWidth = (int) (outputHeight * wtoh);

                }

                // The longer side of the preview equals the container width, with the same rule as
                // the other sizing paths.
                int textureWidth = 0;
                int textureHeight = 0;
                if (wtoh <= 1) {
                    textureHeight = mContainerWidth;
                    textureWidth = (int) (textureHeight * wtoh);
                } else {
                    textureWidth = mContainerWidth;
                    textureHeight = (int) (textureWidth / wtoh);
                }

                Log.i(TAG, "w: " + w + ",h: " + h + " ,ow: " + outputWidth + " ,oh: " + outputHeight + "  ,textureWidth: " + textureWidth + "  ,textureHeight: " + textureHeight);

                //Set video_texture params
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) video_texture.getLayoutParams();
                int lastW = (int) lp.width;
                int lastH = (int) lp.height;
                // Unlike switchFitState, this path resizes the surface without notifying
                // mListener.
                if (lastW != textureWidth || lastH != textureHeight) {
                    lp.width = textureWidth;
                    lp.height = textureHeight;
                    video_texture.setLayoutParams(lp);
                }

                //Set sticker params
                FrameLayout.LayoutParams stickerLayoutParams = (FrameLayout.LayoutParams) sfcView_faces
                        .getLayoutParams();

                // The old sticker-canvas size must be read before it is overwritten, because the
                // pan rescale below divides by it.
                int oldWidth = (int) stickerLayoutParams.width;
                int oldHeight = (int) stickerLayoutParams.height;

                if (oldWidth != textureWidth || oldHeight != textureHeight) {
                    stickerLayoutParams.width = textureWidth;
                    stickerLayoutParams.height = textureHeight;
                    stickerLayoutParams.gravity = Gravity.CENTER;
                    sfcView_faces.setLayoutParams(stickerLayoutParams);
                    // When the canvas size changes, each sticker's last pan is rescaled so the
                    // sticker keeps its relative position on the resized canvas.
                    List<BMStickerBMRenderable> stickerList = sfcView_faces.getStickers();
                    if (stickerList != null && stickerList.size() > 0) {
                        for (int index = 0; index < stickerList.size(); index++) {
                            BMStickerBMRenderable tempSticker = stickerList.get(index);
                            float[] mapValues = new float[16];
                            tempSticker.lastPanTransform().getValues(mapValues);
                            // Indices 2 and 5 of Matrix.getValues are the x and y translations.
                            // Only 9 values are filled, and scale or rotation in the old pan is
                            // not carried over.
                            float xPanTransfer = mapValues[2];
                            float yPanTransfer = mapValues[5];

                            // The new matrix holds only the change in translation, not the new
                            // absolute pan. For example, a pan x of 100 with a width going from
                            // 500 to 1000 gives 100/500*1000 - 100 = 100.
                            Matrix resultPan = new Matrix();
                            resultPan.postTranslate(xPanTransfer / oldWidth * textureWidth - xPanTransfer,
                                    yPanTransfer / oldHeight * textureHeight - yPanTransfer);
                            tempSticker.setLastPanTransform(resultPan);
                        }
                    }
                }
                // Container size, output size, fit state and blur settings are all handed over
                // first, and updateSrcInputState runs last, after every one of them is in place.
                mPlayController.setContainerSize(textureWidth, textureHeight);
                mPlayController.setOutpuSize(mOutputWidth, mOutputHeight);
                mPlayController.setFitState(mFitState);
                mPlayController.setBlurSize(mBlurSize, isUseBlurBg);
                if (video_texture != null) {
                    video_texture.setAutoCleanBeforeDraw(true);
                }
                mPlayController.updateSrcInputState();
            }

        } else {
            // Any state other than 7 goes through the simple path, where w and h are not stored.
            setFitState(fitState);
        }

    }

    /**
     * Same flow as setFillState but for state 3: the surface fits inside rather than cropping, and
     * there is no 16:9 override. Other states fall through to setFitState(int). setBlurSize
     * depends on this to rebuild state 3 from the stored ratio, and gets an early return while
     * rateW or rateH is still 0.
     */
    public synchronized void setFitState(int fitState, int containerWidth, int w, int h) {
        if (w == 0 || h == 0 || video_texture == null) {
            return;
        }
        if (fitState == 3) {
            mFitState = fitState;
            rateH = h;
            rateW = w;
            if (mPlayController != null) {
                mPlayController.pause();
                mPlayController.setBgColor(mBgColor);
                video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
                int outputWidth = 720;
                int outputHeight = 720;
                VideoInfo info = mPlayController.getVideoInfo();
                if (info != null && info != null) {
                    SrcInputOperator operator = mPlayController.getInputOperator();
                    if (operator != null) {
                        if (operator.getCount() == 1) {
                            InputRes res = operator.getItem(0);
                            if (res != null) {
                                // video resource
                                if (res.resType == 0) {
                                    outputWidth = (int) info.getWidth();
                                    outputHeight = (int) info.getHeight();
                                    int angle = res.userRotation + (int) info.getAngle();
                                    if ((angle / 90) % 2 > 0) {
                                        outputWidth = (int) info.getHeight();
                                        outputHeight = (int) info.getWidth();
                                    }
                                    if (outputWidth > 1280 || outputHeight > 1280) {
                                        if (outputWidth > outputHeight) {
                                            int W = 1280;
                                            int H = (int) (1280 * outputHeight * 1.0f / outputWidth);
                                            outputWidth = W;
                                            outputHeight = H;
                                        } else {
                                            int H = 1280;
                                            int W = (int) (1280 * outputWidth * 1.0f / outputHeight);
                                            outputWidth = W;
                                            outputHeight = H;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // For example, a 1280x720 source with w=1, h=1 gives wtoh 1, so the output is
                // 1280x1280. A 720x720 base with w=3, h=4 gives 540x720.
                float wtoh = w * 1.0f / h;

                if (wtoh >= 1) {
                    mOutputWidth = outputWidth;
                    mOutputHeight = (int) (outputWidth / wtoh);
                } else {
                    mOutputHeight = outputHeight;
                    mOutputWidth = (int) (outputHeight * wtoh);

                }

                int textureWidth = 0;
                int textureHeight = 0;
                if (wtoh <= 1) {
                    textureHeight = mContainerWidth;
                    textureWidth = (int) (textureHeight * wtoh);
                } else {
                    textureWidth = mContainerWidth;
                    textureHeight = (int) (textureWidth / wtoh);
                }

                //Set video_texture params
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) video_texture.getLayoutParams();
                int lastW = (int) lp.width;
                int lastH = (int) lp.height;
                if (lastW != textureWidth || lastH != textureHeight) {
                    lp.width = textureWidth;
                    lp.height = textureHeight;
                    video_texture.setLayoutParams(lp);
                }

                //Set sticker params
                FrameLayout.LayoutParams stickerLayoutParams = (FrameLayout.LayoutParams) sfcView_faces.getLayoutParams();

                int oldWidth = (int) stickerLayoutParams.width;
                int oldHeight = (int) stickerLayoutParams.height;

                // The same pan rescale as in setFillState, applied only when the sticker canvas
                // size actually changes.
                if (oldWidth != textureWidth || oldHeight != textureHeight) {
                    stickerLayoutParams.width = textureWidth;
                    stickerLayoutParams.height = textureHeight;
                    stickerLayoutParams.gravity = Gravity.CENTER;
                    sfcView_faces.setLayoutParams(stickerLayoutParams);
                    List<BMStickerBMRenderable> stickerList = sfcView_faces.getStickers();
                    if (stickerList != null && stickerList.size() > 0) {
                        for (int index = 0; index < stickerList.size(); index++) {
                            BMStickerBMRenderable tempSticker = stickerList.get(index);
                            float[] mapValues = new float[16];
                            tempSticker.lastPanTransform().getValues(mapValues);
                            float xPanTransfer = mapValues[2];
                            float yPanTransfer = mapValues[5];

                            Matrix resultPan = new Matrix();
                            resultPan.postTranslate(xPanTransfer / oldWidth * textureWidth - xPanTransfer,
                                    yPanTransfer / oldHeight * textureHeight - yPanTransfer);
                            tempSticker.setLastPanTransform(resultPan);
                        }
                    }
                }
                // updateSrcInputState again runs only after all four settings have reached the
                // controller.
                mPlayController.setContainerSize(textureWidth, textureHeight);
                mPlayController.setOutpuSize(mOutputWidth, mOutputHeight);
                mPlayController.setFitState(mFitState);
                mPlayController.setBlurSize(mBlurSize, isUseBlurBg);
                if (video_texture != null) {
                    video_texture.setAutoCleanBeforeDraw(true);
                }
                mPlayController.updateSrcInputState();
            }

        } else {
            setFitState(fitState);
        }

    }

    /**
     * Defaults the blur-background flag to true.
     */
    public void setBlurSize(int blurSize) {
        setBlurSize(blurSize, true);

    }

    /**
     * Stores both values, then re-runs the sizing for the current state so the controller receives
     * them. For state 3 the stored ratio is reused, and nothing reaches the controller while that
     * ratio is unset.
     */
    public void setBlurSize(int blurSize, final boolean isUseBlurBg) {
        mBlurSize = blurSize;
        this.isUseBlurBg = isUseBlurBg;
        if (mFitState != 3) {
            switchFitState(mFitState);
        } else {
            setFitState(3, mContainerWidth, rateW, rateH);
        }
    }

    public boolean isUseBlurBg() {
        return isUseBlurBg;
    }

    public int getBlurSize() {
        return mBlurSize;
    }

    public void setBgColor(int bgColor) {
        // Passes false as the blur flag, so setting a plain color this way also turns the blur
        // background off.
        setBgColor(bgColor, false);

    }

    public void setBgColor(final int bgColor, final boolean newUseBgBlur) {
        // Acts only when the color or the blur flag changes. Repeating the same pair does nothing,
        // not even a redraw request.
        if (bgColor != mBgColor || newUseBgBlur != isUseBlurBg) {
            mBgColor = bgColor;
            isUseBlurBg = newUseBgBlur;

            if (video_texture != null) {
                video_texture.setBackgroundColor(mBgColor);
            }
            if (mPlayController != null) {
                mPlayController.setBgColor(mBgColor, true);
            }
        }

    }

    /**
     * Applies all three values with no change check, and hands them to the controller in one call.
     */
    public void setBgColor2(final boolean newUseBgBlur, final int blurSize,
                            final int bgColor) {
        isUseBlurBg = newUseBgBlur;
        mBlurSize = blurSize;
        mBgColor = bgColor;
        if (video_texture != null) {
            video_texture.setBackgroundColor(mBgColor);
        }
        if (mPlayController != null) {
            mPlayController.setBgColor2(isUseBlurBg, mBlurSize, mBgColor);
        }
    }

    public int getBgColor() {
        return mBgColor;
    }

    public int getFitState() {
        return mFitState;
    }

    /**
     * Resizes for a state that needs no custom ratio: 1 from the source video, 5 and 6 at
     * 1280x720, every other state at 720x720. mFitState is written even when there is no
     * controller, in which case nothing else happens.
     */
    private synchronized void switchFitState(int fitState) {
        int lastFitState = mFitState;
        if (video_texture == null) {
            return;
        }
        mFitState = fitState;
        int outputWidth = 720;
        int outputHeight = 720;
        if (mPlayController != null) {
            mPlayController.pause();
            mPlayController.setBgColor(mBgColor);
            // State 1 uses the same source measurement as resetTextview: a single video input,
            // with the rotation swap and the 1280 cap.
            if (fitState == 1) {
                video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
                VideoInfo info = mPlayController.getVideoInfo();
                if (info != null && info != null) {
                    SrcInputOperator operator = mPlayController.getInputOperator();
                    if (operator != null) {
                        if (operator.getCount() == 1) {
                            InputRes res = operator.getItem(0);

                            if (res != null) {
                                // video resource
                                if (res.resType == 0) {
                                    outputWidth = (int) info.getWidth();
                                    outputHeight = (int) info.getHeight();
                                    int angle = res.userRotation + (int) info.getAngle();
                                    if ((angle / 90) % 2 > 0) {
                                        outputWidth = (int) info.getHeight();
                                        outputHeight = (int) info.getWidth();
                                    }
                                    if (outputWidth > 1280 || outputHeight > 1280) {
                                        if (outputWidth > outputHeight) {
                                            int W = 1280;
                                            int H = (int) (1280 * outputHeight * 1.0f / outputWidth);
                                            outputWidth = W;
                                            outputHeight = H;
                                        } else {
                                            int H = 1280;
                                            int W = (int) (1280 * outputWidth * 1.0f / outputHeight);
                                            outputWidth = W;
                                            outputHeight = H;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // States 1, 7 and any value outside 1..6 leave the scale type set by the code above,
            // or the current one if none was set.
            if (fitState == 2) {
                video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_CROP);
            } else if (fitState == 3) {
                video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
            } else if (fitState == 4) {
                video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
            } else if (fitState == 5) {
                // States 5 and 6 size identically here; they differ only in what PlayControl does
                // with the state value.
                video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
                outputWidth = 1280;
                outputHeight = 720;
            } else if (fitState == 6) {
                video_texture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
                outputWidth = 1280;
                outputHeight = 720;
            }

            // The output size is fixed here, before the view sizes are derived from it.
            mOutputWidth = outputWidth;
            mOutputHeight = outputHeight;
            float wtoh = outputWidth * 1.0f / outputHeight;
            int textureWidth = 0;
            int textureHeight = 0;
            // For example, state 5 with a container of 1080 gives a ratio of about 1.778, so the
            // width is 1080 and the height is 607.
            if (wtoh <= 1) {
                textureHeight = mContainerWidth;
                textureWidth = (int) (textureHeight * wtoh);
            } else {
                textureWidth = mContainerWidth;
                textureHeight = (int) (textureWidth / wtoh);
            }

            // Set texture params
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) video_texture.getLayoutParams();
            int lastW = (int) lp.width;
            int lastH = (int) lp.height;
            // mListener hears about the new surface size only when it differs from the previous
            // one.
            if (lastW != textureWidth || lastH != textureHeight) {
                lp.width = textureWidth;
                lp.height = textureHeight;
                video_texture.setLayoutParams(lp);
                if (mListener != null) {
                    mListener.onUpdateTexureViewLayoutParams(lp.width, lp.height);
                }
            }

            //Set sticker params
            FrameLayout.LayoutParams stickerLayoutParams = (FrameLayout.LayoutParams) sfcView_faces
                    .getLayoutParams();

            int oldWidth = (int) stickerLayoutParams.width;
            int oldHeight = (int) stickerLayoutParams.height;

            // Stickers keep their relative placement when the canvas changes size, through the
            // same pan rescale as the other two setters.
            if (oldWidth != textureWidth || oldHeight != textureHeight) {
                stickerLayoutParams.width = textureWidth;
                stickerLayoutParams.height = textureHeight;
                stickerLayoutParams.gravity = Gravity.CENTER;
                sfcView_faces.setLayoutParams(stickerLayoutParams);
                List<BMStickerBMRenderable> stickerList = sfcView_faces.getStickers();
                if (stickerList != null && stickerList.size() > 0) {
                    for (int index = 0; index < stickerList.size(); index++) {
                        BMStickerBMRenderable tempSticker = stickerList.get(index);
                        float[] mapValues = new float[16];
                        tempSticker.lastPanTransform().getValues(mapValues);
                        float xPanTransfer = mapValues[2];
                        float yPanTransfer = mapValues[5];

                        Matrix resultPan = new Matrix();
                        resultPan.postTranslate(xPanTransfer / oldWidth * textureWidth - xPanTransfer,
                                yPanTransfer / oldHeight * textureHeight - yPanTransfer);
                        tempSticker.setLastPanTransform(resultPan);
                    }
                }
            }
            mPlayController.setContainerSize(textureWidth, textureHeight);
            mPlayController.setOutpuSize(outputWidth, outputHeight);
            mPlayController.setFitState(mFitState);
            mPlayController.setBlurSize(mBlurSize, isUseBlurBg);
            if (video_texture != null) {
                video_texture.setAutoCleanBeforeDraw(true);
            }
            mPlayController.updateSrcInputState();
        }

    }

    /**************************************Sticker**********************************************************/

    private void _____________________fit_________________() {

    }

    private void _____________________Sticker_________________() {

    }

    /**
     * A public field shared with StickerControl; the fit-state setters resize it and
     * getGifStickers reads its size and stickers.
     */
    public GifStickerCanvasView sfcView_faces;
    /**
     * Written only through setStickerManager, which passes the same manager to StickerControl so
     * both see the same stickers.
     */
    VideoStickerManager stickerManager;
    StickerControl mStickerController = null;

    /**
     * StickerControl wraps the canvas, so the canvas must be looked up first.
     */
    private void initStickerView() {
        sfcView_faces = findViewById(R.id.sticker_view);
        mStickerController = new StickerControl(sfcView_faces);
    }

    public void setOnStickerChangedListener(
            StickerControl.OnStickerChangedListener onStickerChangedListener) {
        if (mStickerController != null) {
            mStickerController.setOnStickerChangedListener(onStickerChangedListener);
        }
    }

    /**
     * Falls back from the sticker canvas's layout width to the surface's, then to the container
     * width, whenever the value is negative (MATCH_PARENT or WRAP_CONTENT). A width of 0 counts as
     * valid, and -1 comes back when there is no sticker canvas and no surface.
     */
    public int getStickerContainerViewWidth() {
        int curWidth = -1;
        if (sfcView_faces != null) {
            curWidth = sfcView_faces.getLayoutParams().width;
        }
        if (curWidth < 0) {
            if (video_texture != null) {
                curWidth = video_texture.getLayoutParams().width;
                if (curWidth < 0) {
                    curWidth = mContainerWidth;
                }
            }
        }
        return curWidth;
    }

    /**
     * Uses the same fallback chain as the width. It ends at mContainerWidth as well, since the
     * container is described by a single length.
     */
    public int getStickerContainerViewHeight() {
        int curHeight = -1;
        if (sfcView_faces != null) {
            curHeight = sfcView_faces.getLayoutParams().height;
        }
        if (curHeight < 0) {
            if (video_texture != null) {
                curHeight = video_texture.getLayoutParams().height;
                if (curHeight < 0) {
                    curHeight = mContainerWidth;
                }
            }
        }
        return curHeight;
    }

    public void cleanStickerBitmap() {
        if (mStickerController != null) {
            mStickerController.cleanStickerBitmap();
        }
    }

    public void addStickerBitmap(Bitmap addStickerBitmap) {
        if (mStickerController != null) {
            mStickerController.addStickerBitmap(addStickerBitmap);
        }
    }

    /**
     * Posted so the sticker canvas is updated on the handler's thread; the time is passed through
     * unchanged.
     */
    private void showGifSticker(final int ms) {
        mHandler.post(new Runnable() {
            public void run() {
                sfcView_faces.setTime(ms);
            }
        });
    }

    /**
     * The sticker is sized against the current sticker-container dimensions; null comes back when
     * there is no sticker controller.
     */
    public BMSticker addGifSticker(int type, String path) {
        int C_W = getStickerContainerViewWidth();
        int C_H = getStickerContainerViewHeight();
        if (mStickerController != null) {
            return mStickerController.addGifSticker(getContext(), type, path, C_W, C_H);
        }
        return null;
    }

    /**
     * Returns -1 when there is no controller or the bitmap is null or recycled; otherwise it
     * returns whatever StickerControl reports.
     */
    public int addSticker(Bitmap origin) {
        int C_W = getStickerContainerViewWidth();
        int C_H = getStickerContainerViewHeight();
        if (mStickerController != null && origin != null && !origin.isRecycled()) {
            return mStickerController.addSticker(origin, C_W, C_H);
        }

        return -1;
    }

    public void setCurSelSticker(BMSticker sticker) {
        if (mStickerController != null) {
            mStickerController.setCurSelSticker(sticker);
        }
    }

    public void curSelectSticker(int id) {
        if (mStickerController != null) {
            mStickerController.curSelectSticker(id);
        }
    }

    public void unSelectAllSticker() {
        if (mStickerController != null) {
            mStickerController.unSelectAllSticker();
        }
    }

    /**
     * The manager is kept here, where showSticker and getGifStickers use it, and in StickerControl
     * as well; setting it anywhere else would leave the two out of step.
     */
    public void setStickerManager(VideoStickerManager manager) {
        stickerManager = manager;
        if (mStickerController != null) {
            mStickerController.setStickerManager(manager);
        }
    }

    public VideoStickerManager getStickerManager() {
        return stickerManager;
    }

    public int getStickerCount() {
        if (mStickerController != null) {
            return mStickerController.getStickerCount();
        }
        return 0;
    }

    public List<BMSingleStickerRes> saveStickerToSD(Context context, String bgPath, String outDir,
                                                    int logoXpercent, int logoYpercent,
                                                    int logoWidthPercent, BMSaveDoneListener saveDoneListener) {
        if (sfcView_faces != null) {
            return sfcView_faces.saveStickerToSD(context, bgPath, outDir, logoXpercent,
                    logoYpercent, logoWidthPercent, saveDoneListener);
        }
        return null;

    }

    /**
     * Uses the controller's current play position.
     */
    private void showSticker() {
        if (mPlayController != null) {
            showSticker(mPlayController.getCurPlayMs());
        }

    }

    /**
     * Posts only when the manager holds at least one sticker. The controller receives both the
     * time and the timeline total.
     */
    private void showSticker(final int ms) {
        if (stickerManager != null) {
            int count = stickerManager.getCount();
            if (count > 0) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mStickerController != null) {
                            if (mPlayController != null) {
                                mStickerController.showSticker(ms, mPlayController.getTotalTimeMs());
                            }
                        }
                    }
                });
            }
        }
    }

    public BMStickerCanvasView getSfcView_faces() {
        return sfcView_faces;
    }

    public void addStickerStateCallSpreader(BMStickerStateCallback callSpreader) {
        if (mStickerController != null) {
            mStickerController.addStickerStateCallSpreader(callSpreader);
        }
    }

    public void clearStickerStateCallSpreader() {
        if (mStickerController != null) {
            mStickerController.clearStickerStateCallSpreader();
        }
    }

    /**************************************barCommon**********************************************************/

    private void _____________barCommon____________() {

    }

    /**
     * The back button calls barCommonCallback.back if a callback is set, and does nothing
     * otherwise.
     */
    private void initBarCommon() {
        effectBack = findViewById(R.id.btn_magic_back);
        effectBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barCommonCallback != null) {
                    barCommonCallback.back();
                }

            }
        });
    }

    /**
     * Public and also set through setBarCommonCallback; it is read at click time, so replacing it
     * later takes effect immediately.
     */
    public BarCommonCallback barCommonCallback;

    public void setBarCommonCallback(BarCommonCallback callback) {
        barCommonCallback = callback;
    }

    /**************************************functionFilter**********************************************************/

    private void _____________________functionFilter______() {

    }

    public void addFunctionFilter(GPUFilterProxy functionFilter) {
        if (mPlayController != null) {
            mPlayController.addFunctionFilter(functionFilter);
        }
    }

    public void setFilterBackVisibility(int visibility) {
        if (effectBack != null) {
            effectBack.setVisibility(visibility);
        }
    }


    public void pushFunctionFilter() {
        if (mPlayController != null) {
            mPlayController.pushFunctionFilter();
        }
    }


    /****************************magicFinger**********************************************/
    private ImageView magicSize;

    /**
     * The magic-size button reads magicOpListener when clicked, so a listener set after init is
     * still used.
     */
    private void initMagicView() {
        magicSize = findViewById(R.id.btn_magic_size);
        magicSize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (magicOpListener != null) {
                    magicOpListener.magicSize();
                }
            }
        });
    }

    public MagicOpListener magicOpListener;

    /**
     * The first value goes to the back button and the second to the magic-size button.
     */
    public void setMagicOpVisibility(int back, int size) {
        if (effectBack != null) {
            effectBack.setVisibility(back);
        }

        if (magicSize != null) {
            magicSize.setVisibility(size);
        }
    }


    /**
     * The listener is attached to the current surface only; a surface rebuilt by resetTextview
     * starts without it.
     */
    public void setOnFingerClickListener(GPUVideoView.OnFingerClickListener listener) {
        if (video_texture != null) {
            video_texture.setOnFingerClickListener(listener);
        }
    }


    public void setMagicFingerManager(ParticleTrackFilterManager manger) {
        if (mPlayController != null) {
            mPlayController.setMagicFingerManger(manger);
        }
    }

    public ParticleTrackFilterManager getMagicFingerManager() {
        if (mPlayController != null) {
            return mPlayController.getMagicFingerManager();
        }
        return null;
    }

    public void addMagicFingerFilter(ParticleTrack magic) {
        if (mPlayController != null) {
            mPlayController.addMagicFingerFilter(magic);
        }
    }

    /**
     * Delegates to the controller's updateMagicFilter.
     */
    public void forceUpdateMagicFilter() {
        if (mPlayController != null) {
            mPlayController.updateMagicFilter();
        }
    }


    public void pushMagicCache() {
        if (mPlayController != null) {
            mPlayController.pushMagicCache();
        }
    }

    public void popMagicCache() {
        if (mPlayController != null) {
            mPlayController.popMagicCache();
        }
    }


    public void clearMagic() {
        if (mPlayController != null) {
            mPlayController.clearMagic();
        }

    }

    /**
     * Clears only the controller's magic-finger cache; clearMagic above is the call that clears
     * the magic content.
     */
    public void clearCache() {
        if (mPlayController != null) {
            mPlayController.clearMagicCache();
        }
    }

    /**
     * Applies to the current surface only, like the finger-click listener.
     */
    public void canMagic(boolean canMagic) {
        if (video_texture != null) {
            video_texture.canMagic(canMagic);
        }
    }

    public void setMagicOpListener(MagicOpListener magicOpListener) {
        this.magicOpListener = magicOpListener;

    }
}
