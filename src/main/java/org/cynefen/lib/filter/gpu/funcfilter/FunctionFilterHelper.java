/*
 * Carries one filter's settings between components as a Parcelable. The constructor fixes the
 * type. The build mode, blend amount, image name and time window are set afterwards. All six
 * fields are written to and read from a Parcel in the same order.
 */
package org.cynefen.lib.filter.gpu.funcfilter;

import android.os.Parcel;
import android.os.Parcelable;

import org.galmerix.lib.filter.gpu.GPUFilterType;

/**
 * What it takes to rebuild one held filter at save time: its type, how it is built (resType 1
 * from the type alone, 2 as a blend with an asset image at arg1 percent) and the time window it
 * was held over, in ms of the clip.
 */
public class FunctionFilterHelper implements Parcelable {
    private GPUFilterType filterType;
    private int resType;
    private int arg1;
    private String imageName;
    /**
     * Start and end stay -1 until their setters are called.
     */
    private int startTime = -1;
    private int endTime = -1;

    public FunctionFilterHelper(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected FunctionFilterHelper(Parcel in) {
        // readParcelable needs GPUFilterType's class loader to recreate the stored type.
        filterType = in.readParcelable(GPUFilterType.class.getClassLoader());
        resType = in.readInt();
        arg1 = in.readInt();
        imageName = in.readString();
        startTime = in.readInt();
        endTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(filterType, flags);
        dest.writeInt(resType);
        dest.writeInt(arg1);
        dest.writeString(imageName);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<FunctionFilterHelper> CREATOR = new Creator<FunctionFilterHelper>() {
        @Override
        public FunctionFilterHelper createFromParcel(Parcel in) {
            return new FunctionFilterHelper(in);
        }

        @Override
        public FunctionFilterHelper[] newArray(int size) {
            return new FunctionFilterHelper[size];
        }
    };

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
