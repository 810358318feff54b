/*
 * Reports whether Build.MANUFACTURER contains HUAWEI or huawei; mixed case such as Huawei does not
 * match.
 */
package app.player;

import android.os.Build;

public class HuaweiDetector {

    public static boolean isHuawei() {
        if (Build.MANUFACTURER.contains("HUAWEI")) {
            return true;
        }
        if (Build.MANUFACTURER.contains("huawei")) {
            return true;
        }
        return false;
    }
}
