/*
 * Holds a plugin's entry class and version code; isValid fails only when the version code is
 * missing, while a missing entry class is just logged.
 */
package app.player;

import android.text.TextUtils;

import tv.danmaku.android.log.BLog;

public class PluginConfig {
    public String entryClass;
    public String versionCode;

    public boolean isValid(){
        boolean result = true;
        if (TextUtils.isEmpty(entryClass)) {
            BLog.d("plugin.pluginconfig", "Can not get plugin\'s entry class.");
        }
        if (TextUtils.isEmpty(versionCode)) {
            result = false;
            BLog.e("plugin.pluginconfig", "Can not get plugin\'s version code.");
        }

        return result;
    }
}
