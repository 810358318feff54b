package app.player;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/** Sizes of the screen and of the app's display area, in pixels. */
public final class ScreenUtils2 {
    private ScreenUtils2() {
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    public static int getWindowWidth(Context context) {
        return getScreenWidth(context);
    }

    /** The whole screen, system bars included. */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        display(context).getRealSize(size);
        return size;
    }

    /** The area that the app may use, system bars left out. */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        display(context).getSize(size);
        return size;
    }

    public static int getDisplayWidth(Context context) {
        return getDisplaySize(context).x;
    }

    /** One of the Surface.ROTATION_* values. */
    public static int getRotation(Context context) {
        return display(context).getRotation();
    }

    private static Display display(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
