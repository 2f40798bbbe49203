/*
 * Keeps downloaded magic-effect packs on external storage in a per-package "magic" folder and
 * hands their downloads to MultipleTaskUtil. save derives .tmp and .zip paths from the resource
 * name and rejects any path that resolves outside the store folder. It then starts a zip task that
 * downloads to the .tmp file, renames it to .zip and unpacks it into the store folder.
 * isMagicExits and getPath expect a folder named after the resource.
 */
package com.cynefen.videoeditor.material.store.magic;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.cynefen.videoeditor.material.store.Store;
import com.cynefen.videoeditor.material.util.multi.MultipleTaskUtil;
import com.cynefen.videoeditor.material.util.multi.TaskCallback;

import java.io.File;
import java.io.IOException;

import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;

public class MagicStore extends Store {

    public static final String CONFIG="magic.config";
    /**
     * Evaluated once, when the class loads.
     */
    public static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/.studiocloud/";
    private String dirStorePath;
    public String getDirStorePath() {
        return dirStorePath;
    }

    public MagicStore(Context context) {
        super(context, new File(DIR + context.getPackageName() + "/magic/"),CONFIG);
        // This is the same folder given to the Store constructor; the trailing slash lets names be
        // appended directly.
        dirStorePath =DIR + context.getPackageName() + "/magic/";
    }

    public void save(MagicRes res, TaskCallback callback ,Context context){
        if(res!=null){
            String tmpPath=getDirStorePath()+res.getMagicName()+".tmp";
            String zipPath=getDirStorePath()+res.getMagicName()+".zip";
            // A name such as "../x" resolves outside the store folder, so the callback reports
            // failure and no download starts.
            if(!isInsideStoreDir(tmpPath) || !isInsideStoreDir(zipPath)){
                if(callback!=null) callback.failed();
                return;
            }
            // fromNet is true, so the task reads res.zipPath over HTTP; startZipTask sets the
            // callback's tag to the task key.
            MultipleTaskUtil.getInstance().startZipTask(true,context,res.zipPath,tmpPath,zipPath,getDirStorePath(),callback);
        }
    }

    private boolean isInsideStoreDir(String path){
        try {
            String base=new File(dirStorePath).getCanonicalPath();
            String target=new File(path).getCanonicalPath();
            // The appended separator stops a sibling such as ".../magic2" from matching base
            // ".../magic"; the base folder itself never matches.
            return target.startsWith(base+File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void save() {

    }

    @Override
    public void delete() {

    }

    public void configCallback(TaskCallback callback,String path){
        MultipleTaskUtil.getInstance().configCallback(callback,path);
    }

    /**
     * True only while the task keyed by the zip URL is in STATE_DOWNLOADING; false once it
     * finishes or fails, or if it never started.
     */
    public boolean isMagicDownloading(MagicRes res){
        if(res!=null){
            return MultipleTaskUtil.getInstance().isTaskDownloading(res.zipPath);
        }
        return false;
    }

    @Override
    public String getSPKey() {
        return "key_magic_store";
    }


    public String getPath(MagicRes res){
        return dirStorePath+res.getMagicName()+"/";
    }

    /**
     * Only a directory counts; a plain file with that name gives false.
     */
    public boolean isMagicExits(MagicRes res){
        File file=new File(dirStorePath+res.getMagicName());
        Log.i("uu---","file-"+file);
        if(file.exists() && file.isDirectory()){
            return true;
        }
        return false;
    }



}
