package org.cynefen.lib.filter.gpu.funcfilter.entity;

import android.content.Context;
import android.graphics.Bitmap;

import com.cynefen.videoeditor.material.util.AppExecutor;

import org.galmerix.instafilter.GPUFilter;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.resource.BMWBAsyncPostIconListener;

/**
 * One entry of the filter catalogue: its name, icon and image (asset paths), filter type and
 * resType (1 classic look, 2 blend with the image); arg1 is the blend strength in percent and
 * arg2 the image rotation.
 */
public class PlusFilterRes {
    private String name;
    private String iconName;
    private String imageName;
    private GPUFilterType filterType;
    private int resType;
    private Object arg1;
    private Object arg2;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public Object getArg1() {
        return arg1;
    }

    public void setArg1(Object arg1) {
        this.arg1 = arg1;
    }

    public Object getArg2() {
        return arg2;
    }

    public void setArg2(Object arg2) {
        this.arg2 = arg2;
    }

    /**
     * Filters the source picture with this entry's type off the main thread and posts the result
     * to the listener on the main thread (null when there is no source).
     */
    public void getAsyncIconBitmap(final BMWBAsyncPostIconListener listener, final Bitmap src, final Context context) {
        AppExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap icon = (src == null || src.isRecycled()) ? null
                        : GPUFilter.filterForType(context, src, filterType);
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.postIcon(icon);
                    }
                });
            }
        });
    }
}
