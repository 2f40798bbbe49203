package org.cynefen.lib.filter.gpu.magicfinger;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicEffectSystem;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.system.BalloonSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.BubbleSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.FireSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.FlyHeartSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.HeartSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.JellyfishSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.LipsSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.LoveSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.MagicSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.NoteSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.ParticleSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.RoseSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.SnowSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.StarSystem;
import org.cynefen.lib.filter.gpu.magicfinger.system.StardustSystem;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws the finger strokes of one magic over the frame. It holds up to MAX_TRACK_COUNT tracks of
 * that magic; at the current play time each track's points that have been reached emit particles
 * (born at the point's time), or, for an animated sticker magic (MagicRes), the sticker is drawn
 * at the track's latest point while the track lasts.
 */
public class MagicFingerFilter extends GPUImageFilter {
    public static final int MAX_TRACK_COUNT = 10;
    private static final int MAX_PARTICLES = 1000;

    private final Context mContext;
    private final MagicBean mMagicBean;
    private final List<ParticleTrack> mTracks = new ArrayList<>();
    private ParticleSystem mSystem;
    private float mCurrentTimeMs = 0;
    private float mEmittedUntilMs = -1;

    public MagicFingerFilter(Context context, MagicBean magicBean) {
        mContext = context;
        mMagicBean = magicBean;
    }

    /** Takes the track unless MAX_TRACK_COUNT tracks are already held. */
    public boolean addParticleTrack(ParticleTrack track) {
        synchronized (mTracks) {
            if (track == null || mTracks.size() >= MAX_TRACK_COUNT) {
                return false;
            }
            mTracks.add(track);
            mEmittedUntilMs = -1;
            return true;
        }
    }

    /**
     * Removes the newest track (the undo of a stroke). Returns this filter once it holds no track
     * any more, so the caller can drop it; null while tracks remain.
     */
    public MagicFingerFilter pop() {
        synchronized (mTracks) {
            if (!mTracks.isEmpty()) {
                mTracks.remove(mTracks.size() - 1);
                mEmittedUntilMs = -1;
            }
            return mTracks.isEmpty() ? this : null;
        }
    }

    public int getTrackCount() {
        synchronized (mTracks) {
            return mTracks.size();
        }
    }

    /** The play time, in ms of the clip, the next draw shows. */
    public void setCurrentTime(float timeMs) {
        mCurrentTimeMs = timeMs;
    }

    @Override
    public void onInit() {
        super.onInit();
        mSystem = createSystem();
        mEmittedUntilMs = -1;
    }

    private ParticleSystem createSystem() {
        if (mMagicBean instanceof MagicRes) {
            return new MagicEffectSystem(mContext, (MagicRes) mMagicBean);
        }
        String name = mMagicBean == null ? null : mMagicBean.getMagicName();
        if (name == null) {
            return new MagicSystem(mContext, MAX_PARTICLES, mMagicBean);
        }
        switch (name) {
            case "star":
                return new StarSystem(mContext, MAX_PARTICLES, mMagicBean);
            case "fire":
                return new FireSystem(mContext, MAX_PARTICLES, mMagicBean);
            case "love":
                return new LoveSystem(mContext, MAX_PARTICLES, mMagicBean);
            case "snow":
                return new SnowSystem(mContext, MAX_PARTICLES, mMagicBean);
            case "rose":
                return new RoseSystem(mContext, MAX_PARTICLES, mMagicBean);
            case "lips":
                return new LipsSystem(mContext, MAX_PARTICLES, mMagicBean);
            case "bubble":
                return new BubbleSystem(mContext, MAX_PARTICLES, mMagicBean);
            case "jellyfish":
                return new JellyfishSystem(mContext, MAX_PARTICLES, mMagicBean);
            case "stardust":
                return new StardustSystem(mContext, MAX_PARTICLES, mMagicBean);
            case "note":
                return new NoteSystem(mContext, MAX_PARTICLES, mMagicBean);
            case "balloon":
                return new BalloonSystem(mContext, MAX_PARTICLES, mMagicBean);
            case "heart":
                return new HeartSystem(mContext, MAX_PARTICLES, mMagicBean);
            case "flyheart":
                return new FlyHeartSystem(mContext, MAX_PARTICLES, mMagicBean);
            default:
                return new MagicSystem(mContext, MAX_PARTICLES, mMagicBean);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSystem != null) {
            mSystem.onDestroy();
            mSystem = null;
        }
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.draw(textureId, cubeBuffer, textureBuffer);
        if (!mIsInitialized || mSystem == null) {
            return;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (mSystem instanceof MagicEffectSystem) {
            drawEffect((MagicEffectSystem) mSystem);
        } else {
            drawParticles(mSystem);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Emits the points reached since the last draw; after a jump back in time (or a change of
     * tracks) the particles start over from all points reached so far. Times go to the shaders in
     * seconds.
     */
    private void drawParticles(ParticleSystem system) {
        float now = mCurrentTimeMs;
        synchronized (mTracks) {
            if (now < mEmittedUntilMs || mEmittedUntilMs < 0) {
                if (system instanceof MagicSystem) {
                    ((MagicSystem) system).reset();
                }
                mEmittedUntilMs = -1;
            }
            for (ParticleTrack track : mTracks) {
                for (ParticleTrack.Track point : track.getTracks()) {
                    if (point.time > mEmittedUntilMs && point.time <= now) {
                        system.addParticles(point.mPoint.x, point.mPoint.y, point.lastPoint.x, point.lastPoint.y, point.time / 1000f);
                    }
                }
            }
            mEmittedUntilMs = now;
        }
        if (!system.useProgram()) {
            return;
        }
        system.setUniform(now / 1000f);
        system.bindData();
        system.draw();
        system.unBindData();
    }

    /** Each track whose time span holds the current time shows the sticker at its latest point. */
    private void drawEffect(MagicEffectSystem system) {
        float now = mCurrentTimeMs;
        List<ParticleTrack> active = new ArrayList<>();
        synchronized (mTracks) {
            for (ParticleTrack track : mTracks) {
                if (now >= track.startTime && (track.endTime == -1 || now <= track.endTime)) {
                    active.add(track);
                }
            }
        }
        for (ParticleTrack track : active) {
            ParticleTrack.Track latest = null;
            for (ParticleTrack.Track point : track.getTracks()) {
                if (point.time <= now) {
                    latest = point;
                }
            }
            if (latest == null || !system.useProgram()) {
                continue;
            }
            system.addParticles(latest.mPoint.x, latest.mPoint.y, latest.lastPoint.x, latest.lastPoint.y, latest.time);
            system.setUniform(track.startTime, now);
            system.makeCUBE(mOutputWidth, mOutputHeight, track.getMagicResScale());
            system.bindData();
            system.draw();
            system.unBindData();
        }
    }
}
