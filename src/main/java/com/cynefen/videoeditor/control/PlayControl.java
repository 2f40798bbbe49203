/*
 * Keeps the shared play state: the timeline position mCurPlayMs, the loaded clip
 * mCurPlayIndex/mCurPlayRes, and isPlaying. The tick, seeks, play and playRes all go through
 * showAt. showAt calls switchRes when the clip changes, then brings the transition, timed filters,
 * music and listener up to the position. The video and music MediaPlayers prepare asynchronously,
 * and their prepared flags guard every seek, start and pause. The filter group is rebuilt whenever
 * its members change. In save mode nothing ticks: the caller sets setCurProcIndex, calls a
 * prepare*Filter method for each clip or transition, and calls setFilterProc for each frame.
 */
package com.cynefen.videoeditor.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.utils.ResRequest;
import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilterGroup;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.funcfilter.GPUFilterProxy;
import org.cynefen.lib.filter.gpu.magicfinger.MagicFingerFilter;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrackFilterManager;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageGrayToColorFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageMirror2Filter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageReverseFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageTransparentFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageZoomFilter;
import org.cynefen.lib.filter.gpu.newfilter.particle.GPUFilterProxyGroup;
import org.cynefen.lib.filter.gpu.video.GPUImageVideoGroup;
import org.cynefen.lib.filter.gpu.video.GPUVideoRenderer;
import org.cynefen.mediautils.utils.VideoInfo;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.cynefen.slideshow.filter.effect.SpecialEffectShowManager;
import org.cynefen.slideshow.trans.TransRes;

/**
 * Plays the clip list of a SrcInputOperator for VideoImageShowView, and prepares each frame's
 * filter group for VideoUtils3 in save mode.
 * <p>
 * Playback is time driven: a tick on the main looper advances the play position by the elapsed
 * uptime. Photos are shown as bitmaps for their show time; a video clip plays through a
 * MediaPlayer onto the renderer's surface texture. The last transTime of a clip that has a
 * transition cross-fades into the next clip. Every frame brings the timed filters (function
 * filters, special effects, magic finger) to the play position.
 * <p>
 * The filter group is: the base filter (or the transition filter), the special effect filters,
 * the function filter group, then the magic finger filters.
 */
public class PlayControl implements GPUVideoRenderer.OnSurfaceTextureFrameAvailableListener {
    private static final String TAG = "PlayControl";
    /**
     * Interval of the play tick, about 30 frames a second.
     */
    private static final int FRAME_MS = 33;

    /**
     * The view side of playback. Every call here is null-checked, because mListener is null before
     * it is set and again after dispose.
     */
    public interface PlayControlListener {
        void onPlayControlPlay(boolean isPlay);

        void onPlayControlResetVideoView(boolean shouldReset);

        void onPlayControlSetTextureRotation(int rotation, boolean isFlipH, boolean isFlipV);

        void onPlayControlSetImageWithOutRender(Bitmap bitmap);

        void onPlayControlSetFilterNotRecycle(GPUImageFilter filter);

        void onPlayControlAutoCleanBeforeDraw();

        void onPlayControlRequestRender();

        void onPlayControlUpdatePlayMs(int curMs);

        void onPlayControlUpdatePlayIndex(int index);

        void onPlayControlToastMsg(String msg);

        void onPlayControlAudioRefreshView(int mode, int time, int totalTime, int offset, String fileName, float mScaleX, float mScaleY);

        void onPlayControlSwitchImagePlayer(boolean isPlayImageMode);

        void onPlayControlUpdateStickerView(int curMs);

        boolean onPlayControlSurfaceViewIsPlayImageMode();

        void onPlayControlUpdateFitState(int fitState);

        void onPlayControlAdjustGpuInputSize(int wid, int hei);

        void onPlayControlAdjustImageScale();

        void onPlayControlSetBgColor(int bgColor);
    }

    /**
     * Called on each new video frame, before the render request goes out.
     */
    public interface PlayControlUpdateTextureListener {
        void onPlayControlUpdateTexture();
    }

    private final Context mContext;
    /**
     * Fixed at construction. In save mode setInputOperator doesn't seek, updateSrcInputState
     * doesn't re-show, and rebuildFilterGroup keeps the group (in economize mode) instead of
     * handing it to the view.
     */
    private final boolean isSaveMode;
    /**
     * Runs the play tick and delivers loaded clip pictures.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PlayControlListener mListener;
    private PlayControlUpdateTextureListener mUpdateTextureListener;

    private SrcInputOperator mOperator;
    /**
     * Position on the timeline in ms. The clip, the video seek, the music position and the timed
     * filters are all derived from it.
     */
    private int mCurPlayMs = 0;
    /**
     * -1 means no clip is loaded, so the next showAt calls switchRes. Several methods set -1 to
     * force a reload.
     */
    private int mCurPlayIndex = -1;
    /**
     * Compared with the item at mCurPlayIndex, so an item replaced at the same index is still
     * reloaded.
     */
    private InputRes mCurPlayRes;
    /**
     * Clip index used by the save-mode prepare methods.
     */
    private int mCurProcIndex = 0;
    private boolean isPlaying = false;
    /**
     * Uptime of the last tick, used to measure how far playback advanced.
     */
    private long mLastTickUptime = 0;
    private VideoInfo mVideoInfo;

    // output and background
    private int mContainerWidth = 720;
    private int mContainerHeight = 720;
    private int mOutputWidth = 720;
    private int mOutputHeight = 720;
    private int mFitState = 3;
    private int mBgColor = 0xFF000000;
    private int mBlurSize = 16;
    private boolean isUseBlurBg = true;

    // video
    private MediaPlayer mVideoPlayer;
    /**
     * Lets startVideo reuse the player, seeking instead of reopening, when the next clip has the
     * same file.
     */
    private String mVideoPlayerPath;
    /**
     * MediaPlayer seek, start and pause are only valid after prepare. This flag guards every such
     * call until onPrepared sets it.
     */
    private boolean isVideoPrepared = false;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Wraps the renderer's SurfaceTexture. Each new video player is pointed at it.
     */
    private Surface mSurface;
    private float mVideoVolume = 1.0f;

