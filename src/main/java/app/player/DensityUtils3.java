/*
 * Small resource lookups: color and drawable resolve through the application's resources from
 * AppHolder, while the dp conversion and the string lookup use the passed Context's resources.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bilibili.base.AppHolder;

public class DensityUtils3 {

    public static int getColor(Context context, int resourceId) {
        Resources resources = AppHolder.getApplication().getResources();
        // A null Resources gives 0, which reads as fully transparent black.
        return null == resources ? 0 : resources.getColor(resourceId);
    }

    public static Drawable getDrawable(Context context, int resourceId) {
        Resources resources = AppHolder.getApplication().getResources();
        return null == resources ? null : resources.getDrawable(resourceId);
    }

    public static float dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        // Multiplies by density, e.g. 8dp at density 2.75 gives 22f; with no Resources the dp
        // value comes back unchanged.
        return resources != null ? resources.getDisplayMetrics().density * dp : dp;
    }

    public static String getString(Context context, int resId) {
        Resources res = context.getResources();
        return res == null ? null : res.getString(resId);
    }
}
