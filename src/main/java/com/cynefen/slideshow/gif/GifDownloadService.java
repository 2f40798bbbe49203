/*
 * Each start intent queues one download on a single-thread executor, so downloads run one at a
 * time in the order they arrive. When a download ends, stopSelf(startId) is posted to the main
 * thread. The service therefore stops only after the last queued request has finished. Progress
 * goes out as local broadcasts, so only receivers in this app get them.
 */
package com.cynefen.slideshow.gif;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cynefen.slideshow.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one file per picsjoin.intent.action.DOWNLOAD request (extras url, fileDir, fileName,
 * offset), one after another, and reports through local broadcasts of
 * picsjoin.intent.action.UPDATE_PROGRESS: url, progress (0 to 100, -1 on failure), state (true once
 * the file is complete), fileDir and fileName.
 */
public class GifDownloadService extends Service {
    public static final String ACTION_DOWNLOAD = "picsjoin.intent.action.DOWNLOAD";
    public static final String ACTION_UPDATE_PROGRESS = "picsjoin.intent.action.UPDATE_PROGRESS";

    /**
     * A single thread makes the downloads sequential, and each one writes its own file in order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_DOWNLOAD.equals(intent.getAction())) {
            final String url = intent.getStringExtra("url");
            final String fileDir = intent.getStringExtra("fileDir");
            String name = intent.getStringExtra("fileName");
            // Same fallback name as the progress receivers use when no name comes back.
            final String fileName = TextUtils.isEmpty(name) && url != null ? StringUtils.hashKeyForExternal(url) : name;
            // Without an offset the file is downloaded from its beginning.
            final long offset = intent.getLongExtra("offset", 0);
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    download(url, fileDir, fileName, offset);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stops only when no later request is queued.
                            stopSelf(startId);
                        }
                    });
                }
            });
        } else {
            stopSelf(startId);
        }
        // START_NOT_STICKY: if the system kills the service, it is not restarted to redo queued
        // requests.
        return START_NOT_STICKY;
    }

    private void download(String url, String fileDir, String fileName, long offset) {
        // A missing url or directory is reported as a failure (-1) at once.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileDir)) {
            sendProgress(url, -1, false, fileDir, fileName);
            return;
        }
        File dir = new File(fileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A partly downloaded file is continued from offset when the server honours the range.
            if (offset > 0 && file.length() == offset) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            // Any status other than 200 or 206 is reported as a failure through the catch below.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // Only a 206 reply appends. A 200 reply means the server sent the whole file, so the
            // file is rewritten from zero.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? offset : 0;
            long length = connection.getContentLengthLong();
            // total is the size of the whole file: offset 4096 plus a content length of 12288
            // gives 16384. When the length is unknown, total is -1 and progress stays 0 until the
            // final broadcast.
            long total = length < 0 ? -1 : done + length;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Example: done 12288 of total 16384 gives 75.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // 100 is left for the final broadcast, which also carries state true.
                    if (progress != lastProgress && progress < 100) {
                        lastProgress = progress;
                        sendProgress(url, progress, false, fileDir, fileName);
                    }
                }
            }
            // A short body against a known length counts as a failure. With an unknown length,
            // whatever arrived is taken as complete.
            if (total > 0 && done != total) {
                throw new IOException("incomplete download of " + url);
            }
            sendProgress(url, 100, true, fileDir, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            sendProgress(url, -1, false, fileDir, fileName);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Every broadcast carries all five extras, so receivers can match it to its request by url or
     * by file name.
     */
    private void sendProgress(String url, int progress, boolean state, String fileDir, String fileName) {
        Intent intent = new Intent(ACTION_UPDATE_PROGRESS);
        intent.putExtra("url", url);
        intent.putExtra("progress", progress);
        intent.putExtra("state", state);
        intent.putExtra("fileDir", fileDir);
        intent.putExtra("fileName", fileName);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A download still running finishes; nothing new starts.
        mExecutor.shutdown();
    }
}
