/*
 * isEnabled ignores its Context and returns false on every call.
 */
package app.player;

import android.content.Context;

public class FeatureGate {
    public static boolean isEnabled(Context context) {
        return false;
    }
}
