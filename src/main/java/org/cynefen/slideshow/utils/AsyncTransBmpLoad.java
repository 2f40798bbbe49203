/*
 * Decodes the bitmap for a transition resource on a new thread and reports the result to a
 * listener on the handler's thread. An ASSETS resource is read from the app assets by file name.
 * An ONLINE resource is read from its local SD path, but only once it is downloaded. When caching
 * is on, the shared ImageLoader is checked first and filled after a fresh decode, using that same
 * name or path as the key. An exception during the work ends in the failure callback instead of
 * success.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;

import org.cynefen.slideshow.trans.TransRes;
import org.cynefen.slideshow.trans.TransRes.ResSaveType;

public class AsyncTransBmpLoad {
	private boolean isCacheBmp = false;
	public Context context;
	public TransRes mTransRes;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this object, and both callbacks run there; that thread must have a looper.
	 */
	public final Handler handler = new Handler();

	public AsyncTransBmpLoad(Context c, TransRes trans, boolean isCache) {
		context = c;
		mTransRes = trans;
		isCacheBmp = isCache;
	}

	public interface OnBitmapCropListener {
		public void onBitmapCropStart();

		public void onBitmapCropSuccess(Bitmap bmp, TransRes tras);

		public void onBitmapCriopFaile();
	}

	public OnBitmapCropListener listener;

	public void setOnBitmapCropListener(OnBitmapCropListener onCropListener) {
		listener = onCropListener;
	}

	/**
	 * Builds a loader, attaches the listener and starts it; nothing is returned, so results arrive
	 * only through the listener.
	 */
	public static void AsyncBitmapCropExecute(Context ctx, TransRes trans,
			OnBitmapCropListener lis, boolean cache) {
		AsyncTransBmpLoad newCrop = new AsyncTransBmpLoad(ctx, trans, cache);
		newCrop.setOnBitmapCropListener(lis);
		newCrop.execute();
	}

	public void execute() {
		final ImageLoader imgloader = ImageLoader.getInstance();
		// A null loader turns off both the cache lookup and the cache store below, so with cache
		// false every call decodes from assets or the SD path.
		final ImageLoader finalImgLoader = isCacheBmp ? imgloader : null;
		new Thread(new Runnable() {
			public void run() {
				try {
					Bitmap btp = null;
					if (listener != null || mTransRes == null) {
						listener.onBitmapCropStart();
					}
					long st = System.currentTimeMillis();
					if (finalImgLoader != null && !finalImgLoader.isShutDown()) {
						if (mTransRes.getResSaveType() == ResSaveType.ASSETS) {
							btp = finalImgLoader.getImage(mTransRes
									.getFileName());
						} else if (mTransRes.getResSaveType() == ResSaveType.ONLINE
								&& mTransRes.isDownLoad()) {
							btp = finalImgLoader.getImage(mTransRes
									.getLocalSdPath());
						}
					}
					// A recycled cached bitmap counts as a miss and is decoded again.
					if (btp == null
							|| btp.isRecycled()) {
						if (mTransRes.getResSaveType() == ResSaveType.ASSETS) {
							InputStream in = context.getAssets().open(
									mTransRes.getFileName());
							try {
								btp = BitmapFactory.decodeStream(in);
							} finally {
								// Closing in finally releases the asset stream even when decoding
								// throws.
								in.close();
							}
						} else if (mTransRes.getResSaveType() == ResSaveType.ONLINE
								&& mTransRes.isDownLoad()) {
							btp = BitmapFactory.decodeFile(mTransRes
									.getLocalSdPath());
						}
					}
					Log.i("SlideShow", "getImage coast:"
							+ (System.currentTimeMillis() - st));
					if (finalImgLoader != null && !finalImgLoader.isShutDown()
							&& btp != null && !btp.isRecycled()) {
						if (mTransRes.getResSaveType() == ResSaveType.ASSETS) {
							finalImgLoader.putImage(mTransRes.getFileName(),
									btp);
						} else if (mTransRes.getResSaveType() == ResSaveType.ONLINE
								&& mTransRes.isDownLoad()) {
							finalImgLoader.putImage(mTransRes.getLocalSdPath(),
									btp);
						}
					}
					// If the resource is neither an asset nor a downloaded online file, btp is
					// still null here and success is posted with a null bitmap.
					final Bitmap finalBitmap = btp;
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (listener != null) {
								listener.onBitmapCropSuccess(finalBitmap,
										mTransRes);
							}
						}
					});
				} catch (Exception e2) {
					// Failure is posted through the handler, like success.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (listener != null) {
								listener.onBitmapCriopFaile();
							}
						}
					});
				}
			}
		}).start();
	}
}
