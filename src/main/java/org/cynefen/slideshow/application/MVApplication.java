/*
 * Sets up the application process. MultiDex is installed when the base context is attached. On
 * creation, the application context is kept in a static field, and the device is sorted into a
 * memory tier from its per-app memory class. The slideshow directory paths are then pointed at
 * app-named folders, and logging is switched off.
 */
package org.cynefen.slideshow.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.andview.refreshview.utils.LogUtils;

import org.cynefen.slideshow.activity.SysSlideShowConfig;

public class MVApplication extends Application{
    static Context context;
    int memoryVolume;
    public static boolean isLowMemoryDevice;
    public static boolean isMiddleMemoryDevice;
    public static boolean islargeMemoryDevice;

    public static boolean isSaveVideo =true;
    boolean isOrganicUser = false;
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();


    @Override
    public void onCreate() {
        super.onCreate();

        // 应用程序的Context对象
        context = MVApplication.this.getApplicationContext();
        ActivityManager activityManager =(ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        memoryVolume =activityManager.getMemoryClass();
        //根据内存等级区分设备类型

        if(activityManager.getMemoryClass()<=32)
            isLowMemoryDevice =true;
        // The tiers cover every value: 32 or less is low, 33 to 63 is middle, and 64 or more is
        // large. For example, a class of 48 sets only isMiddleMemoryDevice.
        if(activityManager.getMemoryClass()>32 && activityManager.getMemoryClass()<64){
            isMiddleMemoryDevice =true;
        }
        if(activityManager.getMemoryClass()>=64){
            islargeMemoryDevice =true;
        }

        // Needs the context captured above, and runs before any activity can read the directory
        // paths.
        SysSlideShowConfig.cropTempDirectory(context);

        //设置log 打印开关
        LogUtils.enableLog(false);

    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can load.
        MultiDex.install(base);
    }


}
