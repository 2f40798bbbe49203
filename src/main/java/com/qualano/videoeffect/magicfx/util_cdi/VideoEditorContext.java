/*
 * Holds string constants naming two data-source kinds: mixed video and images, or images only.
 */
package com.qualano.videoeffect.magicfx.util_cdi;

public class VideoEditorContext {

    /**
     * 视频 + 图片混合数据源
     */
    public static final String VIDEO_IMAGE_DATA = "video_and_image";
    /**
     * 纯图片数据源
     */
    public static final String IMAGE_DATA = "image_data";

}