    // audio
    private MediaPlayer mAudioPlayer;
    private boolean isAudioPrepared = false;
    private String mAudioPath;
    private int mAudioStartTime = 0;
    /**
     * -1 means "to the end of the file" until prepare replaces it with the duration.
     */
    private int mAudioEndTime = -1;
    private boolean isCycleAudio = true;
    private float mAudioVolume = 1.0f;

    // filters
    private GPUImageFilter mBaseFilter;
    private GPUImageTransparentFilter mTransFilter;
    private boolean isInTrans = false;
    private GPUImageFilterGroup mFilterGroup;
    /**
     * The same instance survives every rebuild, so added function filters persist across group
     * changes.
     */
    private GPUFilterProxyGroup mFunctionFilterGroup = new GPUFilterProxyGroup();
    private SpecialEffectShowManager mSpecialEffectShowManager;
    private ParticleTrackFilterManager mMagicFingerManager;
    /**
     * Filters of the current strokes, in the order they were added. They are appended last to the
     * group.
     */
    private final List<MagicFingerFilter> mMagicFilters = new ArrayList<>();
    /**
     * Tracks taken off by pushMagicCache, newest last, so popMagicCache can put them back.
     */
    private final List<ParticleTrack> mMagicCache = new ArrayList<>();

    public PlayControl(Context context) {
        this(context, false);
    }

    public PlayControl(Context context, boolean isSaveMode) {
        mContext = context;
        this.isSaveMode = isSaveMode;
        // A plain pass-through filter; it heads the group whenever no transition runs.
        mBaseFilter = new GPUImageFilter();
    }

    public void setPlayControlListener(PlayControlListener listener) {
        mListener = listener;
    }

    public void setPlayControlUpdateTextureListener(PlayControlUpdateTextureListener listener) {
        mUpdateTextureListener = listener;
    }

    /**
     * Builds the first filter group and hands it to the view.
     */
    public void initFilter() {
        rebuildFilterGroup();
    }

    private void _____________Input_____________() {
    }

    /**
     * Pauses first, so the tick and the players stop before the operator is swapped. In preview it
     * loads the first clip's video info and shows position 0.
     */
    public void setInputOperator(SrcInputOperator inputOperator) {
        pause();
        mOperator = inputOperator;
        mCurPlayIndex = -1;
        mCurPlayMs = 0;
        if (mOperator != null) {
            mOperator.setOutputSize(mOutputWidth, mOutputHeight);
            mOperator.getTotalTimeMs();
            if (!isSaveMode) {
                updateCurrentVideoInfo(mOperator.getItem(0));
                seekTo(0);
            }
        }
    }

    public SrcInputOperator getInputOperator() {
        return mOperator;
    }

    public int getTotalTimeMs() {
        return mOperator != null ? mOperator.getTotalTimeMs() : 0;
    }

    public int getCurPlayMs() {
        return mCurPlayMs;
    }

    public int getCurPlayIndex() {
        return mCurPlayIndex;
    }

    /**
     * Only a video clip (resType 0) with a path gets a VideoInfo; a photo clears it.
     */
    public void updateCurrentVideoInfo(InputRes curInput) {
        if (curInput != null && curInput.resType == 0 && curInput.filePath != null) {
            mVideoInfo = VideoInfo.getInstaVideoInfo(curInput.filePath);
        } else {
            mVideoInfo = null;
        }
    }

    public VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    /**
     * Runs the operator's queued list changes, then shows the clip at the (clamped) position again.
     */
    public void runOperator() {
        // Pauses, applies the list changes, forces a reload with index -1, and clamps the position
        // to the new length. Example: at 8000 with a total that dropped to 6000, it re-shows 6000.
        if (mOperator == null) {
            return;
        }
        pause();
        mOperator.runOperator();
        mCurPlayIndex = -1;
        int total = getTotalTimeMs();
        if (mCurPlayMs > total) {
            mCurPlayMs = total;
        }
        // With a single clip, the video info is refreshed from it.
        if (mOperator.getCount() == 1) {
            updateCurrentVideoInfo(mOperator.getItem(0));
        }
        seekTo(mCurPlayMs);
    }

    /**
     * Start of the clip at index on the timeline: the summed lengths of the clips before it.
     */
    private int resStartMs(int index) {
        // Example: clips of 3000, 2000 and 4000 ms give resStartMs(2) = 5000. Null items count as
        // 0, and an index past the list stops at its end.
        int start = 0;
        for (int i = 0; i < index && mOperator != null && i < mOperator.getCount(); i++) {
            InputRes res = mOperator.getItem(i);
            if (res != null) {
                start += res.totalShowMs;
            }
        }
        return start;
    }

    /**
     * Index of the clip shown at timeMs; the end of the timeline belongs to the last clip.
     */
    private int indexAt(int timeMs) {
        // A time for which the operator returns no clip maps to the first clip when negative and
        // to the last otherwise. So the end of the timeline still shows the last clip.
        if (mOperator == null || mOperator.getCount() == 0) {
            return -1;
        }
        int index = mOperator.getItemIndexByMs(timeMs);
        if (index < 0) {
            index = timeMs < 0 ? 0 : mOperator.getCount() - 1;
        }
        return index;
    }

    private void _____________Play_____________() {
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Does nothing when already playing, when the list is empty or when the length is zero. At the
     * end of the timeline it starts again from 0.
     */
    public void play() {
        if (mOperator == null || mOperator.getCount() == 0 || isPlaying) {
            return;
        }
        int total = getTotalTimeMs();
        if (total <= 0) {
            return;
        }
        if (mCurPlayMs >= total) {
            mCurPlayMs = 0;
        }
        isPlaying = true;
        showAt(mCurPlayMs, true);
        // The music is positioned at the timeline position before it starts.
        startAudio();
        // The baseline for the first tick, so it measures from this moment.
        mLastTickUptime = SystemClock.uptimeMillis();
        // Removing any pending tick first keeps a single tick chain running.
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, FRAME_MS);
        if (mListener != null) {
            mListener.onPlayControlPlay(true);
        }
    }

