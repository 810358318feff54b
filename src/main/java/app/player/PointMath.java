/*
 * Plane-geometry helpers on PointF that return 0 whenever an argument is null; distanceToLine
 * falls back to distance when the two line points coincide.
 */
package app.player;

import android.graphics.PointF;

/**
 *此类中所有传入参数如果为空  将始终返回0
 */
public class PointMath {

    /**
     *获取到直线的距离
     * @param point 点
     * @param start 线起始坐标
     * @param end 线截至坐标
     */
    public static float distanceToLine(PointF point, PointF start, PointF end) {
        //如果传入参数有空  范围0
        if (point == null || start == null || end == null) {
            return 0;
        }
        //如果起始点和截至点相同或者  直接返回点到点的距离
        if (start.equals(end)) {
            return distance(point, start);
        }

        //再用公 (Ax0+By0+C)/√(A^2+B^2)   |Ax0+By0+c|/√(A^2+B^2)
        float a = end.y - start.y;
        float b = start.x - end.x;
        float c = end.x * start.y - start.x * end.y;

        float distance = (float) (Math.abs(a * point.x + b * point.y + c)
                / Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2)));

        return distance;
    }

    /**
     *获取到点的距离
     */
    public static float distance(PointF point1, PointF point2) {
        //如果传入参数有空  范围0
        if (point1 == null || point2 == null) {
            return 0;
        }

        //如果两点相同  返回0
        if (point1.equals(point2)) {
            return 0.0f;
        }

        // Plain Euclidean distance, e.g. (0,0) to (3,4) gives sqrt(9+16) = 5.
        double x = Math.pow(point1.x - point2.x, 2);
        double y = Math.pow(point1.y - point2.y, 2);

        return (float) Math.sqrt(x + y);
    }
}
