package org.galmerix.lib.filter.gpu.core;

/**
 * Holds the ways an image is fitted into the output frame.
 */
public class GPUImage {

    /**
     * CENTER_CROP fills the frame and cuts what overflows; CENTER_INSIDE shows the whole image
     * centred; LEFT_INSIDE and RIGHT_INSIDE show it whole against the left or right edge.
     */
    public enum ScaleType {CENTER_CROP, CENTER_INSIDE, LEFT_INSIDE, RIGHT_INSIDE}
}
