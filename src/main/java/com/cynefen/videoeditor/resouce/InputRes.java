/*
 * A media clip in a slideshow or video project: a video (resType 0) or an image-like item, with
 * cut range, size, rotation, flips, volume, display time, transition and effect data on top of
 * VideoImageRes. The Parcel constructor and writeToParcel must read and write the same fields in
 * the same order, starting with the base class fields. updateTotalMs derives the clip's on-screen
 * length from the cut range or the image timing plus the transition time. cropTmpPath builds cache
 * file names in the temp directory that encode every setting affecting the rendered frame, so
 * different settings map to different files. copy makes a field-by-field copy whose object fields
 * stay shared.
 */
package com.cynefen.videoeditor.resouce;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualano.videoeffect.magicfx.R;

import java.io.File;

import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.cynefen.slideshow.activity.SysSlideShowConfig;
import org.cynefen.slideshow.trans.TransRes;
import org.cynefen.slideshow.utils.VideoImageRes;

public class InputRes extends VideoImageRes implements Parcelable {

    public Object effectItem;
    public int effectItemId = -1;
    public String iconThumbPath = null;
    public String filePath = null;
    /**
     * resType 0 is video; resType 2 gets paths keyed on bgColor; other values use image timing.
     */
    public int resType;// 0--VIDEO
    public long cutStartTimeMs = 0;
    /**
     * -1 means no end cut, so the clip runs to durationMs.
     */
    public long cutEndTimeMs = -1;
    public int videoWidth;
    public int videoHeight;
    public int videoRotation;
    public float videoVolume = 1.0F;
    public long durationMs = 0;
    public boolean isFlipHorizontal = false;
    public boolean isFlipVertical = false;
    public int totalShowMs = 0;
    public BMVideoMediaItem videoMediaItem;
    public boolean isVideStart = false;
    public boolean isVideoEnd = false;


    public InputRes() {
    }

    /**
     * effectItem and iconThumbPath are not parcelled, so after unparcelling they hold their
     * defaults (null).
     */
    protected InputRes(Parcel in) {
        super(in);
        filePath = in.readString();
        resType = in.readInt();
        cutStartTimeMs = in.readLong();
        cutEndTimeMs = in.readLong();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        videoRotation = in.readInt();
        durationMs = in.readLong();

        // Read in this slot because writeToParcel writes it right after durationMs.
        userRotation = in.readInt();
        isFlipHorizontal = in.readByte() != 0;
        isFlipVertical = in.readByte() != 0;
        totalShowMs = in.readInt();

        videoVolume = in.readFloat();
        videoMediaItem = in.readParcelable(BMVideoMediaItem.class.getClassLoader());

        isVideStart = in.readByte() != 0;
        isVideoEnd = in.readByte() != 0;
        effectItemId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);

        dest.writeString(filePath);
        dest.writeInt(resType);
        dest.writeLong(cutStartTimeMs);
        dest.writeLong(cutEndTimeMs);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(videoRotation);
        dest.writeLong(durationMs);

        dest.writeInt(userRotation);
        dest.writeByte((byte) (isFlipHorizontal ? 1 : 0));
        dest.writeByte((byte) (isFlipVertical ? 1 : 0));
        dest.writeInt(totalShowMs);

        dest.writeFloat(videoVolume);
        dest.writeParcelable(videoMediaItem, flags);

