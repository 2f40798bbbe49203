/*
 * Media source kinds; the picker builds a page only for Gallery.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

public enum SourceType {
    Gallery,
    Photo,
    Video
}
