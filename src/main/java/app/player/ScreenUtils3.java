/*
 * Converts dp to pixels and returns screen width and height, caching each size in a static field
 * after the first positive read.
 */
package app.player;

import android.content.Context;

public class ScreenUtils3 {

    private static int cachedWidth;
    private static int cachedHeight;

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest: a density of 2.75 and 10 dp give 27.5 + 0.5, which truncates to 28.
        return (int) (density * dp + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // Once cached, later calls ignore the context and any later display change; a zero reading
        // is not cached and is queried again.
        if (cachedWidth <= 0) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            cachedWidth = width;
            return width;
        }
        return cachedWidth;
    }

    public static int getScreenHeight(Context context) {
        if (cachedHeight <= 0) {
            int height = context.getResources().getDisplayMetrics().heightPixels;
            cachedHeight = height;
            return height;
        }
        return cachedHeight;
    }
}
