/*
 * Interpolator that samples a path into x and y tables once, then maps an input x to y by binary
 * search and linear interpolation between neighbouring samples. The four-float constructor builds
 * a cubic curve from (0,0) to (1,1) with the given control points.
 */
package app.player;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

class PathEasing implements Interpolator {

    private final float[] xs;
    private final float[] ys;

    PathEasing(Path path) {
        PathMeasure pm = new PathMeasure(path, false);
        float pathLength = pm.getLength();
        // One sample per 0.002 of path length, plus one. For example, a length of 1.5 gives 751
        // samples at distances 0, 0.002, up to 1.5.
        int numSamples = (int) (pathLength / 0.002f) + 1;
        xs = new float[numSamples];
        ys = new float[numSamples];
        float[] pos = new float[2];
        for (int i = 0; i < numSamples; i++) {
            float distance = (i * pathLength) / (numSamples - 1);
            pm.getPosTan(distance, pos, null);
            xs[i] = pos[0];
            ys[i] = pos[1];
        }
    }

    PathEasing(float controlX1, float controlY1, float controlX2, float controlY2) {
        this(buildCubicPath(controlX1, controlY1, controlX2, controlY2));
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0)
            return 0;
        if (input >= 1)
            return 1;
        // Do a binary search for the input time
        int startIndex = 0;
        int endIndex = xs.length - 1;
        // Narrows to adjacent samples with xs[start] <= input < xs[end]. This requires xs to
        // increase along the path.
        while (endIndex - startIndex > 1) {
            int midIndex = (startIndex + endIndex) / 2;
            if (input < xs[midIndex])
                endIndex = midIndex;
            else
                startIndex = midIndex;
        }
        float xRange = xs[endIndex] - xs[startIndex];
        // When both samples share an x, as on a vertical segment, the lower sample's y is returned
        // so there is no division by zero.
        if (xRange == 0)
            return ys[startIndex];
        float tInRange = input - xs[startIndex];
        float fraction = tInRange / xRange;
        float startY = ys[startIndex];
        // Example: xs 0.4 to 0.5 and ys 0.2 to 0.6 with input 0.45 give a fraction of 0.5 and a
        // result of 0.4.
        return startY + (fraction * (ys[endIndex] - startY));

    }


    private static Path buildCubicPath(float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(x1, y1, x2, y2, 1f, 1f);
        return path;
    }
}
