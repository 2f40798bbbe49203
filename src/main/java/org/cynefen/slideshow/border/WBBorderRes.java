/*
 * A frame resource that adds a border type, eight asset paths and four insets to the name and
 * image fields of BMWBImageRes. It travels between components as a Parcel. writeToParcel writes
 * the base fields and then its own fields in a fixed order, and the Parcel constructor reads them
 * back in the same order. The bitmap getters decode their piece from the app's assets at the
 * moment they are called.
 */
package org.cynefen.slideshow.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.resource.BMWBImageRes;

/**
 * A photo frame. Without a border type it is a nine-patch frame built from four corner and four
 * edge pictures in assets (WBBorderUtils draws it); an IMAGE frame is one whole picture.
 */
public class WBBorderRes extends BMWBImageRes implements Parcelable {

    /**
     * Parceled as name() and restored with valueOf, so a constant read from a parcel must exist in
     * the enum.
     */
    public enum BorderType {
        IMAGE
    }

    /**
     * Null unless a parcel carried a type; this class has no setter for it.
     */
    private BorderType borderType;
    /**
     * Each path is an asset path passed to BMBitmapUtil.getImageFromAssetsFile when its bitmap is
     * asked for.
     */
    private String leftUri;
    private String rightUri;
    private String topUri;
    private String bottomUri;
    private String leftTopCornorUri;
    private String leftBottomCornorUri;
    private String rightTopCornorUri;
    private String rightBottomCornorUri;
    /**
     * Insets of the picture area inside the frame artwork (left, top, right, bottom), in artwork
     * pixels.
     */
    private int innerPx;
    private int innerPy;
    private int innerPx2;
    private int innerPy2;

    public WBBorderRes() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: five base fields, the type, eight paths,
     * then four ints. Any mismatch shifts every later field.
     */
    protected WBBorderRes(Parcel in) {
        setName(in.readString());
        setIconFileName(in.readString());
        String iconType = in.readString();
        // writeString(null) comes back as null, so a missing type restores as null instead of
        // valueOf throwing.
        setIconType(iconType == null ? null : LocationType.valueOf(iconType));
        setImageFileName(in.readString());
        String imageType = in.readString();
        setImageType(imageType == null ? null : LocationType.valueOf(imageType));
        String type = in.readString();
        borderType = type == null ? null : BorderType.valueOf(type);
        leftUri = in.readString();
        rightUri = in.readString();
        topUri = in.readString();
        bottomUri = in.readString();
        leftTopCornorUri = in.readString();
        leftBottomCornorUri = in.readString();
        rightTopCornorUri = in.readString();
        rightBottomCornorUri = in.readString();
        innerPx = in.readInt();
        innerPy = in.readInt();
        innerPx2 = in.readInt();
        innerPy2 = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getName());
        dest.writeString(getIconFileName());
        // Enums are written by name, with null kept as null, to match the null checks in the
        // Parcel constructor.
        dest.writeString(getIconType() == null ? null : getIconType().name());
        dest.writeString(getImageFileName());
        dest.writeString(getImageType() == null ? null : getImageType().name());
        dest.writeString(borderType == null ? null : borderType.name());
        dest.writeString(leftUri);
        dest.writeString(rightUri);
        dest.writeString(topUri);
        dest.writeString(bottomUri);
        dest.writeString(leftTopCornorUri);
        dest.writeString(leftBottomCornorUri);
        dest.writeString(rightTopCornorUri);
        dest.writeString(rightBottomCornorUri);
        dest.writeInt(innerPx);
        dest.writeInt(innerPy);
        dest.writeInt(innerPx2);
        dest.writeInt(innerPy2);
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * Parcelable requires a public static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<WBBorderRes> CREATOR = new Creator<WBBorderRes>() {
        @Override
        public WBBorderRes createFromParcel(Parcel in) {
            return new WBBorderRes(in);
        }

        @Override
        public WBBorderRes[] newArray(int size) {
            return new WBBorderRes[size];
        }
    };

    public BorderType getBorderType() {
        return borderType;
    }

    public void setLeftUri(String leftUri) {
        this.leftUri = leftUri;
    }

    public void setRightUri(String rightUri) {
        this.rightUri = rightUri;
    }

    public void setTopUri(String topUri) {
        this.topUri = topUri;
    }

    public void setBottomUri(String bottomUri) {
        this.bottomUri = bottomUri;
    }

    public void setLeftTopCornorUri(String uri) {
        this.leftTopCornorUri = uri;
    }

    public void setLeftBottomCornorUri(String uri) {
        this.leftBottomCornorUri = uri;
    }

    public void setRightTopCornorUri(String uri) {
        this.rightTopCornorUri = uri;
    }

    public void setRightBottomCornorUri(String uri) {
        this.rightBottomCornorUri = uri;
    }

    /*
     * Each piece is decoded afresh from assets; the caller recycles it.
     */
    private static Bitmap asset(Context context, String path) {
        return BMBitmapUtil.getImageFromAssetsFile(context.getResources(), path);
    }

    /**
     * Each of the eight getters decodes only its own path, so a frame drawn from all of them
     * performs eight separate decodes.
     */
    public Bitmap getLeftBitmap(Context context) {
        return asset(context, leftUri);
    }

    public Bitmap getRightBitmap(Context context) {
        return asset(context, rightUri);
    }

    public Bitmap getTopBitmap(Context context) {
        return asset(context, topUri);
    }

    public Bitmap getBottomBitmap(Context context) {
        return asset(context, bottomUri);
    }

    public Bitmap getLeftTopCornorBitmap(Context context) {
        return asset(context, leftTopCornorUri);
    }

    public Bitmap getLeftBottomCornorBitmap(Context context) {
        return asset(context, leftBottomCornorUri);
    }

    public Bitmap getRightTopCornorBitmap(Context context) {
        return asset(context, rightTopCornorUri);
    }

    public Bitmap getRightBottomCornorBitmap(Context context) {
        return asset(context, rightBottomCornorUri);
    }

    public int getInnerPx() {
        return innerPx;
    }

    public int getInnerPy() {
        return innerPy;
    }

    public int getInnerPx2() {
        return innerPx2;
    }

    public int getInnerPy2() {
        return innerPy2;
    }
}
