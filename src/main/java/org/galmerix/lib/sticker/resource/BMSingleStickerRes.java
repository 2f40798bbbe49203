package org.galmerix.lib.sticker.resource;

import android.graphics.Bitmap;

/**
 * One sticker taken off a canvas: its picture (or the file it was saved to) and where it sits,
 * as percentages of the canvas: left, top, width and height, and its turn in degrees.
 */
public class BMSingleStickerRes {
    public int stickerId;
    public Bitmap bitmap;
    public String filePath;
    public float leftPercent;
    public float topPercent;
    public float widthPercent;
    public float heightPercent;
    public float rotateDegrees;
}
