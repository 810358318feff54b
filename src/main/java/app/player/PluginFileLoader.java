/*
 * One lazily created BaseLibLoader whose load and lookup both go to NativeLoader rather than the
 * inherited behaviour. Only the context from the first getInstance call reaches the constructor.
 */
package app.player;

import android.content.Context;

import java.io.File;

public class PluginFileLoader extends BaseLibLoader {

    private static PluginFileLoader instance;

    public static PluginFileLoader getInstance(Context context) {
        if (instance != null)
            return instance;
        instance = new PluginFileLoader(context);
        return instance;
    }

    private PluginFileLoader(Context context) {
        super(context);
    }

    @Override
    public void loadLibrary(String libName) {
        NativeLoader.loadLibrary(libName);
    }

    @Override
    public File findLibrary(String libName) {
        return NativeLoader.findLibrary(libName);
    }
}
