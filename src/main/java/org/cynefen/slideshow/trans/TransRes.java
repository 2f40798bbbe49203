/*
 * TransRes describes one slideshow transition resource: its name (plain text or a string
 * resource), the file and icon it loads, timing and blend values, two optional scale-and-position
 * animations, and a linked effect item. Instances cross Android component boundaries through
 * Parcel, so writeToParcel and the protected Parcel constructor must handle the parceled fields in
 * exactly the same order. The two nested enums travel as their ordinal. getFileName2, getBitmap
 * and getIcon decide where a resource lives from its save type, isDownLoad and localSdPath. copy
 * builds a second instance for independent editing, but it shares the PointF and effectItem
 * objects with the original.
 */
package org.cynefen.slideshow.trans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Implements Parcelable by hand. Any field added here is lost when parceled unless it is written
 * and read in matching positions in both writeToParcel and the Parcel constructor.
 */
public class TransRes implements Parcelable {

    public String transName = null;//转场名称
    public int transNameResId = 0;//转场名称资源Id
    public String fileName = null;//转场文件名
    public boolean isDownLoad = false;//是否下载
    public String localSdPath = null;//本地Sd 路径
    public int transTime = 0;//转场时间
    public String iconName = null;//图标名称
    /**
     * Chooses how getIcon loads iconName, separately from resSaveType, which governs fileName.
     * Neither iconName nor this field is parceled, so both come back as their defaults (null and
     * ASSETS) after a round trip.
     */
    public ResSaveType iconResSaveType = ResSaveType.ASSETS;//icon 图标保存类型
    public int videoFPS = 0;//视频的帧率
    public int overlyMode = 0;//叠加模式
    public int reserve1 = 0;//预留字段1
    public int reserve2 = 0;//预留字段2
    public int reserve3 = 0;//预留字段3
    public boolean isPlayAnimation = false;//是否播放动画
    public float startScale = 1.0f; //开始缩放大小
    public float endScale = 1.0f; //结束缩放大小
    /**
     * Every new instance gets its own PointF objects, but copy and the setters store references.
     * Changing x or y on a copied instance's point also changes the source instance's point.
     */
    public PointF startLeftTopPoint = new PointF(0,0); //开始位置
    public PointF endLeftTopPoint = new PointF(0,0); //结束位置
    /**
     * These two fields are normally set together through setProcessPercent. Nothing clamps them or
     * checks that start is not greater than end.
     */
    public float startPercent = 0.0f;//转场开始百分比
    public float endPercent = 1.0f;//转场结束百分比

    public boolean isPlayAnimation2 = false;//是否播放第二个动画
    public float startScale2 = 1.0f; //开始缩放大小
    public float endScale2 = 1.0f; //结束缩放大小
    public PointF startLeftTopPoint2 = new PointF(0,0); //开始位置
    public PointF endLeftTopPoint2 = new PointF(0,0); //结束位置

    //关联特效Item
    public Object effectItem = null;//特效Item
    public int effectItemId = -1;// 特效Item Id

    //资源保存类型
    public enum ResSaveType implements Parcelable {
        /**
         * getBitmap and getIcon return null for this type. getFileName2 returns fileName
         * unchanged, as it does for ASSETS.
         */
        FILTER,
        ASSETS, //保存在 assets 中
        ONLINE; // 线上资源，下载后保存在 localSdPath/fileName

