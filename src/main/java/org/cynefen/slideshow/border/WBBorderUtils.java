/*
 * Builds nine-patch style border images. A border resource names four corner images and four edge
 * images. processBorder draws the corners at a scale taken from the target size, then tiles each
 * edge image along the gap between its two corners. processNinePathBorderOuter allocates the
 * target bitmap and returns it, or null when allocation runs out of memory. Scaling assumes
 * artwork made for a 2048-pixel map, reduced by the resource's inner offsets; each tiled strip is
 * then stretched to fill its gap exactly.
 */
package org.cynefen.slideshow.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.galmerix.lib.resource.BMWBRes;

public class WBBorderUtils {

    /**
     * Reference size in pixels that the border artwork is drawn for; getBorderRate subtracts the
     * inner offsets from it.
     */
    static int mapSize = 2048;

    /**
     * Builds a border resource whose icon is an asset, storing the given names for the thumbnail,
     * the four edges and the four corners.
     */
    public static WBBorderRes withAssetNinePitchBorderRes(String name, String thumb, String left, String
            right, String top, String bottom, String leftTop, String leftBottom, String rightTop, String
            rightBottom) {
        WBBorderRes resEntity = new WBBorderRes();
        resEntity.setName(name);
        resEntity.setIconType(BMWBRes.LocationType.ASSERT);
        resEntity.setIconFileName(thumb);
        resEntity.setLeftUri(left);
        resEntity.setRightUri(right);
        resEntity.setTopUri(top);
        resEntity.setBottomUri(bottom);
        resEntity.setLeftTopCornorUri(leftTop);
        resEntity.setLeftBottomCornorUri(leftBottom);
        resEntity.setRightTopCornorUri(rightTop);
        resEntity.setRightBottomCornorUri(rightBottom);
        return resEntity;
    }

    /**
     * 生成九宫格边框位图
     */
    public static Bitmap processNinePathBorderOuter(Context context, int width, int height, WBBorderRes borderRes,
                                                    Canvas oriCanvas) {


        try {
            // ARGB_8888 keeps transparency, so any area not covered by a border piece stays clear.
            Bitmap borderBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(borderBitmap);
            processBorder(context, width, height, borderRes, 1, mCanvas);

            return borderBitmap;
        } catch (OutOfMemoryError error) {
            // Callers must check for null, because running out of memory yields no bitmap rather
            // than an exception.
            return null;
        }


    }

    /**
     * Returns the smaller of the width and height ratios between the usable reference area and the
     * target. For example, with all inner offsets 0 and a 1024x512 target, widthRate is 2 and
     * heightRate is 4, giving 2.
     */
    protected static float getBorderRate(int width, int height, WBBorderRes res) {

        float widthRate = (float) (mapSize - res.getInnerPx() - res.getInnerPx2()) / (float) width;
        float heightRate = (float) (mapSize - res.getInnerPy() - res.getInnerPy2()) / (float) height;

        return widthRate < heightRate ? widthRate : heightRate;
    }

