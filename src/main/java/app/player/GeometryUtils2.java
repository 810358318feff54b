package app.player;

import android.graphics.PointF;

import java.util.List;

public class GeometryUtils2 {
    public static double quadrantAngle(double angle, int quadrant) {
        // Negative angles are shifted by a quarter turn first. Example: -π/6 in quadrant 2 gives
        // π/3 + π/2 = 5π/6.
        return (angle < 0.0D?(angle + 1.5707963267948966D):angle) + (double)(quadrant - 1) * 1.5707963267948966D;
    }

    public static double toDegrees(double angle) {
        // Radians to degrees. Example: π gives 180.
        return 360.0D * (angle / 6.283185307179586D);
    }

    // Returns 1..4 for the quadrant of center relative to point, or -1 when they share an axis.
    public static int quadrant(PointF center, PointF point) {
        // Example: center (5,0) and point (0,5) give 1. An equal x or y gives -1.
        return center.x > point.x?(center.y>point.y?4:(center.y< point.y?1:-1)):(center.x< point.x?(center.y>point.y?3:(center.y< point.y?2:-1)):-1);
    }

    public static float distance(PointF lhs, PointF rhs) {
        return (float)Math.sqrt(Math.pow((double)(lhs.x - rhs.x), 2.0D) + Math.pow((double)(lhs.y - rhs.y), 2.0D));
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    // Adds the two points at the given distance from pin along the slope; without a slope they lie on the x axis.
    public static void addOffsetPoints(PointF pin, float offset, Double slope, List<PointF> destination) {
        float adjX = offset;
        float adjY = 0.0F;
        if(slope != null) {
            float radians = (float)Math.atan(slope);
            // atan keeps the angle within ±π/2, so with a positive offset the first point added is
            // on the +x side.
            adjX = (float)((double)offset * Math.cos((double)radians));
            adjY = (float)((double)offset * Math.sin((double)radians));
        }

        destination.add(new PointF(pin.x + adjX, pin.y + adjY));
        destination.add(new PointF(pin.x - adjX, pin.y - adjY));
    }
}
