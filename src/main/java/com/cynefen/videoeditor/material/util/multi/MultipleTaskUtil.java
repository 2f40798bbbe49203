/*
 * Process-wide registry of download tasks keyed by Store.key of the source URL. startTask and
 * startZipTask build a MultiTask, tag the caller's TaskCallback with that key, store the task in
 * the map and hand a DownloadTask to the AppExecutor worker. isTaskDownloading and configCallback
 * look tasks up by the same key, so callers can query a running download or attach a new listener
 * to it. Finished tasks stay in the map with their last state.
 */
package com.cynefen.videoeditor.material.util.multi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cynefen.videoeditor.material.store.Store;
import com.cynefen.videoeditor.material.util.AppExecutor;

import java.util.HashMap;
import java.util.Map;

/**多任务管理工具类
 */
public class MultipleTaskUtil {
    private static MultipleTaskUtil instance;

    /**
     * Lazily created under double-checked locking on the class.
     */
    public static MultipleTaskUtil getInstance(){
        if(instance==null){
            synchronized (MultipleTaskUtil.class){
                if(instance==null){
                    instance=new MultipleTaskUtil();
                }
            }
        }
        return instance;
    }

    /**正在下载的任务管理maps
     */
    private Map<String,MultiTask> tasks=new HashMap<>();

    /***开启下载任务
     * @param context
     * @param fileUrl
     * @param downloadPath
     * @param filePath
     * @param callback callback.getTag()填写路径获取的key
     */
    public void startTask(boolean fromNet, Context context, final String fileUrl, String downloadPath, final String filePath, TaskCallback callback){
        // A null or empty URL starts nothing, and the callback is never notified.
        if(!TextUtils.isEmpty(fileUrl)){
            String key=Store.key(fileUrl);
            if(callback!=null)callback.setTag(key);

            MultiTask task=new MultiTask(key);
            task.setCallback(new MultiTaskCallback(callback));

            if(fromNet){
                task.setSource(MultiTask.SOURCE_NET);
            }else{
                task.setSource(MultiTask.SOURCE_ASSET);
            }

            // A second start for the same URL replaces this entry, while the earlier DownloadTask
            // keeps running with its own MultiTask, so lookups then see only the newer task.
            tasks.put(key,task);

            // The worker receives the application context rather than the caller's context.
            AppExecutor.getExecutor().execute(new DownloadTask(context.getApplicationContext(),task,fileUrl,downloadPath,filePath));
        }
    }

    /**
     * Same flow as startTask, except that the DownloadTask is built with isZip set to true, so
     * filePath is unpacked into unZipPath after the rename.
     */
    public void startZipTask(boolean fromNet, Context context, final String fileUrl, String downloadPath, final String filePath, String unZipPath,TaskCallback callback){
        if(!TextUtils.isEmpty(fileUrl)){
            String key=Store.key(fileUrl);
            if(callback!=null)callback.setTag(key);

            MultiTask task=new MultiTask(key);
            task.setCallback(new MultiTaskCallback(callback));

            if(fromNet){
                task.setSource(MultiTask.SOURCE_NET);
            }else{
                task.setSource(MultiTask.SOURCE_ASSET);
            }

            tasks.put(key,task);
            Log.i("uu1---","downloadPath-"+downloadPath);
            AppExecutor.getExecutor().execute(new DownloadTask(context.getApplicationContext(),task,fileUrl,downloadPath,filePath,true,unZipPath));
        }
    }

    public static class MultiTask {
        private String taskKey;
        public MultiTask(String key){
            taskKey=key;
        }

        public static final int STATE_NOT_DOWNLOAD=17;
        public static final int STATE_DOWNLOADED=18;
        public static final int STATE_DOWNLOADING=19;

        /**
         * Defaults to SOURCE_NET; both start methods overwrite it from fromNet.
         */
        private int source=SOURCE_NET;//SOURCE_NET|SOURCE_ASSET
        private int currentState=STATE_NOT_DOWNLOAD;
        private MultiTaskCallback callback;

        public static final int SOURCE_NET=20;
        public static final int SOURCE_ASSET=21;

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }


        public int getCurrentState() {
            return currentState;
        }

        public void setCurrentState(int currentState) {
            this.currentState = currentState;
        }

        public MultiTaskCallback getCallback() {
            return callback;
        }

        public String getTaskKey(){
            return taskKey;
        }

        public void setCallback(MultiTaskCallback callback) {
            this.callback = callback;
        }
    }

    public boolean isTaskDownloading(String fileUrl){
        // A null URL or an unknown key gives false.
        return fileUrl!=null && tasks.get(Store.key(fileUrl))!=null && tasks.get(Store.key(fileUrl)).getCurrentState()==MultiTask.STATE_DOWNLOADING;
    }

    /**
     * Retags the callback with the key of path and, if a task with that key exists, replaces its
     * wrapper so later events reach this callback; the tag is set even when no task is found.
     */
    public void configCallback(TaskCallback callback, String path){
        if(callback!=null && !TextUtils.isEmpty(path)) {
            callback.setTag(Store.key(path));
            MultiTask task = tasks.get(Store.key(path));
            if (task != null) task.setCallback(new MultiTaskCallback(callback));
        }
    }
}
