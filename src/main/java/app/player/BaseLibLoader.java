package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import tv.danmaku.ijk.media.player.IjkLibLoader;

/**
 * Loads the player's native libraries. A loader made with a properties file (an asset, one
 * library name a key) takes the libraries it lists from the app's "plugins" folder when a copy is
 * there; every other library, and a listed one with no copy, loads from the system by its name.
 * ABI-specific copies sit in a folder named after the ABI under the same "plugins" folder.
 */
public abstract class BaseLibLoader implements IjkLibLoader {
    protected final Context context;
    private final Properties listed = new Properties();

    protected BaseLibLoader(Context context) {
        this(context, null);
    }

    protected BaseLibLoader(Context context, @Nullable String listAsset) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (listAsset != null) {
            try (InputStream in = context.getAssets().open(listAsset)) {
                listed.load(in);
            } catch (IOException ignored) {
                // no list: every library loads from the system
            }
        }
    }

    /** The file name of a library, "libNAME.so" on Android. */
    public String resolveName(String libname) {
        return System.mapLibraryName(libname);
    }

    protected String resolveAbiName(String abi, String libname) {
        return abi + File.separator + resolveName(libname);
    }

    /** Loads the ABI's copy of the library; throws IllegalStateException when there is none. */
    protected void loadAbiLibrary(String abi, String libname) {
        File file = new File(pluginDir(), resolveAbiName(abi, libname));
        if (!file.isFile()) {
            throw new IllegalStateException("no " + abi + " copy of " + libname);
        }
        System.load(file.getAbsolutePath());
    }

    @Override
    public void loadLibrary(String libname) {
        File file = findLibrary(libname);
        if (file != null) {
            System.load(file.getAbsolutePath());
        } else {
            NativeLoader.loadLibrary(libname);
        }
    }

    @Override
    @Nullable
    public File findLibrary(String libname) {
        if (!listed.containsKey(libname)) {
            return null;
        }
        File file = new File(pluginDir(), resolveName(libname));
        return file.isFile() ? file : null;
    }

    private File pluginDir() {
        return new File(context.getFilesDir(), "plugins");
    }
}
