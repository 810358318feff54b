/*
 * Singleton BaseLibLoader that resolves and loads libraries under the x86 ABI name;
 * LibLoaderSelector picks it when the CPU is x86 but the app ABI is not.
 */
package app.player;

import android.content.Context;

/*
 * x86 .so lib loader
 */
public class X86LibLoader extends BaseLibLoader {
    private static X86LibLoader instance;

    public static X86LibLoader getInstance(Context context) {
        if (instance != null)
            return instance;

        instance = new X86LibLoader(context);
        return instance;
    }

    private X86LibLoader(Context context) {
        super(context);
    }

    @Override
    public String resolveName(String libname) {
        return resolveAbiName("x86", libname);
    }

    @Override
    public void loadLibrary(String libname) {
        // If the ABI-specific load throws an Exception, it falls back to loading the plain name
        // through NativeLoader. An UnsatisfiedLinkError is an Error, not an Exception, so it is
        // not caught here.
        try {
            loadAbiLibrary("x86", libname);
        } catch (Exception e) {
            NativeLoader.loadLibrary(libname);
        }
    }
}
