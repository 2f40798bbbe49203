/*
 * Plain data holder with one field per value and a getter and setter for each; nothing is checked
 * or derived here.
 */
package com.qualano.videoeffect.magicfx.module_cole;

import android.net.Uri;

/**
 * One photo or video row from the MediaStore, as the video grid shows it.
 */
public class MediaBean {
    private int id;
    private Uri srcUri;
    private int duration;
    /**
     * Thumbnail and source are separate Uris, and either stays null until its setter is called.
     */
    private Uri thumbnailUri;
    /**
     * isPhoto and isVideo are set separately; nothing here stops both from being true, or both
     * false.
     */
    private boolean isPhoto;
    private boolean isVideo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Uri getSrcUri() {
        return srcUri;
    }

    public void setSrcUri(Uri srcUri) {
        this.srcUri = srcUri;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public boolean isPhoto() {
        return isPhoto;
    }

    public void setPhoto(boolean photo) {
        isPhoto = photo;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }
}
