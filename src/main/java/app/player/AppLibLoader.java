/*
 * Routes the player's IjkLibLoader callbacks to LibLoaderSelector, so each load or lookup of a
 * native library uses the loader picked for this device at that call, with the application context
 * kept by a lazily created singleton.
 */
package app.player;

import android.content.Context;

import java.io.File;

import tv.danmaku.ijk.media.player.IjkLibLoader;

public class AppLibLoader implements IjkLibLoader {

    private Context appContext;
    private static AppLibLoader instance;

    /**
     * Returns null until a call passes a non-null context; once the instance exists, later
     * contexts are ignored.
     */
    public synchronized static AppLibLoader getInstance(Context context) {
        if (instance == null && context != null)
            instance = new AppLibLoader(context);
        return instance;
    }

    private AppLibLoader(Context context) {
        // Holds the application context so the long-lived singleton does not keep a short-lived
        // caller context.
        appContext = context.getApplicationContext();
    }
    @Override
    public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
        LibLoaderSelector.loadLibrary(appContext, libName);
    }

    @Override
    public File findLibrary(String name) {
        return LibLoaderSelector.findLibrary(appContext, name);
    }
}