    /**
     * Stops the tick, video and music but keeps mCurPlayMs. The listener hears false only when
     * playback had actually been running.
     */
    public void pause() {
        mHandler.removeCallbacks(mTick);
        boolean wasPlaying = isPlaying;
        isPlaying = false;
        pauseVideo();
        pauseAudio();
        if (wasPlaying && mListener != null) {
            mListener.onPlayControlPlay(false);
        }
    }

    public void playFromStart() {
        pause();
        seekTo(0);
        play();
    }

    /**
     * Plays from the start of the given clip.
     */
    public void playRes(InputRes res) {
        if (mOperator == null || !mOperator.contains(res)) {
            return;
        }
        pause();
        mOperator.getTotalTimeMs();
        seekTo(resStartMs(mOperator.getItemIndex(res)));
        play();
    }

    /**
     * Plays from where the given clip's transition into the next one begins.
     */
    public void playTrans(InputRes res) {
        if (mOperator == null || !mOperator.contains(res)) {
            return;
        }
        pause();
        mOperator.getTotalTimeMs();
        int index = mOperator.getItemIndex(res);
        // Example: a clip starting at 5000 that lasts 4000 with a 1000 transition seeks to 8000.
        seekTo(resStartMs(index) + res.totalShowMs - res.getTransTime());
        play();
    }

    /**
     * Advances by the measured uptime rather than FRAME_MS, so a late tick doesn't slow playback.
     * Example: last tick at 1000, now 1040, position 2000 gives 2040.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            int elapsed = (int) (now - mLastTickUptime);
            mLastTickUptime = now;
            int total = getTotalTimeMs();
            int next = mCurPlayMs + elapsed;
            // Reaching the end shows the frame at total, then pauses; the next play restarts from
            // 0.
            if (next >= total) {
                showAt(total, false);
                pause();
                return;
            }
            showAt(next, false);
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public void seekTo(int curMs) {
        seek(curMs, false);
    }

    /**
     * Like seekTo, but on Android 8.0 and later the video seeks to the closest frame instead of a
     * plain seekTo.
     */
    public void seekToExact(int curMs) {
        seek(curMs, true);
    }

    /**
     * position is a fraction of the timeline: 0.5 of 9000 seeks to 4500.
     */
    public void seekToPositionScale(float position) {
        seekTo((int) (getTotalTimeMs() * position));
    }

    /**
     * Drops the clip state that seeks keep, so the next seek loads its clip afresh.
     */
    public void resetSeekList() {
        mCurPlayIndex = -1;
    }

    /**
     * Clamps the time to 0..total, shows it, then moves the video and the music there.
     */
    private void seek(int curMs, boolean isExact) {
        if (mOperator == null || mOperator.getCount() == 0) {
            return;
        }
        int total = getTotalTimeMs();
        if (curMs < 0) {
            curMs = 0;
        }
        if (curMs > total) {
            curMs = total;
        }
        int index = indexAt(curMs);
        // Taken before showAt, which updates mCurPlayIndex. When the clip changes, switchRes has
        // already positioned the video, so the extra seek is only for staying inside the same
        // video clip.
        boolean sameClip = index == mCurPlayIndex;
        showAt(curMs, true);
        InputRes res = mOperator.getItem(index);
        if (sameClip && res != null && res.resType == 0) {
            seekVideo(res, curMs - resStartMs(index), isExact);
        }
        seekAudio();
    }

    /**
     * Moves the play position to timeMs: switches clips when needed, runs the transition, brings
     * the timed filters to that time and tells the listeners.
     */
    private void showAt(int timeMs, boolean isSeek) {
        mCurPlayMs = timeMs;
        int index = indexAt(timeMs);
        if (index < 0) {
            return;
        }
        // Reloads when the index moved or the item at that index was replaced.
        if (index != mCurPlayIndex || mOperator.getItem(index) != mCurPlayRes) {
            switchRes(index, timeMs - resStartMs(index));
        } else if (isPlaying) {
            InputRes res = mOperator.getItem(index);
            if (res != null && res.resType == 0 && mVideoPlayer != null && isVideoPrepared && !mVideoPlayer.isPlaying()) {
                mVideoPlayer.start();
            }
        }
        updateTrans(index, timeMs);
        updateTimedFilters(timeMs);
        // The music's range check runs only while playing; seeks position the music through
        // seekAudio instead.
        if (isPlaying) {
            updateAudio(timeMs);
        }
        if (mListener != null) {
            mListener.onPlayControlUpdatePlayMs(timeMs);
            mListener.onPlayControlUpdateStickerView(timeMs);
            mListener.onPlayControlRequestRender();
        }
    }

    /**
     * offsetMs is the position inside the clip, where its video starts playing.
     */
    private void switchRes(int index, int offsetMs) {
        mCurPlayIndex = index;
        final InputRes res = mOperator.getItem(index);
        mCurPlayRes = res;
        if (res == null) {
            return;
        }
        if (mListener != null) {
            mListener.onPlayControlUpdatePlayIndex(index);
            mListener.onPlayControlAutoCleanBeforeDraw();
            mListener.onPlayControlSetBgColor(res.bgColor);
        }
        if (res.resType == 0) {
            if (mListener != null) {
                mListener.onPlayControlSwitchImagePlayer(false);
                // The texture rotation is the file's own rotation plus the user's.
                mListener.onPlayControlSetTextureRotation(res.videoRotation + res.userRotation,
                        res.isFlipHorizontal, res.isFlipVertical);
                mListener.onPlayControlAdjustGpuInputSize(res.videoWidth, res.videoHeight);
                mListener.onPlayControlAdjustImageScale();
            }
            startVideo(res, offsetMs);
        } else {
            // A photo clip releases the video player before loading its picture.
            releaseMediaPlayer();
            loadImage(res);
        }
    }

