package com.qualano.videoeffect.magicfx.addmusic_col;

/**
 * Passes a song picked in DefaultSongFragment to the host activity, which must implement it.
 */
public interface DefaultSongPathPassInterface {
    void SongPath(String songTitle, String songPath);
}
