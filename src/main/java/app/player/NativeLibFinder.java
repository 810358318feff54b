package app.player;

import android.content.Context;

import java.io.File;

import tv.danmaku.ijk.media.player.IjkLibLoader;

/**
 * Finds and loads the engine's native libraries from the app's own library folder.
 */
public class NativeLibFinder implements IjkLibLoader {
    private static NativeLibFinder instance;
    private final Context appContext;

    public static synchronized NativeLibFinder getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new NativeLibFinder(context.getApplicationContext());
        }
        return instance;
    }

    private NativeLibFinder(Context context) {
        appContext = context;
    }

    @Override
    public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
        File lib = findLibrary(libName);
        if (lib != null && lib.isFile()) {
            System.load(lib.getAbsolutePath());
        } else {
            System.loadLibrary(libName);
        }
    }

    @Override
    public File findLibrary(String name) {
        String dir = appContext.getApplicationInfo().nativeLibraryDir;
        return dir == null ? null : new File(dir, System.mapLibraryName(name));
    }
}
