/*
 * Scales a number by the display density of the given context, returning it unscaled when the
 * context or its resources are null.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtils8 {

    public static float scaleByDensity(Context pContext, float pNum) {
        if (pContext != null) {
            Resources resources = pContext.getResources();
            if (resources != null) {
                DisplayMetrics metrics = resources.getDisplayMetrics();
                // For example, 10 at a density of 3.0 yields 30.0.
                return pNum * metrics.density;
            }
        }
        return pNum;
    }

}
