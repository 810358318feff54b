/*
 * Lazily creates one loader built on BaseLibLoader with the plugins/arm.properties path. Only the
 * context from the first getInstance call is used.
 */
package app.player;

import android.content.Context;

public class PluginArmLoader extends BaseLibLoader {

    private static PluginArmLoader instance;

    public static PluginArmLoader getInstance(Context context) {
        if (instance != null)
            return instance;
        instance = new PluginArmLoader(context);
        return instance;
    }

    private PluginArmLoader(Context context) {
        super(context, "plugins/arm.properties");
    }

}
