/*
 * One lazily created BaseLibLoader that sends loadLibrary to NativeLoader and keeps all other
 * inherited behaviour, including findLibrary, unchanged.
 */
package app.player;

import android.content.Context;

public class PluginLoader2 extends BaseLibLoader {

    private static PluginLoader2 instance;

    public static PluginLoader2 getInstance(Context context) {
        if (instance != null)
            return instance;
        instance = new PluginLoader2(context);
        return instance;
    }

    private PluginLoader2(Context context) {
        super(context);
    }

    @Override
    public void loadLibrary(String libName) {
        NativeLoader.loadLibrary(libName);
    }

}
