/*
 * Singleton BaseLibLoader that overrides only loading and passes library names to NativeLoader, so
 * lookups use the BaseLibLoader implementation. Chosen for armeabi-v7a and whenever loader
 * selection throws.
 */
package app.player;

import android.content.Context;

public class SystemLibLoader extends BaseLibLoader {

    private static SystemLibLoader instance;

    public static SystemLibLoader getInstance(Context context) {
        if (instance != null)
            return instance;

        instance = new SystemLibLoader(context);
        return instance;
    }

    private SystemLibLoader(Context context) {
        super(context);
    }

    @Override
    public void loadLibrary(String libname) {
        NativeLoader.loadLibrary(libname);
    }
}
