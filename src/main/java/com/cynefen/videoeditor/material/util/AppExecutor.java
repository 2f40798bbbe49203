package com.cynefen.videoeditor.material.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background pool for downloads and list loading, and an executor that runs on the
 * main thread.
 */
public class AppExecutor {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static class MainThreadExecutor implements Executor {

        private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

        public static MainThreadExecutor instance() {
            return INSTANCE;
        }

        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    }
}
