/*
 * Divides the display width in pixels by ratio, so 1080 with ratio 2 gives 540; a null context
 * gives 0.
 */
package app.player;

import android.content.Context;

public class ScreenUtils4 {

    public static float getScreenWidthRatio(Context context, float ratio) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels / ratio;
    }
}
