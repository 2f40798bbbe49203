/*
 * Copies a resource into a local file, either from an HTTP URL or from the app's assets, and
 * reports byte progress and completion through a SourceCallback. It also runs plain asynchronous
 * OkHttp GETs that return the body text. The URL copy calls its callback on the calling thread,
 * while the asset copy and the OkHttp results post their callbacks to the main-thread executor.
 * Both copy methods close their streams and rethrow failures to the caller.
 */
package com.cynefen.videoeditor.material.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**加载图片资源工具
 * 暂时未考虑做缓存
 */

public class AsyncSourceLoader {

    private String cachePath;

    /**
     * Only a path ending in "/" is accepted, and its folder is created if absent; any other path
     * leaves cachePath unchanged.
     */
    public void setCacheDir(String dir){
        if(dir.endsWith("/")){
            this.cachePath=dir;
            File dirFile=new File(cachePath);
            if(!dirFile.exists()){
                dirFile.mkdirs();
            }
        }
    }


    /**
     * Blocks the calling thread, so it must run off Android's main thread. Progress and down are
     * called on that same thread.
     */
    public void saveToDiskFromUrl(String url,final String path,final SimpleCallback callback)throws Exception{
        URL Url= new URL(url);
        HttpURLConnection conn = (HttpURLConnection)Url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept-Encoding", "identity"); // 不然 conn.getContentLength();返回值总是-1
        conn.setDoInput(true);
        InputStream ist = null;
        FileOutputStream fOut = null;


        try {
            if (conn.getResponseCode() == 200) {
                int len = 0;// 本次读取的长度
                byte [] buffer = new byte [4096];
                // This is -1 when the length is unknown, so progress then arrives as (bytesSoFar,
                // -1).
                int responseLen = (int)conn.getContentLength(); // 获得内容长度，注意：有的响应可能没有这个参数，直接获得就有可能总是返回-1
                ist = conn.getInputStream();
                // Any existing file at path is overwritten.
                fOut = new FileOutputStream(path);
                int currentLen = 0;// 已经下载的长度

                while ((len = ist.read(buffer)) != -1) {
                    fOut.write(buffer, 0, len);
                    currentLen += len;


                    if (callback != null) {
                        callback.downloadProgress(currentLen, responseLen);
                    }
                }
                // down is called only after the whole body has been read.
                if (callback != null) {
                    callback.down();
                }
                ist.close();
                fOut.close();
            } else {
                // Any status other than 200 becomes a RuntimeException whose message is the status
                // code.
                throw new RuntimeException(conn.getResponseCode()+"");
            }
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
                if (ist != null) {
                    ist.close();
                }
            } finally {
                conn.disconnect();
            }
        }
    }

    /**
     * path names an asset and filePath is the destination file.
     */
    public void saveToDiskFromAsset(final Context context,final String path,final String filePath,final SimpleCallback callback)throws Exception{
        if (context!=null) {
            InputStream inputStream=context.getAssets().open(path);
            FileOutputStream fos = null;
            try {
            // The value from available() is reported to downloadProgress as the total size.
            int contentLength=inputStream.available();
            fos = new FileOutputStream(filePath);
            int count = 0;
            int currentLen = 0;
            byte[] buffer = new byte[1024 * 4];
            while ((count = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
                currentLen += count;

                // Each chunk's running total is copied into a final local, so each posted Runnable
                // reports the count at the time of its chunk.
                final int finalCurrentLen = currentLen;
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) {
                            callback.downloadProgress(finalCurrentLen,contentLength);
                        }
                    }
                });
            }

            // down is posted only after the read loop ends, and after all of the progress posts.
            AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.down();
                    }
                }
            });
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    inputStream.close();
                }
            }
        }else{
            // A null context produces a RuntimeException that is logged and rethrown to the
            // caller.
            try {
                throw new RuntimeException("context can not be null");
            }catch (Exception e){
                e.printStackTrace();
                throw  e;
            }
        }
    }




    /**
     * Creates a new OkHttpClient on each call; the request runs on OkHttp's threads, and both
     * outcomes are delivered on the main thread.
     */
    public void asyncNetRequest(String url,final NetCallback responseListener){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.fail(e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // A non-2xx response closes its body and is routed through onFailure, so fail
                // receives an IOException that names the code.
                if (!response.isSuccessful()) {
                    response.body().close();
                    onFailure(call, new IOException("Unexpected code " + response.code()));
                    return;
                }
                // string() reads the whole body on the OkHttp thread before the result is handed
                // to the main thread.
                final String responseString = response.body().string();
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.done(responseString);
                    }
                });
            }
        });
    }


    /**
     * No-op implementation, so callers override only the methods they need.
     */
    public static class SimpleCallback implements SourceCallback{

        @Override
        public void down() {

        }

        @Override
        public void downloadProgress(int current, int total) {

        }

        @Override
        public void imageLoaded(Bitmap bitmap) {

        }

        @Override
        public void imageLoadedError(Exception e) {

        }
    }

    /**
     * downloadProgress receives the bytes copied so far and the expected total.
     */
    public interface SourceCallback{
        void down();
        void downloadProgress(int current,int total);
        void imageLoaded(Bitmap bitmap);
        void imageLoadedError(Exception e);
    }

    public interface NetCallback{
        void done(String src);
        void fail(Exception e);
    }
}
