/*
 * Reads screen size and density. getDisplayMetrics2 fills metrics from the window manager's
 * default display, using the real metrics on API 17 and up, and the width and height getters read
 * pixel sizes from it.
 */
package app.player;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DimensionUtils2 {
    public static int getScreenWidth(Context context) { return getDisplayMetrics2(context).widthPixels; }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics2(context).heightPixels;
    }

    /** 获取屏幕的metrics，API 17 及以上使用包含虚拟按键空间的真实尺寸 */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        if (isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1))
            display.getRealMetrics(dm);
        else
            display.getMetrics(dm);
        return dm;
    }

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at
        // density 2.75 is 27.5 + 0.5, giving 28 px.
        return (int) (scale * dpValue + 0.5F);
    }
}
