package app.player;

import android.support.annotation.Nullable;

import java.io.File;

/**
 * Loads a library by its name using {@link System#loadLibrary(String)} by default, unless a
 * custom library loader handler is installed through {@link NativeLoader#setHandler}.
 */
public class NativeLoader {

    private static volatile LibraryLoadHandler handler = new DefaultLibraryLoader();

    /**
     * Installs a custom library loader handler.
     *
     * @param h the handler
     */
    public static void setHandler(LibraryLoadHandler h) {
        if (h == null) {
            throw new NullPointerException("Handler cannot be null");
        }
        NativeLoader.handler = h;
    }

    /**
     * Loads the native library specified by the {@code libName} argument through the installed handler.
     *
     * @param libName the library name
     * @see System#loadLibrary(String)
     */
    public static void loadLibrary(String libName) {
        handler.loadLibrary(libName);
    }

    /**
     * Finds the native library specified by the {@code libName} argument through the installed handler.
     *
     * @param libName the library name
     * @return the library file, or null if the handler does not know it
     */
    @Nullable
    public static File findLibrary(String libName) {
        return handler.findLibrary(libName);
    }

    /**
     * A custom library loader that loads a library by its specified name.
     */
    public interface LibraryLoadHandler {

        /**
         * Loads the native library specified by the {@code libName} argument.
         *
         * @param libName the library name
         * @see System#loadLibrary(String)
         */
        void loadLibrary(String libName);

        /**
         * Finds the native library specified by the {@code libName} argument.
         *
         * @param libName the library name
         * @return the library file, or null
         */
        @Nullable
        File findLibrary(String libName);
    }

    public static class DefaultLibraryLoader implements LibraryLoadHandler {

        @Override
        public void loadLibrary(String libName) {
            System.loadLibrary(libName);
        }

        @Override
        @Nullable
        public File findLibrary(String libName) {
            return null;
        }
    }
}
