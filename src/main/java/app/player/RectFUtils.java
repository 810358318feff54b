/*
 * Converts between RectF and flat arrays of x,y pairs, so rectangle corners can be mapped through
 * transforms and turned back into a rectangle.
 */
package app.player;

import android.graphics.RectF;

public class RectFUtils {

    /**
     * Corners run clockwise from top-left as x,y pairs: left,top, then right,top, right,bottom and
     * left,bottom.
     */
    public static float[] rectToPoints(RectF rectF) {
        return new float[]{rectF.left, rectF.top,
                rectF.right, rectF.top,
                rectF.right, rectF.bottom,
                rectF.left, rectF.bottom};
    }

    public static float[] rectCenter(RectF rectF) {
        return new float[]{rectF.centerX(), rectF.centerY()};
    }

    /**
     * Returns the bounding box of the points after rounding each coordinate to one decimal place,
     * so 3.14 becomes 3.1 and 2.26 becomes 2.3.
     */
    public static RectF pointsToRect(float[] points) {
        RectF rectF = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        float x, y;
        // A trailing odd value has no partner and is skipped. With no points the infinite start
        // values stay, and sort swaps them into an unbounded rectangle.
        for (int i = 1; i < points.length; i += 2) {
            //保留小数点一位
            x = Math.round(points[i - 1] * 10) / 10f;
            y = Math.round(points[i] * 10) / 10f;
            rectF.left = x < rectF.left ? x : rectF.left;
            rectF.top = y < rectF.top ? y : rectF.top;
            rectF.right = x > rectF.right ? x : rectF.right;
            rectF.bottom = y > rectF.bottom ? y : rectF.bottom;
        }
        rectF.sort();
        return rectF;
    }
}
