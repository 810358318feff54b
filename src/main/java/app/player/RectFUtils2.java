/*
 * Converts between a RectF and a flat array of corner points, and finds a rectangle's center.
 * rectToPoints lists the four corners as x,y pairs, and pointsToRect takes the bounding box of any
 * x,y pairs.
 */
package app.player;

import android.graphics.RectF;

public class RectFUtils2 {

    /**
     * 把 RectF 转化为 point 坐标系的 float 数组
     */
    public static float[] rectToPoints(RectF rect) {
        float[] arrayOfFloat = new float[8];
        // 顺时针, 左上角为基准
        arrayOfFloat[0] = rect.left;    arrayOfFloat[1] = rect.top;
        arrayOfFloat[2] = rect.right;   arrayOfFloat[3] = rect.top;
        arrayOfFloat[4] = rect.right;   arrayOfFloat[5] = rect.bottom;
        arrayOfFloat[6] = rect.left;    arrayOfFloat[7] = rect.bottom;

        return arrayOfFloat;
    }

    /**
     * 获取 rect 的中心点
     *
     * @param rect
     * @return float[2] 中心点坐标
     */
    public static float[] getCenter(RectF rect) {
        float[] center = new float[2];

        center[0] = rect.centerX();
        center[1] = rect.centerY();

        return center;
    }

    /**
     * Each coordinate is rounded to one decimal, so (1.26, 3.04) counts as (1.3, 3.0). A trailing
     * odd value is skipped. An empty array leaves the bounds infinite, and sort then orders them
     * from -inf to +inf.
     */
    public static RectF pointsToRect(float[] pts) {
        RectF rect = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

        for (int i = 1; i < pts.length; i += 2) {
            float x = Math.round(pts[i - 1] * 10) / 10f;
            float y = Math.round(pts[i] * 10) / 10f;
            rect.left = (x < rect.left) ? x : rect.left;
            rect.top = (y < rect.top) ? y : rect.top;
            rect.right = (x > rect.right) ? x : rect.right;
            rect.bottom = (y > rect.bottom) ? y : rect.bottom;
        }

        rect.sort();

        return rect;
    }
}
