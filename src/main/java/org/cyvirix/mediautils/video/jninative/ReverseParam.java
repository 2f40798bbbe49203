/*
 * Carries settings for a video reversal job: input, output and temporary paths, an optional cut
 * window, optional scaling, keyframe snapshots, and the setParamR and rCnt pair. It can be sent
 * through a Parcel. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order and types, because a Parcel stores values by position with no names.
 */
package org.cyvirix.mediautils.video.jninative;

import android.os.Parcel;
import android.os.Parcelable;

public class ReverseParam implements Parcelable {
    public String inputFileName;
    public String outputFileName;

    public boolean isCut = false;
    public int startMiSec = 0;  //剪切开始时间
    public int endMiSec = 0;  //剪切结束时间
    public int totalCutMs = 0;

    public boolean isScale = false;
    public int scaleWidth = 0;
    public int scaleHeight = 0;

    public boolean snapKeyFrame = false;
    public int snapCnt = 1;   //  快照

    public boolean setParamR = false;
    public int rCnt = 1;

    public ReverseParam() {
    }


    /**
     * CREATOR is the static field the Parcelable mechanism looks up to rebuild objects; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ReverseParam> CREATOR = new Parcelable.Creator<ReverseParam>() {

        @Override
        public ReverseParam createFromParcel(Parcel in) {
            return new ReverseParam(in);
        }

        @Override
        public ReverseParam[] newArray(int size) {
            return new ReverseParam[size];
        }

    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inputFileName);
        dest.writeString(this.outputFileName);
        // Booleans go out as a byte, 1 for true and 0 for false, and the reader treats any nonzero
        // byte as true.
        dest.writeByte((byte) (this.isCut ? 1 : 0));
        dest.writeInt(this.startMiSec);
        dest.writeInt(this.endMiSec);
        dest.writeInt(this.totalCutMs);

        dest.writeByte((byte) (this.isScale ? 1 : 0));
        dest.writeInt(this.scaleWidth);
        dest.writeInt(this.scaleHeight);

        dest.writeByte((byte) (this.snapKeyFrame ? 1 : 0));
        dest.writeInt(this.snapCnt);

        dest.writeByte((byte) (this.setParamR ? 1 : 0));
        dest.writeInt(this.rCnt);
        // tmpFileName is written last, after rCnt, and the constructor reads it last too;
        // inserting a field at a different spot in only one of the two methods would shift every
        // later value.
        dest.writeString(this.tmpFileName);
    }

    protected ReverseParam(Parcel in) {
        this.inputFileName = in.readString();
        this.outputFileName = in.readString();

        this.isCut = in.readByte() != 0;
        this.startMiSec = in.readInt();
        this.endMiSec = in.readInt();
        this.totalCutMs = in.readInt();

        this.isScale = in.readByte() != 0;
        this.scaleWidth = in.readInt();
        this.scaleHeight = in.readInt();

        this.snapKeyFrame = in.readByte() != 0;
        this.snapCnt = in.readInt();
        this.setParamR = in.readByte() != 0;
        this.rCnt = in.readInt();
        this.tmpFileName = in.readString();
    }

    /**
     * Declared after the constructors, but it is still part of the parceled state, at the end of
     * the sequence.
     */
    public String tmpFileName;
}