        public static Creator<ResSaveType> CREATOR = new Creator<ResSaveType>() {
            @Override
            public ResSaveType createFromParcel(Parcel source) {
                // values() is indexed directly. An int outside 0..2 throws
                // ArrayIndexOutOfBoundsException instead of returning a default.
                return ResSaveType.values()[source.readInt()];
            }

            @Override
            public ResSaveType[] newArray(int size) {
                return new ResSaveType[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        @Override
        public int describeContents() {
            return 0;
        }

    }

    //资源类型
    public enum ResType implements Parcelable {
        NOTRANS, //无转场
        FILTER,
        VIDEO, //视频
        SINGLE_IMAGE,//单张图片
        MUTIPLE_IMAGES,//多张图片
        MUTIPLE_IMAGES_IN_ONE,//多张图片在一张大图上
        SHADER,//着色器类型
        THEME_TRANS;

        public static Creator<ResType> CREATOR = new Creator<ResType>() {
            @Override
            public ResType createFromParcel(Parcel source) {
                // An out-of-range int throws ArrayIndexOutOfBoundsException here, just as it does
                // in ResSaveType.
                return ResType.values()[source.readInt()];
            }

            @Override
            public ResType[] newArray(int size) {
                return new ResType[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        @Override
        public int describeContents() {
            return 0;
        }

    }

    //资源保存类型
    public ResSaveType resSaveType = ResSaveType.ASSETS;
    //资源类型
    public ResType resType = ResType.FILTER;

    /**
     * Neither this field nor mIsGroup is parceled or carried over by copy. A parceled or copied
     * instance has a null item list and is not a group.
     */
    private CharSequence[] mItemArr;//子集列表
    private boolean mIsGroup = false;//是否是分组

    public TransRes() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans come back from single
     * bytes, where any non-zero byte means true.
     */
    protected TransRes(Parcel in) {
        this.transName = in.readString();
        this.transNameResId = in.readInt();
        this.fileName = in.readString();
        this.isDownLoad = in.readByte() != 0;
        this.localSdPath = in.readString();
        this.transTime = in.readInt();
        this.videoFPS = in.readInt();
        this.overlyMode = in.readInt();
        this.reserve1 = in.readInt();
        this.reserve2 = in.readInt();
        this.reserve3 = in.readInt();
        this.isPlayAnimation = in.readByte() != 0;
        this.startScale = in.readFloat();
        this.endScale = in.readFloat();
        this.startPercent = in.readFloat();
        this.endPercent = in.readFloat();
        // readParcelable returns null when a null point was written. Points set to null before
        // parceling therefore stay null instead of reverting to (0,0).
        this.startLeftTopPoint = in.readParcelable(PointF.class.getClassLoader());
        this.endLeftTopPoint = in.readParcelable(PointF.class.getClassLoader());

        this.isPlayAnimation2 = in.readByte() != 0;
        this.startScale2 = in.readFloat();
        this.endScale2 = in.readFloat();
        this.startLeftTopPoint2 = in.readParcelable(PointF.class.getClassLoader());
        this.endLeftTopPoint2 = in.readParcelable(PointF.class.getClassLoader());
        // writeParcelable stored the enum's class name before its ordinal, so the class loader
        // given here must be able to resolve the enum type.
        this.resSaveType = in.readParcelable(ResSaveType.class.getClassLoader());
        this.resType = in.readParcelable(ResType.class.getClassLoader());

        // Read last because writeToParcel writes it last. Moving either call shifts every value
        // after it.
        this.effectItemId = in.readInt();

    }

    /**
     * Writes the Parcelable state. iconName, iconResSaveType, effectItem, mItemArr and mIsGroup
     * are not written, so a parceled copy holds their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.transName);
        dest.writeInt(this.transNameResId);
        dest.writeString(this.fileName);
        // Parcel has no boolean write here, so the flag is written as one byte, 1 or 0, and
        // decoded in the constructor by comparing it with 0.
        dest.writeByte(this.isDownLoad ? (byte) 1 : (byte) 0);
        dest.writeString(this.localSdPath);
        dest.writeInt(this.transTime);
        dest.writeInt(this.videoFPS);
        dest.writeInt(this.overlyMode);
        dest.writeInt(this.reserve1);
        dest.writeInt(this.reserve2);
        dest.writeInt(this.reserve3);
        dest.writeByte(this.isPlayAnimation ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.startScale);
        dest.writeFloat(this.endScale);
        dest.writeFloat(this.startPercent);
        dest.writeFloat(this.endPercent);
        dest.writeParcelable(this.startLeftTopPoint, flags);
        dest.writeParcelable(this.endLeftTopPoint, flags);

        dest.writeByte(this.isPlayAnimation2 ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.startScale2);
        dest.writeFloat(this.endScale2);
        dest.writeParcelable(this.startLeftTopPoint2, flags);
        dest.writeParcelable(this.endLeftTopPoint2, flags);
        // The enums go through writeParcelable, which prefixes the class name; their own
        // writeToParcel then adds only the ordinal.
        dest.writeParcelable(this.resSaveType, flags);
        dest.writeParcelable(this.resType, flags);
        dest.writeInt(effectItemId);

    }

    public static final Creator<TransRes> CREATOR = new Creator<TransRes>() {
        @Override
        public TransRes createFromParcel(Parcel source) {
            // Delegates to the protected constructor, so every field order rule there applies to
            // objects created by the framework.
            return new TransRes(source);
        }

        @Override
        public TransRes[] newArray(int size) {
            return new TransRes[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the path to load. For ASSETS or FILTER it returns fileName as given, which may be a
     * relative asset name or null. For ONLINE it returns a joined path only when the resource is
     * downloaded and has a path. Example: ONLINE, downloaded, localSdPath "dir", fileName "a.png"
     * gives "dir/a.png" with Android's "/" separator.
     */
    public String getFileName2() {
        if (resSaveType != ResSaveType.ONLINE) {
            return fileName;
        }

        // TextUtils.isEmpty rejects both null and "", which is stricter than getBitmap's null-only
        // check on localSdPath. A downloaded ONLINE resource with no path yields null.
        if (isDownLoad && !TextUtils.isEmpty(localSdPath)) {
            return localSdPath + File.separator + fileName;
        }
        // Reached for ONLINE resources that are not yet downloaded or have no local path. Callers
        // must handle null.
        return null;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isDownLoad() {
        return isDownLoad;
    }

    public void setDownLoad(boolean downLoad) {
        isDownLoad = downLoad;
    }

    public String getLocalSdPath() {
        return localSdPath;
    }

    public void setLocalSdPath(String localSdPath) {
        this.localSdPath = localSdPath;
    }

    public ResType getResType() {
        return resType;
    }

    public void setResType(ResType resType) {
        this.resType = resType;
    }


    public String getTransName() {
        return transName;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }

    public int getTransNameResId() {
        return transNameResId;
    }

    public void setTransNameResId(int transNameResId) {
        this.transNameResId = transNameResId;
    }



    public int getTransTime() {
        return transTime;
    }

    public void setTransTime(int transTime) {
        this.transTime = transTime;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public ResSaveType getResSaveType() {
        return resSaveType;
    }

    public void setResSaveType(ResSaveType resSaveType) {
        this.resSaveType = resSaveType;
    }

    public int getVideoFPS() {
        return videoFPS;
    }

    public void setVideoFPS(int videoFPS) {
        this.videoFPS = videoFPS;
    }

    public ResSaveType getIconResSaveType() {
        return iconResSaveType;
    }

    public void setIconResSaveType(ResSaveType iconResSaveType) {
        this.iconResSaveType = iconResSaveType;
    }

    public int getOverlyMode() {
        return overlyMode;
    }

    public void setOverlyMode(int overlyMode) {
        this.overlyMode = overlyMode;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    public int getReserve2() {
        return reserve2;
    }

    public void setReserve2(int reserve2) {
        this.reserve2 = reserve2;
    }

    public int getReserve3() {
        return reserve3;
    }

    public void setReserve3(int reserve3) {
        this.reserve3 = reserve3;
    }

    /**
     * 根据Context 得到图片
     * @param context
     * @return
     */
    public Bitmap getBitmap(Context context) {
        // ASSETS opens fileName relative to the app's assets directory, and try-with-resources
        // closes the stream even if decoding fails. Any failure, or a FILTER or undownloaded
        // ONLINE type, yields null rather than an exception.
        if (resSaveType == ResSaveType.ASSETS) {
            //asset
            if (context == null || fileName == null) {
                return null;
            }
            try (InputStream in = context.getAssets().open(fileName)) {
                // decodeStream returns null when the data is not a decodable image, so a non-null
                // return is not guaranteed even without an exception.
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else if (resSaveType == ResSaveType.ONLINE && isDownLoad) {
            //线上已下载
            if (context == null || fileName == null || localSdPath == null) {
                return null;
            }
            try {
                // decodeFile returns null for a missing or undecodable file instead of throwing,
                // so the catch mainly covers runtime errors. A null result is the usual sign of
                // failure here.
                return BitmapFactory.decodeFile(localSdPath + File.separator + fileName);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Mirrors getBitmap, but uses iconName and iconResSaveType. The downloaded branch still
     * depends on the shared isDownLoad and localSdPath, so the icon is looked up in the same
     * directory as the main file.
     */
    public Bitmap getIcon(Context context) {
        if (iconResSaveType == ResSaveType.ASSETS) {
            //asset
            if (context == null || iconName == null) {
                return null;
            }
            try (InputStream in = context.getAssets().open(iconName)) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else if (iconResSaveType == ResSaveType.ONLINE && isDownLoad) {
            //线上已下载
            if (context == null || iconName == null || localSdPath == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeFile(localSdPath + File.separator + iconName);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }



    public boolean isPlayAnimation() {
        return isPlayAnimation;
    }

    public void setPlayAnimation(boolean playAnimation) {
        isPlayAnimation = playAnimation;
    }

    public float getStartScale() {
        return startScale;
    }

    public void setStartScale(float startScale) {
        this.startScale = startScale;
    }

    public float getEndScale() {
        return endScale;
    }

    public void setEndScale(float endScale) {
        this.endScale = endScale;
    }

    public PointF getStartLeftTopPoint() {
        return startLeftTopPoint;
    }

    public void setStartLeftTopPoint(PointF startLeftTopPoint) {
        this.startLeftTopPoint = startLeftTopPoint;
    }

    public PointF getEndLeftTopPoint() {
        return endLeftTopPoint;
    }

    public void setEndLeftTopPoint(PointF endLeftTopPoint) {
        this.endLeftTopPoint = endLeftTopPoint;
    }

    public String getTransName(Context context) {
        // An unset id (0, or -1 for a theme's own name) falls back to transName. A resource id is
        // resolved through context, which then must be non-null.
        if (getTransNameResId() > 0) {
            // A positive id takes precedence over any transName text. getString throws
            // Resources.NotFoundException if the id is not a string resource.
            return context.getString(getTransNameResId());
        }
        return getTransName();
    }

    public float getStartPercent() {
        return startPercent;
    }

    public float getEndPercent() {
        return endPercent;
    }

    /**
     * Stores both bounds exactly as given. The class checks neither order nor range.
     */
    public void setProcessPercent(float startPercent, float endPercent) {
        this.startPercent = startPercent;
        this.endPercent = endPercent;
    }

    public void setItemArr(CharSequence[] itemArr) {
        mItemArr = itemArr;
    }

    public CharSequence[] getItemArr() {
        return mItemArr;
    }

    public void setIsGroup(boolean isGroup) {
        mIsGroup = isGroup;
    }

    public boolean getIsGroup() {
        return mIsGroup;
    }

    /**
     * 获取一份copy
     * @return
     */
    public TransRes copy() {
        // The new instance starts from the no-argument constructor's defaults, so mItemArr and
        // mIsGroup stay null and false in the copy.
        TransRes trans = new  TransRes();

        trans.transName = this.transName;
        trans.transNameResId = this.transNameResId;
        trans.fileName = this.fileName;
        trans.resType = this.resType;
        trans.resSaveType = this.resSaveType;
        trans.isDownLoad = this.isDownLoad;
        trans.localSdPath = this.localSdPath;
        trans.transTime = this.transTime;
        trans.iconName = this.iconName;
        trans.iconResSaveType = this.iconResSaveType;
        trans.videoFPS = this.videoFPS;
        trans.overlyMode = this.overlyMode;
        trans.reserve1 = this.reserve1;
        trans.reserve2 = this.reserve2;
        trans.reserve3 = this.reserve3;
        trans.isPlayAnimation = this.isPlayAnimation;
        trans.startScale = this.startScale;
        trans.endScale = this.endScale;
        // The copy keeps the same PointF references as this instance rather than new points, for
        // both animations.
        trans.startLeftTopPoint = this.startLeftTopPoint;
        trans.endLeftTopPoint = this.endLeftTopPoint;
        trans.startPercent = this.startPercent;
        trans.endPercent = this.endPercent;

        trans.isPlayAnimation2 = this.isPlayAnimation2;
        trans.startScale2 = this.startScale2;
        trans.endScale2 = this.endScale2;
        trans.startLeftTopPoint2 = this.startLeftTopPoint2;
        trans.endLeftTopPoint2 = this.endLeftTopPoint2;

        //特效
        trans.effectItem = effectItem;
        trans.effectItemId = effectItemId;

        return trans;
    }

}
