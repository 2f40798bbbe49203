/*
 * Holds the particle tracks of one layer as a list plus a redo stack: pushFingerCache moves the
 * newest track to the cache, and popFingerCache moves it back. Adding a valid track clears the
 * cache, so redo steps are lost after new input. One process-wide instance comes from a holder
 * class.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MagicFingerManager {
    private static final String TAG = "MagicFingerManager";

    private boolean isDebug = false;

    //后退的轨迹缓存
    private List<ParticleTrack> mParticleTrackBackCache = new ArrayList<>();
    //整个图层的数据
    private List<ParticleTrack> mParticleTrackList = new ArrayList<>();

    private MagicFingerManager() {
    }

    /**
     * 获得manager的实例
     *
     * @return MagicFingerManager
     */
    public static MagicFingerManager getInstance() {
        // getInstance and getInstanceNoClear return the same instance and neither calls clear;
        // data is cleared only through clear().
        return SingleManger.MANGER;
    }

    /**
     * 获得manager的实例,不会调用clear()清除之前的数据
     *
     * @return MagicFingerManager
     */
    public static MagicFingerManager getInstanceNoClear() {
        return SingleManger.MANGER;
    }

    /**
     * 获得第index个轨迹
     *
     * @param index index
     * @return ParticleTrack
     */
    public ParticleTrack getParticleTrack(int index) {
        if (index >= mParticleTrackList.size() || index < 0) {
            if (isDebug) {
                Log.i(TAG, "getParticleTrack: index out of arrays bounds");
            }
            return null;
        }
        return mParticleTrackList.get(index);
    }

    //轨迹的数量
    public int getSize() {
        return mParticleTrackList.size();
    }

    //缓存的大小
    public int getCacheSize() {
        return mParticleTrackBackCache.size();
    }

    //后退 - 缓存这一步
    public void pushFingerCache() {
        int size = mParticleTrackList.size();
        if (size > 0) {
            // Example: list [A, B] with an empty cache becomes [A] and [B]; popFingerCache then
            // restores [A, B].
            mParticleTrackBackCache.add(mParticleTrackList.remove(size - 1));
        }
    }

    //前进 - 恢复这一步
    public void popFingerCache() {
        int size = mParticleTrackBackCache.size();
        if (size > 0) {
            mParticleTrackList.add(mParticleTrackBackCache.remove(size - 1));
        }
    }

    //添加一个轨迹
    public void addParticleTrack(ParticleTrack particleTrack) {
        if (ParticleTrack.check(particleTrack)) {
            // New input discards the redo steps.
            mParticleTrackBackCache.clear();
            mParticleTrackList.add(particleTrack);
            if (isDebug) {
                Log.i(TAG, "addParticleTrack: " + particleTrack.toString());
            }
            return;
        }
        if (isDebug) {
            Log.i(TAG, "addParticleTrack: particleTrack is not support");
        }
    }

    //添加轨迹
    public void addParticlerTracks(List<ParticleTrack> particleTracks) {
        // Unlike addParticleTrack, these tracks are added without the check and the redo cache is
        // kept.
        if (particleTracks != null) {
            mParticleTrackList.addAll(particleTracks);
        }
    }

    //清除所有的数据
    public void clear() {
        mParticleTrackList.clear();
        mParticleTrackBackCache.clear();
    }

    //清除后退的缓存
    public void clearFingerCache() {
        mParticleTrackBackCache.clear();
    }

    /**
     * Prints each track's bean fields followed by its points and times.
     */
    public void log() {
        for (ParticleTrack track : mParticleTrackList) {
            track.getBaseMagicBean().log();
            for (ParticleTrack.Track trackStone : track.getTracks()) {
                Log.i(TAG, "x: " + trackStone.mPoint.x
                    + " , y: " + trackStone.mPoint.y + " , time: " + trackStone.time);
            }
        }
    }

    /**
     * Holder idiom: the JVM creates MANGER once, on first access to this class, with no explicit
     * locking.
     */
    static class SingleManger {
        static final MagicFingerManager MANGER = new MagicFingerManager();
    }
}
