/*
 * Reports whether android.os.Build declares a public hasSmartBar method; the method is looked up
 * but never invoked.
 */
package app.player;

import android.os.Build;

import java.lang.reflect.Method;

public class SmartBarUtils {

    public static boolean hasSmartBar() {
        boolean result = false;
        try {
            Method method = Build.class.getMethod("hasSmartBar");
            if (method != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
