package org.cynefen.slideshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynefen.slideshow.save.VideoGif;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilterGroup;
import org.cynefen.slideshow.filter.effect.SpecialEffectShowManager;
import org.cynefen.slideshow.save.VideoImage;
import org.cynefen.slideshow.save.VideoParam;
import org.cynefen.slideshow.theme.ThemeRes;
import org.cynefen.slideshow.utils.VideoImageRes;

/**
 * Plays the slideshow of a source list frame by frame. In save mode startSave() walks the whole
 * timeline at VideoParam.FPS on the calling thread: the theme's intro, each image for its show, last
 * and transition times (the last image without its transition), then the theme's outro. For each
 * frame it hands the current image and the filter group to the listener, asks it to render and
 * reports the frame index.
 */
public class PlayFlow {

    public interface PlayFlowListener {
        void setGpuBitmapWithoutRender(Bitmap bmp);

        void setFilterWithoutRecycle(GPUImageFilter filter);

        void onTimeUpdate(int timeMs);

        void onPlayFinish();

        void requestRender();

        void onCurPlayUpdate(int index);

        void curProcessedFrameIndex(int index);

        void onAudioRefreshView(int endStartTime, int endEndTime, int relativeDelay, int startTime,
                                String time, float clipSize, float selectedPercent);

        void showSticker(float curSeconds);

        void showProcessDialog();

        void hideProcessDialog();
    }

    private Context mContext;
    private GPUImageFilterGroup mFilterGroup;
    private boolean isSaveMode = false;
    private List<VideoImageRes> mSrcList = new ArrayList<>();
    private PlayFlowListener mListener;
    private ThemeRes mTheme;
    private SpecialEffectShowManager mSpecialEffectShowManager;
    private ArrayList<VideoImage> mStickerList;
    private ArrayList<VideoGif> mGifList;
    private volatile boolean isStop = false;
    private Bitmap mCurBitmap;

    public PlayFlow(Context context, GPUImageFilterGroup filterGroup) {
        mContext = context;
        mFilterGroup = filterGroup;
    }

    public void setIsSaveMode(boolean saveMode) {
        isSaveMode = saveMode;
    }

    public void setSrcList(List<VideoImageRes> srcList) {
        mSrcList = srcList == null ? new ArrayList<VideoImageRes>() : srcList;
    }

    public void setPlayFlowListener(PlayFlowListener listener) {
        mListener = listener;
    }

    public void setTheme(ThemeRes theme) {
        mTheme = theme;
    }

    public void setSpecialEffectShowManager(SpecialEffectShowManager manager) {
        mSpecialEffectShowManager = manager;
    }

    public void setStickerList(ArrayList<VideoImage> stickerList) {
        mStickerList = stickerList;
    }

    public void setGifList(ArrayList<VideoGif> gifList) {
        mGifList = gifList;
    }

    /**
     * Blocks until every frame has been handed to the listener, or release() stops it.
     */
    public void startSave() {
        if (!isSaveMode || mListener == null || mSrcList.isEmpty()) {
            return;
        }
        isStop = false;
        int intro = mTheme == null ? 0 : mTheme.startShowTime + mTheme.startTransTime;
        int outro = mTheme == null ? 0 : mTheme.endShowTime + mTheme.endTransTime;
        // end time of each image on the timeline
        int[] ends = new int[mSrcList.size()];
        int t = intro;
        for (int i = 0; i < mSrcList.size(); i++) {
            VideoImageRes res = mSrcList.get(i);
            t += res.getShowTimes() + res.getLastTime() + (i < mSrcList.size() - 1 ? res.getTransTime() : 0);
            ends[i] = t;
        }
        int totalMs = t + outro;
        int totalFrames = VideoParam.FPS * totalMs / 1000;

        if (mFilterGroup != null) {
            mListener.setFilterWithoutRecycle(mFilterGroup);
        }
        int curIndex = -1;
        for (int frame = 0; frame < totalFrames && !isStop; frame++) {
            int timeMs = frame * 1000 / VideoParam.FPS;
            int index = 0;
            while (index < ends.length - 1 && timeMs >= ends[index]) {
                index++;
            }
            if (index != curIndex) {
                curIndex = index;
                Bitmap bmp = loadBitmap(mSrcList.get(index));
                if (bmp != null) {
                    Bitmap old = mCurBitmap;
                    mCurBitmap = bmp;
                    mListener.setGpuBitmapWithoutRender(bmp);
                    if (old != null && old != bmp) {
                        old.recycle();
                    }
                }
                mListener.onCurPlayUpdate(index);
            }
            mListener.onTimeUpdate(timeMs);
            mListener.showSticker(timeMs / 1000f);
            mListener.requestRender();
            mListener.curProcessedFrameIndex(frame);
        }
        if (!isStop) {
            mListener.onPlayFinish();
        }
    }

    /** The image scaled so that its longer side is at most the video's side. */
    private Bitmap loadBitmap(VideoImageRes res) {
        String path = res.getImagePath();
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int side = Math.max(opts.outWidth, opts.outHeight);
        int max = Math.max(VideoParam.VIDEO_WIDTH, VideoParam.VIDEO_HEIGHT);
        opts.inSampleSize = 1;
        while (side / (opts.inSampleSize * 2) >= max) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    public void release() {
        isStop = true;
        if (mCurBitmap != null && !mCurBitmap.isRecycled()) {
            mCurBitmap.recycle();
        }
        mCurBitmap = null;
        mListener = null;
    }
}
