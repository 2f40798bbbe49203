/*
 * Static 2D geometry helpers for turning a point about a centre (optionally halving its offset
 * from that centre) and for measuring the plain or squared distance between two points.
 */
package org.cynefen.lib.filter.gpu.magicfinger.utils;

public class MathUtil {
    /**点绕另一点旋转 */
    public static float [] rotate(float x, float y, float cx, float cy, float rotate) {
        float cosa = (float) Math.cos(rotate);
        float sina = (float) Math.sin(rotate);

        float[] xy = new float[2];
        // The offset from the centre goes through a rotation matrix and is added back to the
        // centre; with x=1, y=0, centre (0,0) and rotate=π/2 (radians), cos=0 and sin=1, so the
        // result is (0, -1).
        xy[0] = cosa * (x - cx) + sina * (y - cy) + cx;
        xy[1] = -sina * (x - cx) + cosa * (y - cy) + cy;
        return xy;
    }


    /**点绕另一点旋转，且到中心点的偏移减半 */
    public static float [] rotate1(float x, float y, float cx, float cy, float rotate) {
        float cosa = (float) Math.cos(rotate);
        float sina = (float) Math.sin(rotate);

        float[] xy = new float[2];
        // Same rotation as rotate, but the turned offset is halved before the centre is added
        // back, so a point 10 units from the centre ends 5 units away.
        xy[0] = (cosa * (x - cx) + sina * (y - cy)) / 2 + cx;
        xy[1] = (-sina * (x - cx) + cosa * (y - cy)) / 2 + cy;
        return xy;
    }

    /**两点之间的距离 */

    public static float distance(float x0, float y0, float x1, float y1) {
        double l = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
        return (float) l;
    }

    /**两点之间距离的平方*/
    public static float distance2(float x0, float y0, float x1, float y1) {
        // No square root is taken, so this is cheaper than distance when only comparing lengths.
        double l = (x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1);
        return (float) l;
    }


    private MathUtil() {
    }
}