    private void loadImage(final InputRes res) {
        // The loaded bitmap is passed through the main-looper handler before it is shown.
        mOperator.loadImage(mContext, res, new ResRequest.ResLoaderListener() {
            @Override
            public void onImageLoader(final Bitmap bmp, InputRes img, String fileName) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a clip switched away from while loading is not shown
                        if (mOperator == null || mOperator.getItem(mCurPlayIndex) != res) {
                            return;
                        }
                        showImage(bmp);
                    }
                });
            }
        }, true);
    }

    /**
     * A null or recycled bitmap still triggers a render request, with the previous image left in
     * place.
     */
    private void showImage(Bitmap bmp) {
        if (mListener == null) {
            return;
        }
        if (bmp != null && !bmp.isRecycled()) {
            mListener.onPlayControlSetImageWithOutRender(bmp);
            mListener.onPlayControlAdjustGpuInputSize(bmp.getWidth(), bmp.getHeight());
            mListener.onPlayControlAdjustImageScale();
        }
        mListener.onPlayControlRequestRender();
    }

    private void _____________Trans_____________() {
    }

    /**
     * A transition needs a TransRes other than "none" and a positive transition time.
     */
    private static boolean hasTrans(InputRes res) {
        if (res == null) {
            return false;
        }
        TransRes transRes = res.getTransRes();
        return transRes != null && transRes.getTransNameResId() != R.string.trans_none && res.getTransTime() > 0;
    }

    /**
     * In the last transTime of a clip that has a next clip, the next clip's picture fades in over
     * it; elsewhere the plain base filter draws.
     */
    private void updateTrans(int index, int timeMs) {
        // Example: a clip starting at 5000 that lasts 4000 with a 1000 transition has transStart
        // 8000; at 8250 percent is 0.25. The last clip never transitions.
        InputRes res = mOperator.getItem(index);
        boolean inTrans = false;
        float percent = 0;
        if (index < mOperator.getCount() - 1 && hasTrans(res)) {
            int transStart = resStartMs(index) + res.totalShowMs - res.getTransTime();
            if (timeMs >= transStart) {
                inTrans = true;
                percent = (timeMs - transStart) * 1.0f / res.getTransTime();
            }
        }
        // The group is rebuilt only when entering or leaving a transition. Each entry makes a new
        // transparent filter with the next clip's picture, loaded synchronously.
        if (inTrans != isInTrans) {
            isInTrans = inTrans;
            if (inTrans) {
                Bitmap next = mOperator.getResImageSync(mContext, mOperator.getItem(index + 1));
                mTransFilter = new GPUImageTransparentFilter();
                // If the next picture can't load, the filter has no bitmap to fade in.
                if (next != null) {
                    mTransFilter.setBitmap(next);
                }
            }
            rebuildFilterGroup();
        }
        if (inTrans && mTransFilter != null) {
            mTransFilter.setTransPercent(Math.min(1f, Math.max(0f, percent)));
        }
    }

    private void _____________Video_____________() {
    }

    /**
     * A clip from the same file reuses the player with an exact seek. Otherwise the old player is
     * released and the view is reset before a new one prepares.
     */
    private void startVideo(final InputRes res, final int offsetMs) {
        updateCurrentVideoInfo(res);
        if (mVideoPlayer != null && TextUtils.equals(mVideoPlayerPath, res.filePath)) {
            seekVideo(res, offsetMs, true);
            if (isPlaying && isVideoPrepared) {
                mVideoPlayer.start();
            }
            return;
        }
        releaseMediaPlayer();
        if (mListener != null) {
            mListener.onPlayControlResetVideoView(true);
        }
        try {
            mVideoPlayer = new MediaPlayer();
            mVideoPlayerPath = res.filePath;
            isVideoPrepared = false;
            mVideoPlayer.setDataSource(res.filePath);
            if (mSurface != null) {
                mVideoPlayer.setSurface(mSurface);
            }
            // Example: a clip volume of 0.8 under a global video volume of 0.5 plays at 0.4.
            float volume = res.videoVolume * mVideoVolume;
            mVideoPlayer.setVolume(volume, volume);
            mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A player replaced while it was preparing is ignored.
                    if (mp != mVideoPlayer) {
                        return;
                    }
                    isVideoPrepared = true;
                    int index = mOperator != null ? mOperator.getItemIndex(res) : -1;
                    // Seeks to where the timeline is now, which may have moved during prepare.
                    // offsetMs is used if the clip has left the list.
                    seekVideo(res, index >= 0 ? mCurPlayMs - resStartMs(index) : offsetMs, true);
                    if (isPlaying) {
                        mp.start();
                    }
                }
            });
            mVideoPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "video " + res.filePath + ": " + e);
            releaseMediaPlayer();
            if (mListener != null) {
                mListener.onPlayControlToastMsg(mContext.getString(R.string.play_control_video_error));
            }
        }
    }

    /**
     * The file position is the clip's cut start plus the offset. Example: cut start 2000 and
     * offset 1500 give 3500; negative offsets count as 0.
     */
    private void seekVideo(InputRes res, int offsetMs, boolean isExact) {
        if (mVideoPlayer == null || !isVideoPrepared) {
            return;
        }
        int position = (int) res.cutStartTimeMs + Math.max(0, offsetMs);
        try {
            if (isExact && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVideoPlayer.seekTo(position, MediaPlayer.SEEK_CLOSEST);
            } else {
                mVideoPlayer.seekTo(position);
            }
        } catch (Exception e) {
            Log.e(TAG, "seek: " + e);
        }
    }

    private void pauseVideo() {
        if (mVideoPlayer != null && isVideoPrepared) {
            try {
                if (mVideoPlayer.isPlaying()) {
                    mVideoPlayer.pause();
                }
            } catch (Exception e) {
                Log.e(TAG, "pause: " + e);
            }
        }
    }

    public float getVideoVolume() {
        return mVideoVolume;
    }

    /**
     * Both volumes are percentages: 100 is full volume.
     */
    public void setVolumeValue(int effectVolume, int musicVolume) {
        // Example: 50 and 80 give a video volume of 0.5 and a music volume of 0.8. The playing
        // video's volume is updated at once.
        mVideoVolume = effectVolume / 100f;
        setAudioVolume(musicVolume / 100f);
        InputRes res = mOperator != null ? mOperator.getItem(mCurPlayIndex) : null;
        if (mVideoPlayer != null && res != null) {
            float volume = res.videoVolume * mVideoVolume;
            mVideoPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Clears the path and the prepared flag even when no player exists, so the next startVideo
     * always opens afresh.
     */
    public void releaseMediaPlayer() {
        if (mVideoPlayer != null) {
            try {
                mVideoPlayer.release();
            } catch (Exception e) {
                Log.e(TAG, "release: " + e);
            }
            mVideoPlayer = null;
        }
        mVideoPlayerPath = null;
        isVideoPrepared = false;
    }

    /**
     * Releases the previous Surface and wraps the new texture. The current player is switched to
     * it, and later players get it in startVideo.
     */
    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surface) {
        mSurfaceTexture = surface;
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(surface);
        if (mVideoPlayer != null) {
            mVideoPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureFrameAvailable() {
        if (mUpdateTextureListener != null) {
            mUpdateTextureListener.onPlayControlUpdateTexture();
        }
        if (mListener != null) {
            mListener.onPlayControlRequestRender();
        }
    }

    /**
     * removeCallbacksAndMessages also drops pending picture posts, so none arrives after the
     * listener is cleared.
     */
    public void dispose() {
        pause();
        mHandler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
        releaseAudio();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mSurfaceTexture = null;
        mListener = null;
        mUpdateTextureListener = null;
    }

    private void _____________Audio_____________() {
    }

    /**
     * Sets the music: the part from startCutTime to endCutTime (-1: to its end) plays from the
     * start of the timeline, cycling when isCycleAudio.
     */
    public void setAudioPath(String path, int startCutTime, int endCutTime) {
        // Releases the old music first. A null path clears it without telling the listener.
        releaseAudio();
        mAudioPath = path;
        mAudioStartTime = startCutTime;
        mAudioEndTime = endCutTime;
        if (path == null) {
            return;
        }
        try {
            mAudioPlayer = new MediaPlayer();
            isAudioPrepared = false;
            mAudioPlayer.setDataSource(path);
            mAudioPlayer.setVolume(mAudioVolume, mAudioVolume);
            mAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != mAudioPlayer) {
                        return;
                    }
                    isAudioPrepared = true;
                    if (mAudioEndTime < 0) {
                        // An end of -1 becomes the file's duration once it is known.
                        mAudioEndTime = mp.getDuration();
                    }
                    seekAudio();
                    if (isPlaying) {
                        startAudio();
                    }
                }
            });
            mAudioPlayer.prepareAsync();
        } catch (Exception e) {
            // On failure the path and times are kept but there is no player, so playback runs
            // without music.
            Log.e(TAG, "audio " + path + ": " + e);
            if (mAudioPlayer != null) {
                mAudioPlayer.release();
                mAudioPlayer = null;
            }
        }
        if (mListener != null) {
            // Sent right away, so the end time may still be -1 before prepare finishes.
            mListener.onPlayControlAudioRefreshView(1, mAudioStartTime, mAudioEndTime, 0,
                    new File(path).getName(), mAudioVolume, mVideoVolume);
        }
    }

    /**
     * Moves the playing music to match the new range start.
     */
    public void setAudioStartTime(int startCutTime) {
        mAudioStartTime = startCutTime;
        seekAudio();
    }

    public void setmAudioEndTime(int endCutTime) {
        mAudioEndTime = endCutTime;
    }

    public String getmAudioPath() {
        return mAudioPath;
    }

    public int getmAudioStartTime() {
        return mAudioStartTime;
    }

    public int getmAudioEndTime() {
        return mAudioEndTime;
    }

    public boolean isCycleAudio() {
        return isCycleAudio;
    }

    public void setCycleAudio(boolean isCycle) {
        isCycleAudio = isCycle;
    }

    public void cancelAudio() {
        releaseAudio();
        mAudioPath = null;
        mAudioStartTime = 0;
        mAudioEndTime = -1;
        if (mListener != null) {
            mListener.onPlayControlAudioRefreshView(0, 0, 0, 0, null, mAudioVolume, mVideoVolume);
        }
    }

    public float getAudioVolume() {
        return mAudioVolume;
    }

    public void setAudioVolume(float v) {
        mAudioVolume = v;
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(v, v);
        }
    }

    /**
     * Position in the music file for the timeline position, or -1 past a non-cycling music's end.
     */
    private int audioPositionAt(int timeMs) {
        // Example: range 10000 to 40000 is 30000 long, so timeline 65000 maps to 15000 when
        // cycling and to -1 otherwise. A length of 0 or less, as with an end still at -1, gives
        // -1.
        int length = mAudioEndTime - mAudioStartTime;
        if (length <= 0) {
            return -1;
        }
        if (timeMs >= length) {
            if (!isCycleAudio) {
                return -1;
            }
            timeMs = timeMs % length;
        }
        return mAudioStartTime + timeMs;
    }

    private void seekAudio() {
        if (mAudioPlayer == null || !isAudioPrepared) {
            return;
        }
        int position = audioPositionAt(mCurPlayMs);
        if (position >= 0) {
            mAudioPlayer.seekTo(position);
        }
    }

    private void startAudio() {
        if (mAudioPlayer == null || !isAudioPrepared) {
            return;
        }
        int position = audioPositionAt(mCurPlayMs);
        if (position >= 0) {
            mAudioPlayer.seekTo(position);
            mAudioPlayer.start();
        }
    }

    /**
     * Keeps the music within its range while playing: stops it past a non-cycling end and jumps
     * back to the range start when a cycle wraps.
     */
    private void updateAudio(int timeMs) {
        // Past a non-cycling end the music pauses. When the player drifts outside start..end, it
        // is moved to the position the timeline asks for.
        if (mAudioPlayer == null || !isAudioPrepared) {
            return;
        }
        int position = audioPositionAt(timeMs);
        if (position < 0) {
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
            }
        } else if (mAudioPlayer.getCurrentPosition() >= mAudioEndTime || mAudioPlayer.getCurrentPosition() < mAudioStartTime) {
            mAudioPlayer.seekTo(position);
        }
    }

    private void pauseAudio() {
        if (mAudioPlayer != null && isAudioPrepared && mAudioPlayer.isPlaying()) {
            mAudioPlayer.pause();
        }
    }

    private void releaseAudio() {
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        isAudioPrepared = false;
    }

    /**
     * Fills the music part of the save parameters.
     */
    public void getAudioInfo(VideoConvertParam param) {
        // The music starts at timeline 0 (audioPlayAtMs) and cycles as 1 or 0, matching the
        // preview.
        if (param == null) {
            return;
        }
        param.audioPath = mAudioPath;
        param.audioStartMs = mAudioStartTime;
        param.audioEndMs = mAudioEndTime;
        param.audioVolume = mAudioVolume;
        param.audioCycle = isCycleAudio ? 1 : 0;
        param.audioPlayAtMs = 0;
        param.audioTotalMSecs = mAudioEndTime - mAudioStartTime;
    }

    private void _____________Size_Background_____________() {
    }

    public void setContainerSize(int width, int height) {
        mContainerWidth = width;
        mContainerHeight = height;
    }

    /**
     * The operator gets the new size too, for the pictures it prepares.
     */
    public void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        if (mOperator != null) {
            mOperator.setOutputSize(width, height);
        }
    }

    public void setOutpuSize(int width, int height) {
        setOutputSize(width, height);
    }

    /**
     * Only stored and shown in the view; clips receive it in updateSrcInputState.
     */
    public void setFitState(int fitState) {
        mFitState = fitState;
        if (mListener != null) {
            mListener.onPlayControlUpdateFitState(fitState);
        }
    }

    /**
     * Only stored; it takes effect at the next updateSrcInputState.
     */
    public void setBlurSize(int blurSize, boolean isUseBlurBg) {
        mBlurSize = blurSize;
        this.isUseBlurBg = isUseBlurBg;
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
        if (mListener != null) {
            mListener.onPlayControlSetBgColor(bgColor);
        }
    }

    /**
     * With update, the colour (and no blur) goes to every clip and the picture is rebuilt.
     */
    public void setBgColor(int bgColor, boolean update) {
        setBgColor(bgColor);
        if (update) {
            isUseBlurBg = false;
            updateSrcInputState();
        }
    }

    public void setBgColor2(boolean useBlurBg, int blurSize, int bgColor) {
        isUseBlurBg = useBlurBg;
        mBlurSize = blurSize;
        setBgColor(bgColor);
        updateSrcInputState();
    }

    /**
     * Gives every clip the current fit state and background, drops their cached pictures and
     * shows the current position again.
     */
    public void updateSrcInputState() {
        // Every clip takes the shared fit state and background, and the operator drops its cached
        // pictures.
        if (mOperator == null) {
            return;
        }
        for (int i = 0; i < mOperator.getCount(); i++) {
            InputRes res = mOperator.getItem(i);
            if (res != null) {
                res.mFitState = mFitState;
                res.isBlurBg = isUseBlurBg;
                res.blurSize = mBlurSize;
                res.bgColor = mBgColor;
            }
        }
        mOperator.setOutputSize(mOutputWidth, mOutputHeight);
        mOperator.removeCacheFitAndFilter();
        // In preview, index -1 forces the current clip to reload with the new background.
        if (!isSaveMode) {
            mCurPlayIndex = -1;
            seekTo(mCurPlayMs);
        }
    }

    private void _____________Filter_____________() {
    }

    /**
     * The group that draws a frame: the base (or transition) filter, the effects, the function
     * filters and the magic filters. In preview it goes to the view.
     */
    private void rebuildFilterGroup() {
        // Builds a new group object each time; the function group inside it is the same instance
        // throughout.
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(isInTrans && mTransFilter != null ? mTransFilter : mBaseFilter);
        if (mSpecialEffectShowManager != null) {
            for (int i = 0; i < mSpecialEffectShowManager.getCount(); i++) {
                SpecialEffectRes res = mSpecialEffectShowManager.get(i);
                if (res != null && res.getFilter() != null) {
                    filters.add(res.getFilter());
                }
            }
        }
        filters.add(mFunctionFilterGroup);
        filters.addAll(mMagicFilters);
        mFilterGroup = new GPUImageVideoGroup(filters);
        if (isSaveMode) {
            // Save mode sets economize mode on the group; the view does not get it.
            mFilterGroup.setUseEconomizeMode(true);
        }
        if (!isSaveMode && mListener != null) {
            mListener.onPlayControlSetFilterNotRecycle(mFilterGroup);
            mListener.onPlayControlRequestRender();
        }
    }

    public GPUImageFilterGroup getFilterGroup() {
        return mFilterGroup;
    }

    private void updateTimedFilters(int timeMs) {
        updateFunctionFilter(timeMs);
        updateSpecialEffectFilter(timeMs);
        updateMagicFingerFilter(timeMs);
    }

    // function filters

    public void addFunctionFilter(GPUFilterProxy filter) {
        // Brought to the current time at once, so it shows correctly before the next tick.
        mFunctionFilterGroup.addProxyFilter(filter);
        filter.setCurrentTime(mCurPlayMs);
        if (mListener != null) {
            mListener.onPlayControlRequestRender();
        }
    }

    /**
     * Undo: drops the newest function filter.
     */
    public void pushFunctionFilter() {
        mFunctionFilterGroup.removeTopFilter();
        if (mListener != null) {
            mListener.onPlayControlRequestRender();
        }
    }

    public void updateFunctionFilter(int curTimeMs) {
        mFunctionFilterGroup.setCurrentTime(curTimeMs);
    }

    /**
     * Rebuilds the saved timed filters for the save.
     */
    public void addFunctionFilterInSaveMode(List<FunctionFilterHelper> helpers) {
        if (helpers == null) {
            return;
        }
        for (FunctionFilterHelper helper : helpers) {
            GPUFilterProxy proxy;
            // Type 2 builds the filter from the helper's effect settings; other types build it by
            // filter type. Each keeps its saved start and end time.
            if (helper.getResType() == 2) {
                proxy = new GPUFilterProxy(GPUFilterProxy.createEffectFilter(mContext, helper));
            } else {
                proxy = new GPUFilterProxy(mContext, helper.getFilterType());
            }
            proxy.setStartTime(helper.getStartTime());
            proxy.setEndTime(helper.getEndTime());
            mFunctionFilterGroup.addProxyFilter(proxy);
        }
    }

    // special effects

    public void setSpecialEffectShowManager(SpecialEffectShowManager manager) {
        mSpecialEffectShowManager = manager;
        addSpecialEffectFilter(false);
    }

    public SpecialEffectShowManager getSpecialEffectShowManager() {
        return mSpecialEffectShowManager;
    }

    /**
     * Gives each effect of the manager its filter and rebuilds the group. With isAutoAddToList
     * the effects are brought to the play position at once.
     */
    public void addSpecialEffectFilter(boolean isAutoAddToList) {
        if (mSpecialEffectShowManager != null) {
            for (int i = 0; i < mSpecialEffectShowManager.getCount(); i++) {
                SpecialEffectRes res = mSpecialEffectShowManager.get(i);
                if (res != null && res.getFilter() == null) {
                    // Only effects without a filter get one, so existing filters keep their state.
                    res.setFilter(createEffectFilter(res, isSaveMode));
                }
            }
        }
        rebuildFilterGroup();
        if (isAutoAddToList) {
            updateSpecialEffectFilter(mCurPlayMs);
        }
    }

    /**
     * The filter named by an effect, set up from its reserve1 (the slideshow save's PlayFlow uses it too).
     */
    public static GPUImageFilter createEffectFilter(SpecialEffectRes res, boolean isSaveMode) {
        // reserve1 sets each filter's mode. Zoom, gray-to-color and reverse also get the save
        // mode. An unknown name gives a pass-through filter.
        String name = res.getFilterClassName();
        int mode = res.getReserve1();
        if ("GPUImageZoomFilter".equals(name)) {
            GPUImageZoomFilter filter = new GPUImageZoomFilter();
            filter.setZoomType(mode);
            filter.setSaveMode(isSaveMode);
            return filter;
        } else if ("GPUImageGrayToColorFilter".equals(name)) {
            GPUImageGrayToColorFilter filter = new GPUImageGrayToColorFilter();
            filter.setProcType(mode);
            filter.setSaveMode(isSaveMode);
            return filter;
        } else if ("GPUImageReverseFilter".equals(name)) {
            GPUImageReverseFilter filter = new GPUImageReverseFilter();
            filter.setReverseType(mode);
            filter.setSaveMode(isSaveMode);
            return filter;
        } else if ("GPUImageMirror2Filter".equals(name)) {
            return new GPUImageMirror2Filter(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                    GPUImageMirror2Filter.SHADER_FRAG_GETPIC, mode);
        } else if ("GPUImageMirrorFilter".equals(name)) {
            return new org.cynefen.lib.filter.gpu.newfilter.GPUImageMirrorFilter(mode);
        }
        return new GPUImageFilter();
    }

    public void updateSpecialEffectFilter() {
        updateSpecialEffectFilter(mCurPlayMs);
    }

    /**
     * An effect is used inside its window on the timeline; its positions are fractions of the
     * total time.
     */
    public void updateSpecialEffectFilter(int curTimeMs) {
        if (mSpecialEffectShowManager == null) {
            return;
        }
        int total = getTotalTimeMs();
        for (int i = 0; i < mSpecialEffectShowManager.getCount(); i++) {
            SpecialEffectRes res = mSpecialEffectShowManager.get(i);
            if (res == null || res.getFilter() == null) {
                continue;
            }
            // Example: positions 0.2 to 0.5 of a 10000 timeline make the effect active from 2000
            // to 5000, both ends included.
            int start = (int) (res.getStartShowPosition() * total);
            int end = (int) (res.getEndShowPosition() * total);
            res.getFilter().isUsedThisFilter(start <= curTimeMs && curTimeMs <= end);
        }
    }

    // magic finger

    public void setMagicFingerManger(ParticleTrackFilterManager manager) {
        mMagicFingerManager = manager;
    }

    public ParticleTrackFilterManager getMagicFingerManager() {
        return mMagicFingerManager;
    }

    /**
     * The shared manager is used when none was set. A track with no filter leaves the group
     * unchanged, but the existing strokes still move to the current time.
     */
    public void addMagicFingerFilter(ParticleTrack track) {
        if (mMagicFingerManager == null) {
            mMagicFingerManager = ParticleTrackFilterManager.getInstance();
        }
        MagicFingerFilter filter = mMagicFingerManager.addParticleTrack(mContext, track);
        if (filter != null) {
            mMagicFilters.add(filter);
            rebuildFilterGroup();
        }
        updateMagicFingerFilter(mCurPlayMs);
    }

    public void updateMagicFilter() {
        rebuildFilterGroup();
    }

    /**
     * Undo: takes the newest stroke off (kept in the cache for popMagicCache).
     */
    public void pushMagicCache() {
        if (mMagicFingerManager == null) {
            return;
        }
        // The newest track is cached before removal, so popMagicCache can add it again through
        // addMagicFingerFilter.
        ArrayList<ParticleTrack> tracks = mMagicFingerManager.getParticleTracks();
        if (tracks.size() > 0) {
            mMagicCache.add(tracks.get(tracks.size() - 1));
        }
        MagicFingerFilter filter = mMagicFingerManager.removeParticleTrack();
        if (filter != null) {
            mMagicFilters.remove(filter);
        }
        rebuildFilterGroup();
    }

    /**
     * Redo: puts back the stroke the last pushMagicCache took off.
     */
    public void popMagicCache() {
        if (mMagicCache.size() > 0) {
            addMagicFingerFilter(mMagicCache.remove(mMagicCache.size() - 1));
        }
    }

    public void clearMagic() {
        if (mMagicFingerManager != null) {
            // Removes tracks until the manager is empty; the redo cache is cleared too.
            while (mMagicFingerManager.getSize() > 0) {
                mMagicFingerManager.removeParticleTrack();
            }
        }
        mMagicFilters.clear();
        mMagicCache.clear();
        rebuildFilterGroup();
    }

    public void clearMagicCache() {
        mMagicCache.clear();
    }

    /**
     * Rebuilds the magic filters from the saved strokes for the save.
     */
    public void updateMagicFingerManger(ArrayList<ParticleTrack> tracks) {
        // Clears the shared manager and rebuilds the filters from the saved tracks. The group
        // picks them up at its next rebuild, such as in a prepare method or updateMagicFilter.
        mMagicFingerManager = ParticleTrackFilterManager.getInstance();
        while (mMagicFingerManager.getSize() > 0) {
            mMagicFingerManager.removeParticleTrack();
        }
        mMagicFilters.clear();
        if (tracks != null) {
            for (ParticleTrack track : tracks) {
                MagicFingerFilter filter = mMagicFingerManager.addParticleTrack(mContext, track);
                if (filter != null) {
                    mMagicFilters.add(filter);
                }
            }
        }
    }

    public void updateMagicFingerFilter(int curTimeMs) {
        for (MagicFingerFilter filter : mMagicFilters) {
            filter.setCurrentTime(curTimeMs);
        }
    }

    private void _____________Save_____________() {
    }

    public void setCurPlayMs(int curPlayMs) {
        mCurPlayMs = curPlayMs;
    }

    /**
     * Sets both indexes, so getCurPlayIndex reports the clip being saved.
     */
    public void setCurProcIndex(int index) {
        mCurProcIndex = index;
        mCurPlayIndex = index;
    }

    /**
     * Gives the view the clip's own background and fit state.
     */
    private void applyClipState(InputRes res) {
        if (mListener == null || res == null) {
            return;
        }
        mListener.onPlayControlSetBgColor(res.bgColor);
        mListener.onPlayControlUpdateFitState(res.mFitState);
    }

    /**
     * Save mode, video clip: the renderer reads the decoder's surface with the clip's rotation.
     */
    public void prepareVideoFilter(InputRes res) {
        // Leaves any transition, so the base filter heads the group for this clip.
        isInTrans = false;
        if (mListener != null && res != null) {
            mListener.onPlayControlSwitchImagePlayer(false);
            mListener.onPlayControlSetTextureRotation(res.videoRotation + res.userRotation,
                    res.isFlipHorizontal, res.isFlipVertical);
            mListener.onPlayControlAdjustGpuInputSize(res.videoWidth, res.videoHeight);
            mListener.onPlayControlAdjustImageScale();
        }
        applyClipState(res);
        rebuildFilterGroup();
    }

    /**
     * Save mode, photo clip: its picture becomes the renderer's image. False when it can't load.
     */
    public boolean prepareNormalFilter() {
        isInTrans = false;
        InputRes res = mOperator != null ? mOperator.getItem(mCurProcIndex) : null;
        if (res == null) {
            return false;
        }
        // Loads the clip's picture synchronously; the renderer then takes it as its image.
        Bitmap bmp = mOperator.getResImageSync(mContext, res);
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        if (mListener != null) {
            mListener.onPlayControlSetImageWithOutRender(bmp);
            mListener.onPlayControlAdjustGpuInputSize(bmp.getWidth(), bmp.getHeight());
            mListener.onPlayControlAdjustImageScale();
        }
        applyClipState(res);
        rebuildFilterGroup();
        return true;
    }

    /**
     * Save mode, transition out of the current clip: its last picture fades into the next clip's
     * first. False when there is no next clip or its picture can't load.
     */
    public boolean prepareTransFilter() {
        if (mOperator == null) {
            return false;
        }
        InputRes res = mOperator.getItem(mCurProcIndex);
        InputRes next = mOperator.getItem(mCurProcIndex + 1);
        if (res == null || next == null) {
            return false;
        }
        Bitmap nextBmp = mOperator.getResImageSync(mContext, next);
        if (nextBmp == null || nextBmp.isRecycled()) {
            return false;
        }
        // A photo clip's picture is set again as the renderer's image; a video clip keeps feeding
        // from the decoder.
        if (res.resType != 0) {
            Bitmap bmp = mOperator.getResImageSync(mContext, res);
            if (bmp != null && mListener != null) {
                mListener.onPlayControlSetImageWithOutRender(bmp);
                mListener.onPlayControlAdjustGpuInputSize(bmp.getWidth(), bmp.getHeight());
                mListener.onPlayControlAdjustImageScale();
            }
        }
        mTransFilter = new GPUImageTransparentFilter();
        mTransFilter.setBitmap(nextBmp);
        // The fade starts at 0, and setFilterProc moves it on for each frame.
        mTransFilter.setTransPercent(0);
        isInTrans = true;
        rebuildFilterGroup();
        return true;
    }

    /**
     * Save mode: proc is the progress of the current clip or transition (0..1), curTimeMs the
     * position on the timeline.
     */
    public void setFilterProc(float proc, int curTimeMs) {
        // The function and magic filters follow curTimeMs; proc is used only while a transition
        // runs.
        mCurPlayMs = curTimeMs;
        if (isInTrans && mTransFilter != null) {
            mTransFilter.setTransPercent(proc);
        }
        updateFunctionFilter(curTimeMs);
        updateMagicFingerFilter(curTimeMs);
    }
}
