/*
 * Reports whether the ro.miui.ui.version.name property holds a whole version number of 6 or
 * higher.
 */
package app.player;

import android.text.TextUtils;

public class MiuiUtils {

    public static boolean isMiuiV6Plus() {
        boolean isMiui = true;

        String miuiVersion = SystemProperties.getProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(miuiVersion)) {
            // Strips v and V before parsing, e.g. "V10" becomes 10 and passes; a value such as
            // "V12.5" fails parseInt and gives false.
            miuiVersion = miuiVersion.replaceAll("[vV]", "");

            try {
                int version = Integer.parseInt(miuiVersion);
                if (version < 6) {
                    isMiui = false;
                }
            } catch (NumberFormatException e) {
                isMiui = false;
            }
        } else {
            isMiui = false;
        }

        return isMiui;
    }
}
