/*
 * Switches the status bar icons between dark and light, looking up the needed members by
 * reflection once, in a static initializer. setLightStatusBar prefers a boolean
 * setStatusBarDarkIcon method on Activity. When that lookup failed, it falls back to
 * setWindowLightStatusBar. Below API level M that method toggles a bit in a reflectively accessed
 * layout-params flags field. From M onward it toggles the light-status-bar visibility flag and
 * sets the status bar color to zero. Reflection failures caught here are passed to ErrorReporter2,
 * and the affected step is skipped.
 */
package app.player;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FlymeStatusBarHelper {
    private static Method setDarkIconIntMethod;
    private static Method setDarkIconBoolMethod;
    private static Field statusBarColorField;
    /**
     * Stays 0 when the lookup fails, which makes setViewLightStatusBar change nothing, because
     * OR-ing or clearing 0 leaves the visibility unchanged.
     */
    private static int lightStatusBarFlag = 0;

    static {
        try {
            setDarkIconIntMethod = Activity.class.getMethod("setStatusBarDarkIcon", int.class);
        } catch (NoSuchMethodException e) {
            ErrorReporter2.report(e);
        }
        try {
            setDarkIconBoolMethod = Activity.class.getMethod("setStatusBarDarkIcon", boolean.class);
        } catch (NoSuchMethodException e) {
            ErrorReporter2.report(e);
        }
        try {
            statusBarColorField = WindowManager.LayoutParams.class.getField("statusBarColor");
        } catch (NoSuchFieldException e) {
            ErrorReporter2.report(e);
        }
        try {
            lightStatusBarFlag = View.class.getField("SYSTEM_UI_FLAG_LIGHT_STATUS_BAR").getInt(null);
        } catch (NoSuchFieldException e) {
            ErrorReporter2.report(e);
        } catch (IllegalAccessException e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * Switches the status bar icons to dark or light, falling back to the window flags.
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        setLightStatusBarCompat(activity, dark, true);
    }

    /**
     * Reads the named constant's bit from the params object and sets or clears it in the flags
     * field, returning true only when that field's value changed. Example: flags 0b0100, bit
     * 0b0001 and value true give 0b0101, which differs and is written back; if the bit was already
     * set, nothing is written and false is returned.
     */
    private static boolean setMeizuFlag(WindowManager.LayoutParams winParams, String flagName, boolean value) {
        try {
            Field f1 = winParams.getClass().getDeclaredField(flagName);
            f1.setAccessible(true);
            int flag = f1.getInt(winParams);
            Field f2 = winParams.getClass().getDeclaredField("meizuFlags");
            f2.setAccessible(true);
            int alreadyHadValue = f2.getInt(winParams);
            int expectValue;
            if (value)
                expectValue = alreadyHadValue | flag;
            else
                expectValue = alreadyHadValue & ~flag;
            if (alreadyHadValue != expectValue) {
                f2.setInt(winParams, expectValue);
                return true;
            }
        } catch (NoSuchFieldException e) {
            ErrorReporter2.report(e);
        } catch (IllegalAccessException e) {
            ErrorReporter2.report(e);
        } catch (IllegalArgumentException e) {
            ErrorReporter2.report(e);
        } catch (Throwable e) {
            ErrorReporter2.report(e);
        }
        return false;
    }

    private static void setViewLightStatusBar(View view, boolean value) {
        int systemUiVisibility = view.getSystemUiVisibility();
        int vis = systemUiVisibility;
        if (value)
            vis |= lightStatusBarFlag;
        else
            vis &= ~lightStatusBarFlag;
        // Skipping the write when nothing changed avoids a redundant setSystemUiVisibility call.
        if (vis != systemUiVisibility)
            view.setSystemUiVisibility(vis);
    }

    private static void setStatusBarColor(Window window, int value) {
        WindowManager.LayoutParams winParams = window.getAttributes();
        // Does nothing when the field lookup failed; otherwise setAttributes is called only if the
        // stored color differs from the requested one.
        if (statusBarColorField != null)
            try {
                int alreadyHadValue = statusBarColorField.getInt(winParams);
                if (alreadyHadValue != value) {
                    statusBarColorField.set(winParams, value);
                    window.setAttributes(winParams);
                }
            } catch (IllegalAccessException e) {
                ErrorReporter2.report(e);
            }
    }

    public static void setWindowLightStatusBar(Window window, boolean dark) {
        // Below M the dark-icon bit is toggled in the reflective flags field instead of the
        // platform visibility flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            setMeizuFlag(window.getAttributes(), "MEIZU_FLAG_DARK_STATUS_BAR_ICON", dark);
        else {
            setViewLightStatusBar(window.getDecorView(), dark);
            // Color 0 is fully transparent in ARGB.
            setStatusBarColor(window, 0);
        }
    }

    private static void setLightStatusBarCompat(Activity activity, boolean dark, boolean setContentView) {
        // The boolean method takes precedence when present; the window flags are touched only when
        // it was not found and setContentView is true.
        if (setDarkIconBoolMethod != null) {
            try {
                // Exceptions thrown inside the invoked method arrive wrapped in
                // InvocationTargetException and are reported, not rethrown.
                setDarkIconBoolMethod.invoke(activity, dark);
            } catch (IllegalAccessException e) {
                ErrorReporter2.report(e);
            } catch (InvocationTargetException e) {
                ErrorReporter2.report(e);
            }
        } else {
            if (setContentView)
                setWindowLightStatusBar(activity.getWindow(), dark);
        }
    }
}
