/*
 * Resets the system accessibility manager's internal state through reflection, acting only on API
 * level 17 while accessibility is enabled. Every failure is swallowed, so callers never see an
 * exception from it.
 */
package app.player;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;

public class AccessibilityStateFixer {

    /**
     * API 17上无障碍开启时，通过反射将AccessibilityManager的状态重置为0
     *
     * @param context 需要重置无障碍引用的context
     */
    public static void resetAccessibilityState(Context context) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        try {
            // A null context or any other API level makes the call a no-op.
            if (currentapiVersion == 17 && context != null) {
                final AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (manager.isEnabled()) {
                    // setState is looked up among the manager's declared methods and made
                    // accessible before it is invoked with 0.
                    Method setState = manager.getClass().getDeclaredMethod("setState", int.class);
                    setState.setAccessible(true);
                    setState.invoke(manager, 0);
                }
            }
        } catch (Throwable e1) {
        }
    }

}
