package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.bilibili.base.BiliContext;

/**
 * Converts dp and sp to pixels, reads the screen size and bars, and reads the app's colours,
 * drawables and dimensions by id.
 */
public class DensityUtils2 {
    protected DensityUtils2() {
    }

    private static Resources resources(Context context) {
        Context c = context != null ? context : BiliContext.getApplication();
        return c != null ? c.getResources() : Resources.getSystem();
    }

    public static float getDensity(Context context) {
        return resources(context).getDisplayMetrics().density;
    }

    /** dp to pixels, rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int sp(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                resources(context).getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return realSize(context).x;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return realSize(context).y;
    }

    private static Point realSize(Context context) {
        DisplayMetrics dm = resources(context).getDisplayMetrics();
        Point p = new Point(dm.widthPixels, dm.heightPixels);
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm == null ? null : wm.getDefaultDisplay();
            if (display != null) {
                display.getSize(p);
            }
        }
        return p;
    }

    public static int getStatusBarHeight(Context context) {
        return dimenOf(resources(context), "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return hasNavigationBar(activity) ? dimenOf(resources(activity), "navigation_bar_height") : 0;
    }

    /** Whether the window is shorter than the display by a navigation bar. */
    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return real.y > usable.y || real.x > usable.x;
    }

    private static int dimenOf(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(BiliContext.getApplication(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(BiliContext.getApplication(), drawableRes);
    }

    public static int getDimensionPixelSize(int dimenRes) {
        return resources(null).getDimensionPixelSize(dimenRes);
    }
}
