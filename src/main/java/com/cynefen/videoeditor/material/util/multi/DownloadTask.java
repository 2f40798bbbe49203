/*
 * Runnable run on the AppExecutor worker to carry out one MultiTask. It marks the task as
 * downloading and copies the source to downloadPath with AsyncSourceLoader. On completion it
 * renames that file to filePath and, for zip tasks, unpacks it into unzZipPath. Listener calls go
 * through the task's MultiTaskCallback and are posted to the main thread. The state becomes
 * STATE_DOWNLOADED on success, and returns to STATE_NOT_DOWNLOAD when the copy throws or the
 * rename or unzip step fails.
 */
package com.cynefen.videoeditor.material.util.multi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cynefen.videoeditor.material.util.AppExecutor;
import com.cynefen.videoeditor.material.util.AsyncSourceLoader;

import java.io.File;

import org.galmerix.lib.zip.BMTZipUtil;

/**下载任务
 */
public class DownloadTask implements Runnable {
    /**
     * This is the same MultiTask object stored in MultipleTaskUtil's map, so the states set here
     * are what isTaskDownloading reads.
     */
    public MultipleTaskUtil.MultiTask task;
    /**
     * Final location of the file; downloadPath is the temporary file written during the copy.
     */
    public String filePath;
    /**
     * An HTTP URL for SOURCE_NET, or an asset name for SOURCE_ASSET.
     */
    private String fileUrl;
    public String downloadPath;
    private Context context;

    /**
     * Set only by the seven-argument constructor; together with a non-empty unzZipPath it enables
     * the unzip step in down.
     */
    public boolean isZip=false;
    public String unzZipPath;

    public DownloadTask(Context context,MultipleTaskUtil.MultiTask task,String fileUrl,String downloadPath,String filePath) {
        this.task=task;
        this.filePath=filePath;
        this.fileUrl=fileUrl;
        this.downloadPath=downloadPath;
        this.context=context;
    }

    public DownloadTask(Context context,MultipleTaskUtil.MultiTask task,String fileUrl,String downloadPath,String filePath,boolean isZip,String unzZipPath) {
        this.task=task;
        this.downloadPath=downloadPath;
        this.filePath=filePath;
        this.fileUrl=fileUrl;
        this.context=context;
        this.isZip=isZip;
        this.unzZipPath=unzZipPath;
    }

    @Override
    public void run() {
        // All three paths must be non-empty; otherwise only failed is posted and the state is left
        // unchanged.
        if(!TextUtils.isEmpty(filePath)&&!TextUtils.isEmpty(fileUrl)&&!TextUtils.isEmpty(downloadPath)){
            try {
                // The state is set before start is posted, so isTaskDownloading already returns
                // true when start arrives.
                task.setCurrentState(MultipleTaskUtil.MultiTask.STATE_DOWNLOADING);
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (task.getCallback()!=null) task.getCallback().start(task);
                    }
                });

                AsyncSourceLoader sourceLoader=new AsyncSourceLoader();

                // The copy runs synchronously here, and callback.down is triggered from inside it.
                if(task.getSource()==MultipleTaskUtil.MultiTask.SOURCE_NET){
                    sourceLoader.saveToDiskFromUrl(fileUrl,downloadPath,callback);
                }else if(task.getSource()==MultipleTaskUtil.MultiTask.SOURCE_ASSET){
                    sourceLoader.saveToDiskFromAsset(context,fileUrl,downloadPath,callback);
                }else{
                    AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (task.getCallback()!=null) task.getCallback().failed(task);
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (task.getCallback()!=null) task.getCallback().failed(task);
                    }
                });
                task.setCurrentState(MultipleTaskUtil.MultiTask.STATE_NOT_DOWNLOAD);
            }
        }else{
            if(task!=null && task.getCallback()!=null) {
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        task.getCallback().failed(task);
                    }
                });
            }
        }
    }



    /**
     * Relays AsyncSourceLoader events to the task's callback on the main thread. For URL copies
     * down runs on the worker, so rename and unzip happen off the main thread. For asset copies
     * down is posted to the main thread, so they run there.
     */
    private AsyncSourceLoader.SimpleCallback callback=new AsyncSourceLoader.SimpleCallback(){
        @Override
        public void downloadProgress(final int current, final int total) {
            super.downloadProgress(current, total);
            AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if (task.getCallback()!=null) task.getCallback().progress(task,current,total);
                }
            });
        }

        @Override
        public void down() {
            super.down();
            boolean ok;
            try {
                // The temporary file is moved to filePath before unzipping, so unZip reads the
                // final file.
                File downloaded = new File(downloadPath);
                File target = new File(filePath);
                downloaded.renameTo(target);

                if(isZip && !TextUtils.isEmpty(unzZipPath)){
                    Log.i("uu---","filePath---"+filePath);
                    Log.i("uu---","unzZipPath---"+unzZipPath);
                    // Any exception from unZip marks the whole task as failed.
                    BMTZipUtil.unZip(filePath,unzZipPath);
                }
                ok = true;
            } catch (Exception e) {
                ok = false;
            }
            final boolean success = ok;
            AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    // down is invoked before the state becomes DOWNLOADED, so a listener that
                    // checks isTaskDownloading inside down still sees true.
                    if (success) {
                        if (task.getCallback()!=null) task.getCallback().down(task);
                        task.setCurrentState(MultipleTaskUtil.MultiTask.STATE_DOWNLOADED);
                    } else {
                        if (task.getCallback()!=null) task.getCallback().failed(task);
                        task.setCurrentState(MultipleTaskUtil.MultiTask.STATE_NOT_DOWNLOAD);
                    }
                }
            });
        }
    };
}
