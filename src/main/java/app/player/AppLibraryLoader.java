/*
 * Lazily builds one shared loader that passes native library load and lookup requests to
 * LibLoaderSelector, always with the application context captured when it was created.
 */
package app.player;

import android.content.Context;

import java.io.File;

import tv.danmaku.ijk.media.player.IjkLibLoader;

public class AppLibraryLoader implements IjkLibLoader {

    private static AppLibraryLoader instance;
    private Context appContext;

    /**
     * Returns null while no instance exists and context is null; once the instance exists, any
     * later context is ignored.
     */
    public static synchronized AppLibraryLoader getInstance(Context context) {
        if (instance == null && context != null)
            instance = new AppLibraryLoader(context);
        return instance;
    }

    private AppLibraryLoader(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
        LibLoaderSelector.loadLibrary(appContext, libName);
    }

    @Override
    public File findLibrary(String libName) {
        return LibLoaderSelector.findLibrary(appContext, libName);
    }
}
