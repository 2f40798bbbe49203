/*
 * A process-wide saver: initLoader makes the single instance, and getInstance returns null before
 * that call or after shutdownLoder. The caller sets data and a listener, then calls execute.
 * execute copies the current fields, so a later setData does not change a job already queued. Jobs
 * run one at a time on one background thread and stop at the first exception. The outcome is
 * posted to the main thread: the list of written paths, or the exception.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes a set of bitmaps in the background, each to the file path that is its key, and reports
 * the written paths on the main thread. A bitmap is recycled once written unless the common map
 * marks its path "NoRecycle".
 */
public class AsyncSaveMoreToSdImpl {

    public interface SaveMoreDoneListener {
        void onSaveMoreDone(List<String> saveFiles);

        void onSavingMoreException(Exception e);
    }

    private static AsyncSaveMoreToSdImpl instance;

    /**
     * With one thread, jobs run one at a time, in the order execute was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, Bitmap> saveDatas;
    private CompressFormat format;
    private Map<String, String> common;
    private SaveMoreDoneListener listener;

    public static void initLoader(Context context) {
        // Only the first call creates an instance; later calls keep it.
        if (instance == null) {
            instance = new AsyncSaveMoreToSdImpl();
        }
    }

    public static AsyncSaveMoreToSdImpl getInstance() {
        return instance;
    }

    public static void shutdownLoder() {
        if (instance != null) {
            // shutdown lets queued jobs finish but accepts no new ones; the next initLoader builds
            // a fresh instance with its own executor.
            instance.executor.shutdown();
            instance = null;
        }
    }

    public void setData(Context context, Map<String, Bitmap> saveDatas, CompressFormat format,
                        Map<String, String> common) {
        this.saveDatas = saveDatas;
        this.format = format;
        this.common = common;
    }

    public void setOnSaveMoreDoneListener(SaveMoreDoneListener listener) {
        this.listener = listener;
    }

    public void execute() {
        // The fields are copied into finals so the queued job uses the values set at this call.
        final Map<String, Bitmap> datas = saveDatas;
        final CompressFormat fmt = format;
        final Map<String, String> marks = common;
        final SaveMoreDoneListener l = listener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> saved = new ArrayList<>();
                try {
                    // Files are written, and paths added to saved, in the map's iteration order; a
                    // null map throws here and takes the exception path.
                    for (Map.Entry<String, Bitmap> entry : datas.entrySet()) {
                        String path = entry.getKey();
                        Bitmap bmp = entry.getValue();
                        File file = new File(path);
                        File dir = file.getParentFile();
                        if (dir != null && !dir.exists()) {
                            dir.mkdirs();
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            // Quality 100 is the highest; PNG ignores the value.
                            bmp.compress(fmt, 100, out);
                        } finally {
                            // The stream is closed even when compress throws, before the exception
                            // reaches the outer catch.
                            out.close();
                        }
                        saved.add(path);
                        // A bitmap is recycled only after its file is written. With a null marks
                        // map, every bitmap is recycled.
                        if (marks == null || !"NoRecycle".equals(marks.get(path))) {
                            bmp.recycle();
                        }
                    }
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (l != null) {
                                l.onSavingMoreException(e);
                            }
                        }
                    });
                    return;
                }
                // Reached only when every entry was written; an empty map reports an empty list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.onSaveMoreDone(saved);
                        }
                    }
                });
            }
        });
    }
}
