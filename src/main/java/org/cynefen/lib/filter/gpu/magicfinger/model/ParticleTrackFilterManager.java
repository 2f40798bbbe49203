/*
 * Application-wide undo history for particle strokes. One instance, built lazily by a holder
 * class, keeps every accepted ParticleTrack in insertion order and a pool of MagicFilterGroup
 * objects keyed by the bean's magicName. Adding validates a stroke, records it and forwards it to
 * its group; removing takes the newest stroke off the history and pops that stroke's group.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.cynefen.lib.filter.gpu.magicfinger.MagicFingerFilter;

public class ParticleTrackFilterManager {

    private static final String TAG = "TrackFilterManager";

    private boolean isDebug = true;

    private ConcurrentHashMap<String, MagicFilterGroup> filterPool;
    private ArrayDeque<ParticleTrack> mParticleTracks;

    private ParticleTrackFilterManager() {
        filterPool = new ConcurrentHashMap<>();
        mParticleTracks = new ArrayDeque<>();
    }

    public static ParticleTrackFilterManager getInstance() {
        return SingleParticleTrackFilterManagerCreator.PARTICLE_TRACK_FILTER_MANAGER;
    }

    /**
     * The JVM initializes this holder, and so builds the manager, only on the first getInstance
     * call, and class initialization is thread-safe.
     */
    static class SingleParticleTrackFilterManagerCreator {
        static final ParticleTrackFilterManager PARTICLE_TRACK_FILTER_MANAGER = new ParticleTrackFilterManager();
    }

    /**
     * Empties the history only; the filter pool and its groups keep their state.
     */
    public void clearParticleTrack() {
        if (mParticleTracks != null) {
            mParticleTracks.clear();
        }
    }

    /**
     * Invalid or null strokes are rejected with null before anything is recorded. The instance
     * itself is stored, not a copy. A group is created on first use of a name and reused for every
     * later stroke with that name.
     */
    public MagicFingerFilter addParticleTrack(Context context, ParticleTrack particleTrack) {
        if (!ParticleTrack.check(particleTrack)) return null;

        String magicName = particleTrack.getBaseMagicBean().magicName;

        mParticleTracks.addLast(particleTrack);

        MagicFilterGroup magicFilterGroup = filterPool.get(magicName);

        if (magicFilterGroup == null) {
            magicFilterGroup = new MagicFilterGroup();

            filterPool.put(magicName, magicFilterGroup);
        }

        return magicFilterGroup.push(context, particleTrack);
    }


    /**
     * Returns null when the history is empty, the name is null or no group exists; in those last
     * two cases the stroke is still gone from the history.
     */
    public MagicFingerFilter removeParticleTrack() {
        ParticleTrack particleTrack = mParticleTracks.pollLast();

        if (particleTrack == null || particleTrack.getBaseMagicBean().magicName == null) {
            if (isDebug) {
                if (particleTrack == null) {
                    Log.e(TAG, "removeParticleTrack: ParticleTrack is null");
                } else {
                    Log.e(TAG, "removeParticleTrack: ParticleTrack's MagicBean's magicName is null");
                }
            }
            return null;
        }

        MagicFilterGroup magicFilterGroup = filterPool.get(particleTrack.getBaseMagicBean().magicName);

        if (magicFilterGroup == null) return null;

        return magicFilterGroup.pop();
    }

    /**
     * New list in oldest-to-newest order with only strokes that still pass check; elements are the
     * stored instances.
     */
    public ArrayList<ParticleTrack> getParticleTracks() {
        Iterator<ParticleTrack> iterator = mParticleTracks.iterator();
        ArrayList<ParticleTrack> tracks = new ArrayList<>();
        while (iterator.hasNext()) {
            ParticleTrack next = iterator.next();
            if (ParticleTrack.check(next)) {
                tracks.add(next);
            }
        }
        return tracks;
    }

    public int getSize() {
        return mParticleTracks.size();
    }

    public void clear() {
    }
}
