/*
 * Static helpers for drawing and animation. They build a straight or cubic path, trim a path to a
 * fractional range with an offset and wrap-around, estimate a matrix's scale, compare versions,
 * hash four floats, read the animator duration scale and cache the display density. applyTrimPath
 * and getMatrixScale reuse the shared static PathMeasure, temporary paths and point buffer, so
 * each call overwrites what the previous call left in them.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;

import java.io.Closeable;

public final class PathUtils {
    private static final PathMeasure pathMeasure = new PathMeasure();
    private static final Path tempPath = new Path();
    private static final Path segmentPath = new Path();
    private static final float[] matrixPoints = new float[4];
    private static final float sqrtTwo = (float) Math.sqrt(2);
    private static float density = -1.0f;

    /**
     * The control points are offsets from start and end, not absolute points. With start (0,0),
     * end (10,0) and both offsets (0,5), the curve's controls sit at (0,5) and (10,5). A missing
     * offset, or two zero-length offsets, gives a straight line.
     */
    public static Path createCurvePath(PointF start, PointF end, PointF cpoint1, PointF cpoint2) {
        Path path = new Path();
        path.moveTo(start.x, start.y);
        if (cpoint1 == null || cpoint2 == null || (cpoint1.length() == 0.0f && cpoint2.length() == 0.0f)) {
            path.lineTo(end.x, end.y);
        } else {
            path.cubicTo(start.x + cpoint1.x, start.y + cpoint1.y, end.x + cpoint2.x, end.y + cpoint2.y, end.x, end.y);
        }
        return path;
    }

    /**
     * Null is ignored, checked exceptions from close are swallowed, and RuntimeExceptions still
     * propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps a segment from (0,0) to (√2,√2), which is 2 long, and returns half its mapped length.
     * Translation cancels out because only the difference of the two points is used. For a uniform
     * scale of 3 the end maps to (3√2,3√2), hypot gives 6, and 6/2 = 3.
     */
    public static float getMatrixScale(Matrix matrix) {
        matrixPoints[0] = 0.0f;
        matrixPoints[1] = 0.0f;
        matrixPoints[2] = sqrtTwo;
        matrixPoints[3] = sqrtTwo;
        matrix.mapPoints(matrixPoints);
        return ((float) Math.hypot((double) (matrixPoints[2] - matrixPoints[0]), (double) (matrixPoints[3] - matrixPoints[1]))) / 2.0f;
    }

    /**
     * Converts percentages to fractions and degrees to turns: a start of 25 becomes 0.25 and an
     * offset of 90 becomes 0.25. A null trim leaves the path untouched.
     */
    public static void applyTrimPathAnimation(Path path, @Nullable TrimPathContent2 contentTrimPath) {
        if (contentTrimPath != null) {
            applyTrimPath(path, contentTrimPath.getStart().getValue().floatValue() / 100.0f, contentTrimPath.getEnd().getValue().floatValue() / 100.0f, contentTrimPath.getOffset().getValue().floatValue() / 360.0f);
        }
    }

    /**
     * start, end and offset are fractions of the length of the path's first contour, which is the
     * contour PathMeasure measures. The path is left unchanged when start is 1 and end is 0, when
     * the length is under 1, or when the range covers the whole path within 0.01. Otherwise the
     * path is replaced by the trimmed pieces of that contour.
     */
    public static void applyTrimPath(Path path, float start, float end, float offset) {
        com.airbnb.lottie.d.b("applyTrimPathIfNeeded");
        pathMeasure.setPath(path, false);
        float length = pathMeasure.getLength();
        if (start == 1.0f && end == 0.0f) {
            com.airbnb.lottie.d.c("applyTrimPathIfNeeded");
        } else if (length < 1.0f || Math.abs((end - start) - 1.0f) < 0.01d) {
            com.airbnb.lottie.d.c("applyTrimPathIfNeeded");
        } else {
            float trimStart;
            start *= length;
            end *= length;
            // Values are ordered before the offset is added, so reversed inputs trim the same
            // span.
            float newStart = Math.min(start, end);
            float newEnd = Math.max(start, end);
            offset *= length;
            start = newStart + offset;
            end = newEnd + offset;
            // Both ends are pulled back into range only when both lie past the end; if only end
            // overshoots, the wrap-around branch below handles it.
            if (start >= length && end >= length) {
                start = MiscUtils.floorMod(start, length);
                end = MiscUtils.floorMod(end, length);
            }
            if (start < 0.0f) {
                start = MiscUtils.floorMod(start, length);
            }
            if (end < 0.0f) {
                end = MiscUtils.floorMod(end, length);
            }
            // An empty span empties the path.
            if (start == end) {
                path.reset();
                com.airbnb.lottie.d.c("applyTrimPathIfNeeded");
                return;
            }
            // start ≥ end after wrapping means the span crosses the path's end point, so trimStart
            // is moved below zero.
            if (start >= end) {
                trimStart = start - length;
            } else {
                trimStart = start;
            }
            tempPath.reset();
            pathMeasure.getSegment(trimStart, end, tempPath, true);
            // Example with length 100, start 0.5, end 0.7 and offset 0.4: the values become 90 and
            // 110. getSegment(90,110) yields 90..100, and this branch appends 0..10, since 110 %
            // 100 = 10.
            if (end > length) {
                segmentPath.reset();
                pathMeasure.getSegment(0.0f, end % length, segmentPath, true);
                tempPath.addPath(segmentPath);
            } else if (trimStart < 0.0f) {
                segmentPath.reset();
                pathMeasure.getSegment(trimStart + length, length, segmentPath, true);
                tempPath.addPath(segmentPath);
            }
            path.set(tempPath);
            com.airbnb.lottie.d.c("applyTrimPathIfNeeded");
        }
    }

    // Compares major.minor.patch against a minimum major.minor.patch.
    public static boolean isAtLeastVersion(int major, int minor, int patch, int minMajor, int minMinor, int minPatch) {
        // result stays true when major is above minMajor, whatever minor and patch are, and equal
        // versions return true. Example: 1.2.0 against a minimum of 1.2.3 has equal majors and
        // minors but patch 0 < 3, so the result is false.
        boolean result = true;
        if (major < minMajor) {
            result = false;
        } else if (major <= minMajor) {
            if (minor < minMinor) {
                result = false;
            } else if (minor <= minMinor && patch < minPatch) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Starts at 17. Each nonzero argument multiplies the running value by 31 and by that argument,
     * truncating to int, and zero arguments are skipped. 527 is 17·31. Example: start 2 with the
     * rest 0 gives (int)(527·2) = 1054. Arguments below 1 shrink the value.
     */
    public static int computeHash(float start, float end, float offset, float i) {
        int result = 17;
        if (start != 0.0f) {
            result = (int) (((float) 527) * start);
        }
        if (end != 0.0f) {
            result = (int) (((float) (result * 31)) * end);
        }
        if (offset != 0.0f) {
            result = (int) (((float) (result * 31)) * offset);
        }
        if (i != 0.0f) {
            return (int) (((float) (result * 31)) * i);
        }
        return result;
    }

    /**
     * The setting is read from Settings.Global on API 17 and later and from Settings.System before
     * that, with 1.0 when unset.
     */
    public static float getAnimatorDurationScale(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getFloat(context.getContentResolver(), "animator_duration_scale", 1.0f);
        }
        return Settings.System.getFloat(context.getContentResolver(), "animator_duration_scale", 1.0f);
    }

    /**
     * -1 marks "not read yet". The system Resources density is read on the first call and reused
     * afterwards.
     */
    public static float getDensity() {
        if (density == -1.0f) {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return density;
    }
}