    protected static void processBorder(Context context, int width, int height, WBBorderRes res, int border,
                                        Canvas mCanvas) {
        Bitmap left;
        Bitmap right;
        Bitmap top;
        Bitmap bottom;
        Bitmap temp;

        // Inverting the rate gives the scale for every piece. Continuing the example, 1/2 = 0.5
        // shrinks a 100-pixel corner to 50 pixels. Because the smaller rate is used, the scale
        // follows the axis that is reduced least.
        float rate = 1 / getBorderRate(width, height, res);
        Canvas canvas = mCanvas;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // 四个角缩放后的尺寸，用于计算各边的平铺区域
        int leftBitmapWith;
        int topBitmapHeight;
        int leftBottomWidth;
        int bottomBitmapHeight;
        int topRightBitmapWidth;
        int rightTopHeight;
        int rightBottomWidth;
        int rightBottomHeight;

        // Corners are drawn first because their scaled sizes fix where each edge strip starts and
        // how long it is.
        try {
            {// top left corner
                Bitmap cornor = res.getLeftTopCornorBitmap(context);
                int w = calcWithRate(cornor.getWidth(), rate);
                int h = calcWithRate(cornor.getHeight(), rate);
                Rect dstRect = new Rect(0, 0, 0 + w, 0 + h);
                // A null source rect draws the whole image scaled into dstRect. Each piece is
                // recycled right after drawing, so its pixels are freed before the next piece
                // loads.
                canvas.drawBitmap(cornor, null, dstRect, paint);
                cornor.recycle();
                // The top-left corner's height and width mark where the left strip and the top
                // strip begin.
                topBitmapHeight = h;
                leftBitmapWith = w;
            }
            {// left bottom corner
                Bitmap cornor = res.getLeftBottomCornorBitmap(context);
                int w = calcWithRate(cornor.getWidth(), rate);
                int h = calcWithRate(cornor.getHeight(), rate);
                // Anchored to the bottom: the rect's top is height - h and its bottom is height.
                Rect dstRect = new Rect(0, height - h, 0 + w, height - h + h);
                canvas.drawBitmap(cornor, null, dstRect, null);
                cornor.recycle();
                bottomBitmapHeight = h;
                leftBottomWidth = w;
            }
            {// right top corner
                Bitmap cornor = res.getRightTopCornorBitmap(context);
                int w = calcWithRate(cornor.getWidth(), rate);
                int h = calcWithRate(cornor.getHeight(), rate);
                Rect dstRect = new Rect(width - w, 0, width - w + w, 0 + h);
                canvas.drawBitmap(cornor, null, dstRect, null);
                cornor.recycle();
                topRightBitmapWidth = w;
                rightTopHeight = h;
            }
            {// right bottom corner
                Bitmap cornor = res.getRightBottomCornorBitmap(context);
                int w = calcWithRate(cornor.getWidth(), rate);
                int h = calcWithRate(cornor.getHeight(), rate);
                Rect dstRect = new Rect(width - w, height - h, width - w + w, height - h + h);
                canvas.drawBitmap(cornor, null, dstRect, null);
                cornor.recycle();
                rightBottomWidth = w;
                rightBottomHeight = h;
            }
            {// left

                Bitmap origLeft = res.getLeftBitmap(context);
                left = origLeft;
                int w = calcWithRate(left.getWidth(), rate);
                int h = calcWithRate(left.getHeight(), rate);

                // This is the gap between the top-left and bottom-left corners. For example,
                // height 512 with corners 50 and 40 leaves 422 pixels to tile. If the corners meet
                // or overlap, no left strip is drawn.
                int i = height - topBitmapHeight - bottomBitmapHeight;
                if (0 < i) {
                    temp = TileBitmapVertical(left, i, w, h);
                    // The tiler always returns a new bitmap, so the source image is recycled here
                    // and the tiled strip is recycled after drawing.
                    if (temp != left)
                        left.recycle();
                    left = temp;
                    // The tiled strip can be slightly taller or shorter than i; drawing it into
                    // this rect stretches it to exactly i pixels.
                    canvas.drawBitmap(left, null, new Rect(0, topBitmapHeight, 0 + w, topBitmapHeight + i),
                            null);
                    left.recycle();
                }
            }
            {// top

                Bitmap origTop = res.getTopBitmap(context);
                top = origTop;
                int h = calcWithRate(top.getHeight(), rate);
                int w = calcWithRate(top.getWidth(), rate);


                // The top strip runs from the top-left corner's right side to the top-right
                // corner's left side.
                int tempBitmapWidth = width - leftBitmapWith - topRightBitmapWidth;

                if (0 < tempBitmapWidth) {
                    int topX = leftBitmapWith;
                    int topWidth = topX + tempBitmapWidth;

                    temp = TileBitmapHorizon(top, tempBitmapWidth, w, h);
                    if (temp != top)
                        top.recycle();
                    top = temp;
                    // The strip's height is the scaled edge height, not the corner height, so the
                    // edge can be thinner or thicker than the corners.
                    canvas.drawBitmap(top, null, new Rect(topX, 0, topWidth, h), null);
                    top.recycle();
                }
            }

            {// right
                Bitmap origRight = res.getRightBitmap(context);
                right = origRight;
                int w = calcWithRate(right.getWidth(), rate);
                int h = calcWithRate(right.getHeight(), rate);

                // The right gap uses the right-hand corner heights, which can differ from the
                // left-hand ones.
                int i = height - rightTopHeight - rightBottomHeight;
                // Right-aligned, so the strip's outer side touches the canvas edge.
                int x = width - w;
                if (0 < i) {
                    temp = TileBitmapVertical(right, i, w, h);
                    if (temp != right)
                        right.recycle();
                    right = temp;
                    canvas.drawBitmap(right, null, new Rect(x, rightTopHeight, x + w, rightTopHeight + i), null);
                    right.recycle();
                }
            }

            {// bottom
                Bitmap origBottom = res.getBottomBitmap(context);
                bottom = origBottom;
                int w = calcWithRate(bottom.getWidth(), rate);
                int h = calcWithRate(bottom.getHeight(), rate);

                // The bottom gap lies between the two bottom corners' widths, which can differ
                // from the top corners' widths.
                int i = width - leftBottomWidth - rightBottomWidth;
                // Bottom-aligned, so the strip's lower side touches the canvas edge.
                int bottomY = height - h;

                if (0 < i) {
                    int bottomX = leftBottomWidth;
                    int bottomWidth = bottomX + i;
                    int bottomTileHeight = bottomY + h;
                    temp = TileBitmapHorizon(bottom, i, w, h);
                    if (temp != bottom)
                        bottom.recycle();
                    bottom = temp;
                    canvas.drawBitmap(bottom, null, new Rect(bottomX, bottomY, bottomWidth, bottomTileHeight), null);
                    bottom.recycle();
                }

            }


        } catch (OutOfMemoryError error) {

        }
    }


