/*
 * Wraps a TaskCallback so that task events reach it only while its tag equals the task's key.
 * MultipleTaskUtil.configCallback can retag the listener for another task, and events from the
 * earlier task are then dropped.
 */
package com.cynefen.videoeditor.material.util.multi;

import android.text.TextUtils;

/**下载任务回调
 */
public class MultiTaskCallback {
    private TaskCallback callback;
    public MultiTaskCallback(TaskCallback callback){
        this.callback=callback;
    }

    public void progress(MultipleTaskUtil.MultiTask multiTask,int current,int total){
        // Locks on the class, so dispatches from every instance are serialized against each other.
        synchronized (MultiTaskCallback.class){
            if(callback!=null && callback.getTag() instanceof String && TextUtils.equals(multiTask.getTaskKey(),(String) callback.getTag())){
                callback.progress(current,total);
            }
        }
    }

    /**
     * After down or failed the wrapped reference is null, so later progress, down or failed calls
     * on this wrapper are ignored.
     */
    public void down(MultipleTaskUtil.MultiTask multiTask){
        synchronized (MultiTaskCallback.class) {
            if (callback != null && callback.getTag() instanceof String && TextUtils.equals(multiTask.getTaskKey(), (String) callback.getTag())) {
                callback.down();
                callback = null;//释放callback,防止内存泄露,如果普通页面监听,直接setNull就可以了,用新的callback回调
            }
        }
    }

    public void failed(MultipleTaskUtil.MultiTask multiTask){
        synchronized (MultiTaskCallback.class){
            if(callback!=null && callback.getTag() instanceof String &&TextUtils.equals(multiTask.getTaskKey(),(String) callback.getTag())){
                callback.failed();
                callback=null;//释放callback,防止内存泄露,如果普通页面监听,直接setNull就可以了,用新的callback回调
            }
        }
    }

    public void start(MultipleTaskUtil.MultiTask multiTask){
        synchronized (MultiTaskCallback.class) {
            if (callback != null && callback.getTag() instanceof String && TextUtils.equals(multiTask.getTaskKey(), (String) callback.getTag())) {
                callback.start();
            }
        }
    }
}
