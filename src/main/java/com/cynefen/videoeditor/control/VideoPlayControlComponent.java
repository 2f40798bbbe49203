/*
 * Wraps an ExoPlayer for play, pause, seek, volume and a playing check, and turns player state
 * changes into completion and error callbacks. The component never attaches its listener itself,
 * so the one from getComponentListener must be added to the player for the callbacks to fire. Each
 * control method does nothing until setPlayer supplies a non-null player.
 */
package com.cynefen.videoeditor.control;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class VideoPlayControlComponent {
    private ExoPlayer player;

    private ComponentListener componentListener = new ComponentListener();

    public ComponentListener getComponentListener() {
        return componentListener;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public interface CompletionListener {
        void onCompletion();
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface ErrorListener {
        void onError();
    }


    public CompletionListener completionListener;

    public ErrorListener errorListener;

    final class ComponentListener extends Player.DefaultEventListener {


        private ComponentListener() {
            super();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            super.onPlayerStateChanged(playWhenReady, playbackState);

            // Reaching the ended state is reported as completion.
            if (playbackState == Player.STATE_ENDED) {
                if (null != completionListener) {
                    completionListener.onCompletion();
                }
            }

            // Any move into the idle state is reported to errorListener, whatever caused it.
            if ( playbackState == Player.STATE_IDLE) {
                if (null != errorListener) {
                    errorListener.onError();
                }
            }
        }

        /**
         * The error listener is not called here; errors reach it only through the idle state.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            super.onPlayerError(error);
        }

        @Override
        public void onSeekProcessed() {
            super.onSeekProcessed();
        }
    }

    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    public void play() {
		if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);

        }
    }

    public void seekTo(long pos) {
        if (player != null) {
            player.seekTo(pos);
        }
    }

    /**
     * Volume applies only to a SimpleExoPlayer; other player types ignore the call.
     */
    public void setVolume(float volume) {
        if (player != null && player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) player).setVolume(volume);
        }
    }


    public boolean isPlaying() {

        // Counts as playing whenever playWhenReady is set and the player is neither ended nor
        // idle, so buffering also counts as playing.
        return player != null
                && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlayWhenReady();

    }
}
