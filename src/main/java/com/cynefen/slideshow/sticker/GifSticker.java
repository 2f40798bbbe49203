/*
 * Shows an animated GIF as a sticker by decoding one frame at a time into a single reusable bitmap
 * given to the base class. A GIF is loaded from assets or from a file, which also records its
 * source type and path. setTime then maps a playback time, offset by setStartTime, to a frame, and
 * dispos releases the decoder and bitmap.
 */
package com.cynefen.slideshow.sticker;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.IOException;

import org.galmerix.lib.sticker.core.BMSticker;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

public final class GifSticker extends BMSticker {
	private GifDecoder mGifDecoder;
	private int mStartTime = 0;
	private Bitmap mBuffer;
	private String mFilePath;
	private int mFileType;
	private int mCurrentFrameCount = 0;

	public GifSticker(boolean flipH, int degrees) {
		super(flipH, degrees);
	}

	public GifSticker(int degrees) {
		super(degrees);
	}

	public GifSticker(int maxWidth, int maxHeight, int degrees) {
		super(maxWidth, maxHeight, degrees);
	}

	public GifSticker(int maxWidth, int maxHeight, boolean flipH, int degrees) {
		super(maxWidth, maxHeight, flipH, degrees);
	}

	public void setAssetsRes(AssetManager assets, String assetsFile)
			throws IOException {
		mFileType = 0;
		mFilePath = assetsFile;
		initDrawable(new InputSource.AssetSource(assets, assetsFile));
	}

	public void setExternalRes(String filePath) throws IOException {
		mFileType = 1;
		mFilePath = filePath;
		initDrawable(new InputSource.FileSource(filePath));
	}

	private void initDrawable(InputSource inputSource) throws IOException {
		// The new decoder is built before the old one is recycled, so a failed load throws and
		// leaves the current GIF in place.
		GifDecoder decoder = new GifDecoder(inputSource);
		if (mGifDecoder != null)
			mGifDecoder.recycle();
		mGifDecoder = decoder;
		mCurrentFrameCount = 0;
		if (mBuffer != null && !mBuffer.isRecycled())
			mBuffer.recycle();

		// The buffer is sized to each new GIF, and frame 0 is shown at once.
		mBuffer = Bitmap.createBitmap(mGifDecoder.getWidth(),
				mGifDecoder.getHeight(), Bitmap.Config.ARGB_8888);
		mGifDecoder.seekToFrame(mCurrentFrameCount, mBuffer);
		setBitmap(mBuffer);
	}

	public boolean setTime(int startTime) {
		if (mGifDecoder == null)
			return false;

		startTime -= mStartTime;
		int time = 0;
		// Looping is done by taking the remainder, and a time before the start offset stays
		// negative and returns false.
		startTime = startTime % mGifDecoder.getDuration();
		if (startTime < 0) {
			return false;
		}

		// time holds the end time of each frame in turn; with durations 100, 100, 100 and a time
		// of 150, frame 0 ends at 100 and frame 1 at 200, so frame 1 is chosen.
		for (int i = 0; i < mGifDecoder.getNumberOfFrames(); i++) {
			if (startTime < time) {
				continue;
			}
			time += mGifDecoder.getFrameDuration(i);
			if (startTime > time) {
				continue;
			}
			// An unchanged frame is not redrawn; the loop then finds nothing and false is
			// returned, which tells the caller no invalidate is needed.
			if (mCurrentFrameCount == i)
				continue;
			mCurrentFrameCount = i;
			if (mBuffer == null || mBuffer.isRecycled())
				mBuffer = Bitmap.createBitmap(mGifDecoder.getWidth(),
						mGifDecoder.getHeight(), Bitmap.Config.ARGB_8888);

			mGifDecoder.seekToFrame(mCurrentFrameCount, mBuffer);
			setBitmap(mBuffer);
			return true;
		}
		return false;
	}

	public int getWidth() {
		if (mGifDecoder != null) {
			return mGifDecoder.getWidth();
		}
		return super.getWidth();
	}

	public int getHeight() {
		if (mGifDecoder != null) {
			return mGifDecoder.getHeight();
		}
		return super.getHeight();
	}

	public void setStartTime(int startTime) {
		mStartTime = startTime;
	}

	@Override
	public void dispos() {
		super.dispos();
		if (mGifDecoder != null) {
			mGifDecoder.recycle();
		}
		mGifDecoder = null;

		if (mBuffer != null && !mBuffer.isRecycled())
			mBuffer.recycle();
		mBuffer = null;
	}

	public int getFileType() {
		return mFileType;
	}

	public String getFilePath() {
		return mFilePath;
	}
}
