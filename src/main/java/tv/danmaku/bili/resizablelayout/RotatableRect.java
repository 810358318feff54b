/*
 * Models a rectangle by its four corners so that ResizableLayout's rotated target can be
 * hit-tested exactly. fromRectRotated turns an axis-aligned rectangle about its center into corner
 * points. containsPoint tests a point against those corners with an angle sum. getLeftUp,
 * getLeftBottom and getRightUp let callers measure distances to the top and left edges. No method
 * of the class changes the corners after construction.
 */
package tv.danmaku.bili.resizablelayout;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * A rotated rectangle used for the hit test of the rotated
 * ResizableLayout's target.
 * <p/>
 * A point P lies inside the rectangle when the angles it forms with each
 * pair of neighbouring corners add up to 2 * PI; each angle is calculated
 * from the law of cosines.
 * <p/>
 * a      b
 * P*--------*R
 * |        |
 * d|        |c
 * |        |
 * Q*--------*S
 */

public class RotatableRect {
    private PointF leftUp;
    private PointF rightUp;
    private PointF leftBottom;
    private PointF rightBottom;

    @NonNull
    public static RotatableRect fromRectRotated(@NonNull RectF rect, float degree) {
        float width = rect.width(), height = rect.height();
        double radians = Math.toRadians(degree);
        float sinD = (float) Math.sin(radians);
        float cosD = (float) Math.cos(radians);
        float centerX = (rect.left + rect.right) / 2;
        float centerY = (rect.top + rect.bottom) / 2;

        // Width runs along (cos, -sin) and height along (sin, cos); at degree 0 these are the
        // rect's own corners, and at degree 90 a 200 by 100 rect centered at the origin gets
        // leftUp (-50, 100), rightUp (-50, -100) and leftBottom (50, 100).
        float leftUpX = centerX - width / 2 * cosD - height / 2 * sinD;
        float leftUpY = centerY - height / 2 * cosD + width / 2 * sinD;
        PointF leftUp = new PointF(leftUpX, leftUpY);

        float leftBottomX = leftUpX + height * sinD;
        float leftBottomY = leftUpY + height * cosD;
        PointF leftBottom = new PointF(leftBottomX, leftBottomY);

        PointF rightUp = new PointF(leftUpX + width * cosD, leftUpY - width * sinD);

        // rightBottom is leftBottom moved along the width direction, so opposite sides stay
        // parallel and equal.
        PointF rightBottom = new PointF(leftBottomX + width * cosD,
                leftBottomY - width * sinD);

        return new RotatableRect(leftUp, rightUp, leftBottom, rightBottom);
    }

    public RotatableRect(PointF leftUp, PointF rightUp, PointF leftBottom, PointF rightBottom) {
        // Any null corner throws IllegalStateException; the points are kept as given, not copied.
        if (leftUp == null || rightUp == null || leftBottom == null || rightBottom == null) {
            throw new IllegalStateException("The point of RotatableRect cannot be NULL!");
        }
        this.leftUp = leftUp;
        this.rightUp = rightUp;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
    }

    /**
     * hit test for a point to see whether it is inside this rectangle
     */
    public boolean containsPoint(float x, float y) {
        // a is the top edge length and b the left edge length; the opposite edges reuse them
        // because the corners form a rectangle.
        float a = getWidth();
        float b = getHeight();
        // These are squared distances, as the law of cosines needs; only the denominators take
        // square roots.
        double distPN = Math.pow(x - leftUp.x, 2) + Math.pow(y - leftUp.y, 2);
        double distPR = Math.pow(x - rightUp.x, 2) + Math.pow(y - rightUp.y, 2);
        double distPQ = Math.pow(x - leftBottom.x, 2) + Math.pow(y - leftBottom.y, 2);
        double distPS = Math.pow(x - rightBottom.x, 2) + Math.pow(y - rightBottom.y, 2);
        // Each angle is the one at the point subtended by an edge: top, right, bottom and left in
        // turn.
        double angleA = Math.acos((distPN + distPR - Math.pow(a, 2))
                / (2 * Math.sqrt(distPN) * Math.sqrt(distPR)));
        double angleB = Math.acos((distPR + distPS - Math.pow(b, 2))
                / (2 * Math.sqrt(distPR) * Math.sqrt(distPS)));
        double angleC = Math.acos((distPQ + distPS - Math.pow(a, 2))
                / (2 * Math.sqrt(distPQ) * Math.sqrt(distPS)));
        double angleD = Math.acos((distPN + distPQ - Math.pow(b, 2))
                / (2 * Math.sqrt(distPQ) * Math.sqrt(distPN)));
        // Inside, the four angles wrap fully around the point (each is PI/2 at a square's center);
        // outside, they sum to less than 2 PI. A point exactly on a corner makes a denominator
        // zero, and the NaN result makes the test false.
        return Math.abs(angleA + angleB + angleC + angleD - Math.PI * 2) < 1e-3;
    }

    public PointF getLeftUp() {
        return leftUp;
    }

    public PointF getRightUp() {
        return rightUp;
    }

    public PointF getLeftBottom() {
        return leftBottom;
    }

    /**
     * Length of the top edge, from leftUp to rightUp, whatever the rotation.
     */
    public float getWidth() {
        return (float) Math.sqrt(Math.pow(leftUp.x - rightUp.x, 2)
                + Math.pow(leftUp.y - rightUp.y, 2));
    }

    /**
     * Length of the left edge, from leftUp to leftBottom.
     */
    public float getHeight() {
        return (float) Math.sqrt(Math.pow(leftUp.x - leftBottom.x, 2)
                + Math.pow(leftUp.y - leftBottom.y, 2));
    }

    @Override
    public boolean equals(Object o) {
        // Equality means exact float equality of all four corners, matching hashCode, which
        // combines the same points.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RotatableRect that = (RotatableRect) o;

        if (!leftUp.equals(that.leftUp)) return false;
        if (!rightUp.equals(that.rightUp)) return false;
        if (!leftBottom.equals(that.leftBottom)) return false;
        return rightBottom.equals(that.rightBottom);

    }

    @Override
    public int hashCode() {
        // Combines the corners in the order equals checks them, using the usual 31 multiplier.
        int result = leftUp.hashCode();
        result = 31 * result + rightUp.hashCode();
        result = 31 * result + leftBottom.hashCode();
        result = 31 * result + rightBottom.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RotatableRect{" +
                "mLeftUp=" + leftUp +
                ", mRightUp=" + rightUp +
                ", mLeftBottom=" + leftBottom +
                ", mRightBottom=" + rightBottom +
                '}';
    }
}
