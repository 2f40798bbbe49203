/*
 * Keeps one shared loader, created on first use with double-checked locking. Each request
 * downloads and decodes on a pool of three threads, then posts exactly one callback to the main
 * thread: imageLoaded with the bitmap, or imageLoadedError with the cause.
 */
package com.cynefen.slideshow.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps from URLs on background threads and hands each result to its callback on the main
 * thread.
 */
public class AsyncImageLoader {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AsyncImageLoader instance;

    /**
     * At most three loads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static AsyncImageLoader getInstance() {
        if (instance == null) {
            synchronized (AsyncImageLoader.class) {
                if (instance == null) {
                    instance = new AsyncImageLoader();
                }
            }
        }
        return instance;
    }

    private AsyncImageLoader() {
    }

    /**
     * The work runs even when callback is null; the result is then simply dropped on the main
     * thread.
     */
    public void loadImageBitamp(Context context, final String imageUrl, final ImageCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = loadBitmap(imageUrl);
                    // decodeStream returns null for data it can't decode. That case is turned into
                    // an error so the caller still gets a callback.
                    if (bitmap == null) {
                        error = new IOException("cannot decode " + imageUrl);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (failure == null) {
                            callback.imageLoaded(result);
                        } else {
                            callback.imageLoadedError(failure);
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses 15-second connect and read timeouts. An HTTP error status makes getInputStream throw,
     * and that exception reaches the error callback. The connection is disconnected whether the
     * read succeeds or fails.
     */
    private static Bitmap loadBitmap(String imageUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }

    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap);

        void imageLoadedError(Exception e);
    }
}
