package org.galmerix.lib.filter.gpu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names of the GPU filters: the two image blends, the classic colour looks and the theme curves.
 * The name travels in a Parcel and in the assets' info.json files.
 */
public enum GPUFilterType implements Parcelable {
    NOFILTER,
    BLEND_SCREEN, BLEND_NORMAL,
    AMARO, MAYFAIR, RISE, HUDSON, VALENCIA, SIERRA, TOASTER, BRANNAN, WALDEN, HEFE, NASHVILLE, KELVIN,
    ASHBY, DOGPATCH,
    F4, F6, F10, F13;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<GPUFilterType> CREATOR = new Creator<GPUFilterType>() {
        @Override
        public GPUFilterType createFromParcel(Parcel source) {
            return GPUFilterType.valueOf(source.readString());
        }

        @Override
        public GPUFilterType[] newArray(int size) {
            return new GPUFilterType[size];
        }
    };
}