        dest.writeByte((byte) (isVideStart ? 1 : 0));
        dest.writeByte((byte) (isVideoEnd ? 1 : 0));
        dest.writeInt(effectItemId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TransRes getTransRes() {
        if (transRes != null) {
            return transRes;
        }
        return null;
    }

    @Override
    public int getTransTime() {
        // A transition named trans_none counts as 0 ms, whatever time it holds.
        if (transRes == null || transRes.getTransNameResId() == R.string.trans_none)
            return 0;
        return transRes.getTransTime();
    }

    public int updateTotalMs() {
        // Reset first so repeated calls don't accumulate.
        this.totalShowMs = 0;
        if (resType == 0) {
            // Example: durationMs 8000, cutStartTimeMs 1000, cutEndTimeMs -1 gives 7000; with a
            // 500 ms transition the total is 7500.
            this.totalShowMs += (cutEndTimeMs == -1 ? durationMs : cutEndTimeMs) - cutStartTimeMs;
        } else {
            // Images last their base showTimes plus lastTime.
            this.totalShowMs += (this.getShowTimes() + this.getLastTime());
        }
        this.totalShowMs += getTransTime();
        return totalShowMs;
    }

    public String cropIconThumbPath() {
        // For resType 2 the bgColor is appended in hex, so bgColor 255 adds "cff".
        if (resType != 2) {
            return SysSlideShowConfig.TEMPSAVEDIR + File.separator + keyId + "_icon.data";
        } else {
            return SysSlideShowConfig.TEMPSAVEDIR + File.separator + keyId
                    + "c" + String.format("%x", bgColor) + "_icon.data";
        }
    }

    public String cropVideoFirstFrameFileName() {
        return null;
    }
    public String cropVideoLastFrameFileName() {
        return null;
    }
    /**
     * Plain variant: start-frame key only, with no background, fit or filter segments.
     */
    @Override
    public String cropTmpSdPath() {
        return cropTmpPath(false, false, false);
    }

    public String cropTmpSdFitBgPath() {
        return cropTmpPath(false, true, false);
    }

    public String cropTmpSdFilterPath() {
        return cropTmpPath(false, true, true);
    }

    public String cropTmpPath() {
        return cropTmpPath(false, true, true);
    }

    /**
     * Segments are appended in a fixed order: key, cut time (video only), then either the colour
     * (resType 2) or border, fit/rotation/flip/background and filter, then ".data".
     */
    public String cropTmpPath(boolean isForEndTime, boolean isWitBg, boolean needFilter) {
        String filePath = SysSlideShowConfig.TEMPSAVEDIR + File.separator + keyId;
        if (resType == 0) {
            // The start frame is keyed on cutStartTimeMs; the end frame is keyed on cutEndTimeMs,
            // or "_en" when there is no end cut.
            if (!isForEndTime)
                filePath = filePath + "_s" + cutStartTimeMs;
            else {
                if (cutEndTimeMs == -1) {
                    filePath = filePath + "_en";
                } else {
                    filePath = filePath + "_e" + cutEndTimeMs;
                }
            }
        }
        if (resType == 2) {
            filePath = filePath + "_c" + String.format("%x", this.bgColor);
        } else {
            if (this.borderRes != null) {
                filePath += "_B" + this.borderRes.getName();
            }
            // Added only when a background is requested and the frame is changed; mFitState 0 or 1
            // with no rotation or flip adds nothing. Example: key K, video, cutStart 1000,
            // mFitState 2, userRotation 90, horizontal flip, no blur, bgColor 0 gives
            // K_s1000_f2_r90_fh_b0.data.
            if (isWitBg && (mFitState > 1 || userRotation != 0 || isFlipVertical || isFlipHorizontal)) {
                filePath = filePath + "_f" + mFitState + "_r" + userRotation;
                if (isFlipHorizontal) {
                    filePath = filePath + "_fh";
                }
                if (isFlipVertical) {
                    filePath = filePath + "_fv";
                }
                // A blurred background gets a bare "_b"; a solid one gets "_b" plus the colour in
                // hex.
                if (isBlurBg) {
                    filePath = filePath + "_b";
                } else {
                    filePath = filePath + "_b" + String.format("%x", bgColor);
                }
            }
            if (needFilter) {
                // NOFILTER adds nothing, so an unfiltered item shares its path with the no-filter
                // variant.
                if (mFilterRes != null && mFilterRes.getFilterType() != GPUFilterType.NOFILTER) {
                    filePath = filePath + "_" + mFilterRes.getFilterType();
                }
            }
        }
        filePath = filePath + ".data";
        return filePath;
    }

    /**
     * Object fields such as videoMediaItem, transRes, mFilterRes, borderRes and effectItem are
     * assigned by reference, so changing them through either copy affects both.
     */
    public InputRes copy() {
        super.copyImageRes();
        InputRes resCopy = new InputRes();
        resCopy.filePath = this.filePath;
        resCopy.resType = this.resType;
        resCopy.cutStartTimeMs = this.cutStartTimeMs;
        resCopy.cutEndTimeMs = this.cutEndTimeMs;
        resCopy.durationMs = this.durationMs;
        resCopy.videoVolume = this.videoVolume;
        resCopy.videoWidth = this.videoWidth;
        resCopy.videoHeight = this.videoHeight;
        resCopy.videoRotation = this.videoRotation;
        resCopy.userRotation = this.userRotation;
        resCopy.isFlipHorizontal = this.isFlipHorizontal;
        resCopy.isFlipVertical = this.isFlipVertical;
        resCopy.totalShowMs = this.totalShowMs;
        resCopy.videoMediaItem = this.videoMediaItem;
        resCopy.rotate = this.rotate;
        resCopy.icon = this.icon;
        resCopy.isBlurBg = this.isBlurBg;
        resCopy.bgColor = this.bgColor;
        resCopy.showTimes = this.showTimes;
        resCopy.lastTime = this.lastTime;
        resCopy.transRes = this.transRes;
        resCopy.mediaItem = this.mediaItem;
        resCopy.isPlayAnimation = this.isPlayAnimation;
        resCopy.startScale = this.startScale;
        resCopy.endScale = this.endScale;
        resCopy.startLeftTopPoint = this.startLeftTopPoint;
        resCopy.endLeftTopPoint = this.endLeftTopPoint;
        resCopy.startPercent = this.startPercent;
        resCopy.endPercent = this.endPercent;
        resCopy.mFilterRes = this.mFilterRes;
        resCopy.borderRes = this.borderRes;
        resCopy.effectItem = this.effectItem;
        resCopy.effectItemId = this.effectItemId;
        resCopy.isVideStart = this.isVideStart;
        resCopy.isVideoEnd = this.isVideoEnd;
        resCopy.isNeedBeSquare = this.isNeedBeSquare;
        resCopy.mFitState = this.mFitState;
        resCopy.isBlurBg = this.isBlurBg;
        resCopy.blurSize = this.blurSize;
        resCopy.bgColor = this.bgColor;
        resCopy.mFilterType = this.mFilterType;

        return resCopy;
    }

    /**
     * Parcelled after durationMs, and part of the cache path whenever it is non-zero.
     */
    public int userRotation;

    /**
     * Required by Parcelable; it rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<InputRes> CREATOR = new Creator<InputRes>() {
        @Override
        public InputRes createFromParcel(Parcel in) {
            return new InputRes(in);
        }

        @Override
        public InputRes[] newArray(int size) {
            return new InputRes[size];
        }
    };
}
