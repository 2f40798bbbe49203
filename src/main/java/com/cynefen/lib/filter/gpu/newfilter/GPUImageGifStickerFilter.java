/*
 * Overlays animated GIF stickers on the frames this filter draws. setGifStickerList swaps the
 * sticker list under a lock on mTracks and queues the replaced tracks in mReleased. Their GL
 * texture, decoder and bitmap are freed at the start of the next draw, or in destroy, so the GL
 * calls happen in the drawing code. setCurrentTimeMs sets the time that the next draw uses. Each
 * track opens its decoder on first use and uploads a new texture only when the GIF frame due at
 * that time changes.
 */
package com.cynefen.lib.filter.gpu.newfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.cynefen.slideshow.save.VideoGif;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.newfilter.GPUImageStickerAddFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

/**
 * Draws the frame, then each GIF sticker whose time span (i_startMSec..i_endMSec) holds the
 * current time, showing the GIF frame due at the time since the sticker's start (the GIF loops).
 * A sticker's place is its coord quad (clip-space corners bottom-left, bottom-right, top-left,
 * top-right) when set, else its overlay rectangle in output pixels.
 */
public class GPUImageGifStickerFilter extends GPUImageStickerAddFilter {
    private final Context mContext;
    private final List<GifTrack> mTracks = new ArrayList<>();
    /**
     * Tracks replaced by setGifStickerList that still own a texture, decoder or bitmap. Both lists
     * are guarded by the lock on mTracks.
     */
    private final List<GifTrack> mReleased = new ArrayList<>();
    private long mCurrentTimeMs;

    /**
     * Decode state of one sticker. frameIndex -1 and NO_TEXTURE mean nothing has been uploaded
     * yet. failed stops any retry once the decoder could not open.
     */
    private static class GifTrack {
        final VideoGif gif;
        GifDecoder decoder;
        Bitmap frame;
        int frameIndex = -1;
        int texture = OpenGlUtils.NO_TEXTURE;
        boolean failed;

        GifTrack(VideoGif gif) {
            this.gif = gif;
        }
    }

    public GPUImageGifStickerFilter(Context context) {
        super();
        mContext = context;
    }

    /**
     * A null list, and null entries or entries without imageFileName, leave no track for them. A
     * null list removes every sticker.
     */
    public void setGifStickerList(List<VideoGif> gifs) {
        synchronized (mTracks) {
            // Old tracks are only queued here; draw or destroy releases them.
            mReleased.addAll(mTracks);
            mTracks.clear();
            if (gifs != null) {
                for (VideoGif gif : gifs) {
                    if (gif != null && gif.imageFileName != null) {
                        mTracks.add(new GifTrack(gif));
                    }
                }
            }
        }
    }

    public void setCurrentTimeMs(long timeMs) {
        mCurrentTimeMs = timeMs;
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.draw(textureId, cubeBuffer, textureBuffer);
        // Stickers are drawn only after the filter is initialized, once the inherited draw has
        // run.
        if (!mIsInitialized) {
            return;
        }
        // Read once, so every sticker in this frame uses the same time.
        long now = mCurrentTimeMs;
        synchronized (mTracks) {
            for (GifTrack old : mReleased) {
                releaseTrack(old);
            }
            mReleased.clear();
            for (GifTrack track : mTracks) {
                VideoGif gif = track.gif;
                // A negative i_endMSec means the sticker has no end. Example: with start 1000 and
                // end -1, now 500 is skipped and now 9000 is drawn.
                if (now < gif.i_startMSec || (gif.i_endMSec >= 0 && now > gif.i_endMSec)) {
                    continue;
                }
                // Elapsed time is counted from the start clamped at 0. Example: start -200 and now
                // 300 give elapsed 300. A track whose decoder failed or won't open is skipped.
                if (!updateFrame(track, (long) (now - Math.max(gif.i_startMSec, 0)))) {
                    continue;
                }
                drawOverlay(track.texture, quadOf(gif));
            }
        }
    }

    /**
     * Returns the track to its initial state apart from failed, so using it again would reopen the
     * decoder.
     */
    private void releaseTrack(GifTrack track) {
        if (track.texture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{track.texture}, 0);
            track.texture = OpenGlUtils.NO_TEXTURE;
        }
        if (track.decoder != null) {
            track.decoder.recycle();
            track.decoder = null;
        }
        if (track.frame != null) {
            track.frame.recycle();
            track.frame = null;
        }
        track.frameIndex = -1;
    }

    /**
     * A coord array with any non-zero entry is used as the clip-space quad. An all-zero array
     * falls back to the overlay rectangle in pixels.
     */
    private float[] quadOf(VideoGif gif) {
        for (float c : gif.coord) {
            if (c != 0f) {
                return gif.coord;
            }
        }
        return pixelQuad(gif.i_overlayX, gif.i_overlayY, gif.i_width, gif.i_height);
    }

    /** Decodes the GIF frame due elapsedMs after the start into the track's texture. */
    private boolean updateFrame(GifTrack track, long elapsedMs) {
        // A track that failed once is skipped on every later frame without retrying.
        if (track.failed) {
            return false;
        }
        if (track.decoder == null) {
            try {
                // fileType 0 is a GIF in the app's assets, any other a file (as GifSticker reads them)
                track.decoder = new GifDecoder(track.gif.fileType == 0
                        ? new InputSource.AssetSource(mContext.getAssets(), track.gif.imageFileName)
                        : new InputSource.FileSource(track.gif.imageFileName));
            } catch (IOException e) {
                e.printStackTrace();
                track.failed = true;
                return false;
            }
            // One bitmap the size of the GIF, reused for every frame that seekToFrame decodes.
            track.frame = Bitmap.createBitmap(track.decoder.getWidth(), track.decoder.getHeight(), Bitmap.Config.ARGB_8888);
        }
        GifDecoder decoder = track.decoder;
        int frames = decoder.getNumberOfFrames();
        // total is the length of one loop, summed from the per-frame durations.
        int total = 0;
        for (int i = 0; i < frames; i++) {
            total += decoder.getFrameDuration(i);
        }
        int index = 0;
        // With total 0, index stays 0 and the first frame is shown.
        if (total > 0) {
            // Example: durations 100, 100 and 200 give total 400. Elapsed 950 gives t 150, which
            // passes frame 0 (t becomes 50) and stops at index 1.
            long t = elapsedMs % total;
            // The index is capped at the last frame, so any remaining time lands on it.
            while (index < frames - 1 && t >= decoder.getFrameDuration(index)) {
                t -= decoder.getFrameDuration(index);
                index++;
            }
        }
        // Decoding and uploading happen only when the due frame changes or no texture exists yet.
        // A still GIF is uploaded once.
        if (index != track.frameIndex || track.texture == OpenGlUtils.NO_TEXTURE) {
            decoder.seekToFrame(index, track.frame);
            if (track.texture != OpenGlUtils.NO_TEXTURE) {
                // The previous frame's texture is deleted before loadTexture creates a new one.
                GLES20.glDeleteTextures(1, new int[]{track.texture}, 0);
            }
            track.texture = OpenGlUtils.loadTexture(track.frame, OpenGlUtils.NO_TEXTURE, false);
            track.frameIndex = index;
        }
        return true;
    }

    @Override
    public void destroy() {
        // Releases both the queued tracks and the current ones. The current ones stay in the list
        // with their state reset.
        super.destroy();
        synchronized (mTracks) {
            for (GifTrack old : mReleased) {
                releaseTrack(old);
            }
            mReleased.clear();
            for (GifTrack track : mTracks) {
                releaseTrack(track);
            }
        }
    }
}
