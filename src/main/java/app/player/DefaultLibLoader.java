/*
 * Singleton BaseLibLoader that passes both loading and lookup straight to NativeLoader by library
 * name; LibLoaderSelector returns it when the app's own ABI is x86.
 */
package app.player;

import android.content.Context;

import java.io.File;

public class DefaultLibLoader extends BaseLibLoader {
    private static DefaultLibLoader instance;

    /**
     * The context from the first call is kept for every later call.
     */
    public static DefaultLibLoader getInstance(Context context) {
        if (instance != null)
            return instance;

        instance = new DefaultLibLoader(context);
        return instance;
    }

    private DefaultLibLoader(Context context) {
        super(context);
    }

    @Override
    public void loadLibrary(String libname) {
        NativeLoader.loadLibrary(libname);
    }

    @Override
    public File findLibrary(String libname) {
        return NativeLoader.findLibrary(libname);
    }
}
