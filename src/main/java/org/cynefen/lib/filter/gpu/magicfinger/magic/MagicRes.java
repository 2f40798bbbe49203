/*
 * Describes one animated sticker and chooses which frame image to show at a given moment. A
 * frame's file path is built from path, prefix, a frame index and postfix, where the index comes
 * from elapsed time and fps and either wraps over resCount or keeps growing, depending on mode.
 * gravity, radio and scale tell the renderer where and how large to place the quad. It is
 * Parcelable: writeToParcel writes the superclass fields then its own in a fixed order, which the
 * Parcel constructor must read back in exactly the same order.
 */
package org.cynefen.lib.filter.gpu.magicfinger.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

public class MagicRes extends MagicBean {

    /**
     * Used in getCurrentBitmap as 1000 / fps, which treats start and frame times as milliseconds.
     */
    public int fps = 30; // 动画帧率

    public int resCount; // 动画文件个数
    public String prefix; // 动画文件名称前缀
    public String postfix; // 动画文件名称后缀
    public int resType; // 动画类型

    public String path; // 动画文件路径
    public int mode = 1;

    /**
     * Must equal one of the position constants below for a specific layout; any other non-null
     * string is drawn centered.
     */
    public String gravity = BOTTOM_CENTER;
    /**
     * Width divided by height of the sticker; makeCUBE divides by it, so it must not be zero.
     */
    public float radio = 1;
    public float scale = .3f;
    public String tip;
    public String zipPath; // 压缩包地址
    public int isAssets = 0;

    /**
     * 贴纸位置
     */
    public static final String CENTER = "CENTER"; // 中
    public static final String BOTTOM_CENTER = "BOTTOM_CENTER"; // 底部中心
    public static final String TOP_CENTER = "TOP_CENTER"; // 顶部中心
    public static final String LEFT_CENTER = "LEFT_CENTER"; // 左边中心
    public static final String LEFT_TOP = "LEFT_TOP"; // 左顶部
    public static final String LEFT_BOTTOM = "LEFT_BOTTOM"; // 左底部
    public static final String RIGHT_TOP = "RIGHT_TOP"; // 右边顶部
    public static final String RIGHT_CENTER = "RIGHT_CENTER"; // 右边中心
    public static final String RIGHT_BOTTOM = "RIGHT_BOTTOM"; // 右底部

    public MagicRes() {
        super();
    }

    /**
     * Reads in the same order writeToParcel writes; tip and zipPath are not part of the parcel.
     */
    protected MagicRes(Parcel in) {
        super(in);
        fps = in.readInt();
        resCount = in.readInt();
        prefix = in.readString();
        postfix = in.readString();
        resType = in.readInt();
        path = in.readString();
        mode = in.readInt();
        gravity = in.readString();
        radio = in.readFloat();
        scale = in.readFloat();
        isAssets = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(fps);
        dest.writeInt(resCount);
        dest.writeString(prefix);
        dest.writeString(postfix);
        dest.writeInt(resType);
        dest.writeString(path);
        dest.writeInt(mode);
        dest.writeString(gravity);
        dest.writeFloat(radio);
        dest.writeFloat(scale);
        dest.writeInt(isAssets);
    }

    public static final Parcelable.Creator<MagicRes> CREATOR = new Parcelable.Creator<MagicRes>() {
        @Override
        public MagicRes createFromParcel(Parcel in) {
            return new MagicRes(in);
        }

        @Override
        public MagicRes[] newArray(int size) {
            return new MagicRes[size];
        }
    };

    /**
     * Example: fps 30, startTime 0, frameTime 1000 gives 1000 / 33.33 = 30; in mode 1 with
     * resCount 24 the index is 30 % 24 = 6, so the file is path + prefix + "6" + postfix.
     */
    public Bitmap getCurrentBitmap(Context context, float startTime, float frameTime) {
        // 当前帧序号
        final int durationTime = (int) ((frameTime - startTime) / (1000.0f / fps));
        // Also rewrites the field, so a zero count is stored as 1 and index % resCount never
        // divides by zero.
        if (resCount == 0) {
            resCount = 1;
        }
        String path;
        boolean noCache = false;
        // The int cast truncates toward zero, so an elapsed time just under zero still yields
        // frame 0; only a full frame before the start returns a blank 100x100 bitmap.
        if(durationTime < 0){
            return Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
        }
        if (mode == 1){
            path = this.path + prefix + durationTime % resCount + postfix;
        }else{
            path = this.path + prefix + durationTime + postfix;
        }
        // Only resType 0 asks the manager not to cache the loaded bitmap.
        if(resType != 0){
            noCache = false;
        }else {
            noCache = true;
        }
        return MagicResManager.getInstance(context).getBitmap(path,noCache);
    }

    /**
     * Takes the first local entry from the manager, or a new instance with the field defaults if
     * there is none.
     */
    public static MagicRes defaultMagicRes(Context context){
        MagicRes magicRes = MagicResManager.getInstance(context).getLocalAtIndex(0);
        if(magicRes==null){
            return new MagicRes();
        }else {
            return magicRes;
        }
    }
}
