/*
 * Reflection helpers for Meizu window flags, plus a Flyme ROM check built from Build strings.
 * readIntField and getDarkStatusBarFlag read static int constants from a LayoutParams class, while
 * getMeizuFlags and setMeizuFlags read and write the meizuFlags instance field of one LayoutParams
 * object; each helper catches its reflection failures instead of throwing.
 */
package app.player;

import android.os.Build;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class FlymeUtils {
    /**
     * support Flyme 4 & 5
     */
    private static final Pattern FLYME_VERSION_PATTERN = Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE);

    public static int readIntField(Class<? extends WindowManager.LayoutParams> paramsClass, String fieldName,
                                    int defaultValue) {
        try {
            Field field = paramsClass.getField(fieldName);
            // getInt(null) reads a static field; an instance field, a missing field or a non-int
            // type all end in defaultValue.
            return field.getInt(null);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getDarkStatusBarFlag(Class<? extends WindowManager.LayoutParams> paramsClass) {
        return readIntField(paramsClass, "MEIZU_FLAG_DARK_STATUS_BAR_ICON", -1);
    }

    public static int getMeizuFlags(WindowManager.LayoutParams lp) {
        try {
            Field field = lp.getClass().getField("meizuFlags");
            return field.getInt(lp);
        } catch (Exception e) {
            // -1 is returned on any reflection failure.
            return -1;
        }
    }

    public static void setMeizuFlags(WindowManager.LayoutParams lp, int flags) {
        try {
            Field field = lp.getClass().getField("meizuFlags");
            field.setAccessible(true);
            field.setInt(lp, flags);
        } catch (Exception e) {
        }
    }

    public static boolean isFlyme() {
        return Build.FINGERPRINT.contains("Flyme_OS_4") ||
                Build.VERSION.INCREMENTAL.contains("Flyme_OS_4") ||
                FLYME_VERSION_PATTERN.matcher(Build.DISPLAY).find();
    }

}