    /**
     * Builds a strip of whole tiles whose width is the multiple of tileWidth nearest to fullWidth.
     * Requires tileWidth > 0, since the division would otherwise throw ArithmeticException. With
     * fullWidth 422 and tileWidth 50, n is 8 with remainder 22; 450-422 = 28 is not less than 22,
     * so the strip is 400 wide. With fullWidth 430, 20 < 30, so n becomes 9 and the strip is 450
     * wide.
     */
    private static Bitmap TileBitmapHorizon(Bitmap tile, int fullWidth, int tileWidth, int tileHeight) {
        Bitmap ret;
        int w = fullWidth;
        int n = w / tileWidth;
        if (0 != w % tileWidth) {

            if ((n + 1) * tileWidth - w < w - tileWidth * n)
                n++;
        }

        // When the gap is at most half a tile, n stays 0 and w keeps fullWidth, so one tile is
        // squeezed into that width instead of being repeated.
        if (0 < n)
            w = n * tileWidth;


        // The strip has the scaled tile height, and each copy is drawn resized to tileWidth by
        // tileHeight.
        ret = Bitmap.createBitmap(w, tileHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        int index = 0;
        Rect destRect = new Rect(0, 0, tileWidth, tileHeight);
        Rect destRect2 = new Rect(0, 0, w, tileHeight);
        if (n == 0) {
            canvas.drawBitmap(tile, null, destRect2, null);
        } else {
            for (; index < n; index++) {
                canvas.drawBitmap(tile, null, destRect, null);
                // Moves the destination one tile to the right for the next copy.
                destRect.left += tileWidth;
                destRect.right += tileWidth;
            }
        }


        return ret;
    }

    /**
     * Vertical counterpart of TileBitmapHorizon: it rounds fullHeight to the nearest multiple of
     * tileHeight by the same rule and stacks copies downward. tileHeight must be positive.
     */
    private static Bitmap TileBitmapVertical(Bitmap tile, int fullHeight, int tileWidth, int tileHeight) {
        Bitmap ret;

        int h = fullHeight;
        int n = h / tileHeight;
        if (0 != h % tileHeight) {

            if ((n + 1) * tileHeight - h < h - tileHeight * n)
                n++;
        }

        if (0 < n)
            h = n * tileHeight;


        ret = Bitmap.createBitmap(tileWidth, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        int index = 0;
        Rect destRect = new Rect(0, 0, tileWidth, tileHeight);
        Rect destRect2 = new Rect(0, 0, tileWidth, h);
        // When n is 0, the single tile is stretched or squeezed to the whole requested height.
        if (n == 0) {
            canvas.drawBitmap(tile, null, destRect2, null);
        } else {
            for (; index < n; index++) {
                canvas.drawBitmap(tile, null, destRect, null);
                destRect.top += tileHeight;
                destRect.bottom += tileHeight;

            }
        }


        return ret;
    }

    /**
     * Rounds length * rate half up for non-negative products. For example, 75 * 0.5 = 37.5 gives
     * 38, 73 * 0.5 = 36.5 gives 37, and 101 * 0.3 = 30.3 gives 30.
     */
    private static int calcWithRate(int length, float rate) {
        float f = length * rate;
        int n = (int) f;
        float r = (float) Math.abs(f - n);
        if (r >= 0.5f)
            n++;

        return n;
    }
}
