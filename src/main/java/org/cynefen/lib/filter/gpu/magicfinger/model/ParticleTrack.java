/*
 * Records one finger stroke for a magic effect: a base MagicBean plus an ordered list of Track
 * samples, each holding two points and a time. Callers append samples with addTrack, which folds a
 * sample whose time equals the last one's into it, and validate the stroke with the static check
 * before use. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. copy gives a deep copy whose bean and points are not shared with the source.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParticleTrack implements Cloneable, Parcelable {

    public static final float SAME_PARTICLE_DIFF = 100f;

    private static final String TAG = "ParticleTrack";

    public static final Creator<ParticleTrack> CREATOR = new Creator<ParticleTrack>() {
        @Override
        public ParticleTrack createFromParcel(Parcel in) {
            return new ParticleTrack(in);
        }

        @Override
        public ParticleTrack[] newArray(int size) {
            return new ParticleTrack[size];
        }
    };

    /**
     * Null-tolerant wrapper so callers such as the filter manager can validate before
     * dereferencing; a null argument logs and returns false, otherwise the bean and sample count
     * decide.
     */
    public static boolean check(ParticleTrack particleTrack) {
        if (particleTrack != null) {
            return particleTrack.check();
        } else {
            Log.i(TAG, "check: particleTrack is null");
            return false;
        }
    }

    private MagicBean mBaseMagicBean;
    /**
     * The no-argument and MagicBean constructors back this with a CopyOnWriteArrayList, so
     * iterating while another thread appends does not throw; getTracks hands out this live list,
     * not a copy.
     */
    private List<Track> mTracks;

    private float MagicResScale = 0.5f;

    public float startTime;
    public float endTime = -1;

    private boolean isDebug = false;

    public ParticleTrack() {
        mTracks = new CopyOnWriteArrayList<>();
    }

    /**
     * Field order is debug byte, bean, typed track list, resolution scale, start time, end time;
     * changing one side without the other misaligns every later field.
     */
    protected ParticleTrack(Parcel in) {
        isDebug = in.readByte() != 0;
        mTracks = new CopyOnWriteArrayList<>();
        mBaseMagicBean = in.readParcelable(MagicBean.class.getClassLoader());
        mTracks = in.createTypedArrayList(Track.CREATOR);
        MagicResScale = in.readFloat();
        startTime = in.readFloat();
        endTime = in.readFloat();
    }

    public ParticleTrack(MagicBean baseMagicBean) {
        mTracks = new CopyOnWriteArrayList<>();
        mBaseMagicBean = baseMagicBean;
    }

    public MagicBean getBaseMagicBean() {
        return mBaseMagicBean;
    }

    public List<Track> getTracks() {
        return mTracks;
    }

    public int getSize() {
        return mTracks.size();
    }

    public float getMagicResScale() {
        return MagicResScale;
    }

    public void setMagicResScale(float magicResScale) {
        MagicResScale = magicResScale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isDebug ? 1 : 0));
        dest.writeParcelable(mBaseMagicBean, flags);
        dest.writeTypedList(mTracks);
        dest.writeFloat(MagicResScale);
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
    }

    /**
     * Only the final sample is compared, by exact float equality, so an earlier sample with the
     * same time is never merged. Example: samples at 0.10 and 0.20, adding one at 0.20 leaves two
     * samples whose last holds the new points; adding 0.30 then makes three.
     */
    public void addTrack(Track track) {
        if (mTracks == null) return;
        if (mTracks.isEmpty()) {
            mTracks.add(track);
        } else {
            // a track with the same time replaces the points of the last one
            Track lastTrack = mTracks.get(mTracks.size() - 1);
            if (track.time == lastTrack.time) {
                lastTrack.lastPoint = track.lastPoint;
                lastTrack.mPoint = track.mPoint;
            } else {
                mTracks.add(track);
            }
        }
    }

    /**
     * A stroke is usable only with a base bean and at least one sample; logging here depends on
     * isDebug.
     */
    private boolean check() {
        if (mBaseMagicBean == null) {
            if (isDebug) Log.i(TAG, "check: mBaseMagicBean is null");
            return false;
        }
        if (mTracks.size() < 1) {
            if (isDebug) Log.i(TAG, "check: mTracks size < 1");
            return false;
        }
        return true;
    }

    @Override
    public ParticleTrack clone() throws CloneNotSupportedException {
        ParticleTrack track = (ParticleTrack) super.clone();
        track.mBaseMagicBean = mBaseMagicBean.clone();
        track.mTracks = new ArrayList<>();
        for (Track mTrack : mTracks) {
            if (mTrack != null) {
                track.mTracks.add(mTrack.copy());
            }
        }
        return track;
    }

    /**
     * Turns the checked exception into a null result, so callers must test the returned value.
     */
    public ParticleTrack copy() {
        ParticleTrack clone = null;//深拷贝防止ParticleTrack污染
        try {
            clone = clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            if (isDebug) Log.i(TAG, "copy: ParticleTrack clone is null");
        }
        return clone;
    }


    /**
     * One stroke sample: a current point, a previous point and a time, parcelled in that order.
     */
    public static class Track implements Parcelable {
        public static final Creator<Track> CREATOR = new Creator<Track>() {
            @Override
            public Track createFromParcel(Parcel in) {
                return new Track(in);
            }

            @Override
            public Track[] newArray(int size) {
                return new Track[size];
            }
        };

        public PointF mPoint;
        public PointF lastPoint;
        public float time;

        public Track(PointF mPoint, PointF lastPoint, float time) {
            this.mPoint = mPoint;
            this.lastPoint = lastPoint;
            this.time = time;
        }

        protected Track(Parcel in) {
            mPoint = in.readParcelable(PointF.class.getClassLoader());
            lastPoint = in.readParcelable(PointF.class.getClassLoader());
            time = in.readFloat();
        }

        /**
         * New PointF objects are built from the coordinates so the copy shares no mutable point;
         * both points must be non-null.
         */
        public Track copy() {
            return new Track(new PointF(mPoint.x, mPoint.y), new PointF(lastPoint.x, lastPoint.y), time);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mPoint, flags);
            dest.writeParcelable(lastPoint, flags);
            dest.writeFloat(time);
        }

        @Override
        public String toString() {
            return "Track{" +
                    "mPoint=" + mPoint +
                    ", lastPoint=" + lastPoint +
                    ", time=" + time +
                    '}';
        }
    }
}
