/*
 * Holds string constants used as extra keys for image paths, a song path and a song name.
 */
package com.qualano.videoeffect.magicfx.addmusic_col

object Constants {

     object Extras {

        const val STRING_PATH_IMAGES = "STRING_PATH_IMAGES"
        const val STRING_PATH_SONG = "STRING_PATH_SONG"
        const val STRING_SONG_NAME = "STRING_SONG_NAME"

    }

}
