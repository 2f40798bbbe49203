/*
 * Holds the size, duration and rotation of a video file, filled from its container metadata by
 * getInstaVideoInfo.
 */
package org.cynefen.mediautils.utils;

import android.media.MediaMetadataRetriever;

public class VideoInfo {
    private float width;
    private float height;
    /**
     * Duration in milliseconds, as reported by the metadata retriever.
     */
    private int during;
    private float angle;

    public float getAngle() {
        return angle;
    }

    public int getDuring() {
        return during;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setDuring(int during) {
        this.during = during;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Returns null when the source cannot be opened or any of the four metadata values is missing
     * or not a number, since every such error reaches the catch; the retriever is released on both
     * paths.
     */
    public static VideoInfo getInstaVideoInfo(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            VideoInfo mVideo = new VideoInfo();
            mVideo.setHeight(Float.parseFloat(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            mVideo.setWidth(Float.parseFloat(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            mVideo.setDuring(Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            float rotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // Negative rotations are stored as 0; other values keep their degrees.
            mVideo.setAngle(rotation < 0 ? 0 : rotation);
            mmr.release();
            return mVideo;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
