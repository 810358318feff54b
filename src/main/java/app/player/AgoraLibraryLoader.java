/*
 * Makes the plugin's native libraries loadable by putting the directories that hold its files at
 * the front of the app class loader's native library search path. injectNativeLibraries first
 * checks that every name in NATIVE_LIBRARIES matches some plugin file. It then collects the files'
 * parent directories into loadedDirs and hands them to injectDirectories, which edits the class
 * loader's internal path list through reflection. The static plugin field must be set before
 * injectNativeLibraries runs, and the injected flag keeps the path edit from happening more than
 * once.
 */
package app.player;

import android.content.Context;
import android.os.Build;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AgoraLibraryLoader {

    /**
     * Substrings matched against plugin file names by containsLibrary; both must match before any
     * path is injected.
     */
    public static final String[] NATIVE_LIBRARIES = {"agora-crypto", "agora-rtc-sdk-jni"};
    /**
     * Set by AgoraInstallListener when the plugin is ready; reset to null when a required library
     * is missing.
     */
    public static PluginBehaviorWithFiles plugin;
    /**
     * Parent directories of the plugin files, filled here or by
     * AgoraPluginManager.cacheLibraryDirs before injectDirectories reads them.
     */
    static Set<String> loadedDirs = new HashSet<>();
    /**
     * Set only after the path edit completes; both entry methods return true early once it is set.
     */
    private static AtomicBoolean injected = new AtomicBoolean(false);

    /**
     * Returns false when a library is missing or injection throws, and true when the paths are
     * already or newly injected. Reads plugin without a null check, so the callers in
     * AgoraPluginManager test it first.
     */
    static boolean injectNativeLibraries(Context context) {
        Set<String> directories = new HashSet<>();
        Set<File> files = plugin.getFiles();
        // The library check runs before the injected shortcut, so a plugin lacking a library is
        // dropped even after an earlier injection.
        for (String library : NATIVE_LIBRARIES) {
            if (!containsLibrary(files, library)) {
                plugin = null;
                return false;
            }
        }
        if (injected.get()) {
            return true;
        }
        // A file at /a/b/libagora-crypto.so contributes /a/b, and the set keeps one entry for
        // files that share a directory.
        for (File file : files) {
            directories.add(file.getParent());
        }
        // Replaces any directories cached earlier, so injectDirectories sees exactly this plugin's
        // set.
        loadedDirs.clear();
        loadedDirs.addAll(directories);
        try {
            injectDirectories(context, loadedDirs);
        } catch (Exception e) {
            // The exception is reported and mapped to false; injected stays false, so a later call
            // can try again.
            ErrorReporter2.report(e);
            return false;
        }
        return true;
    }

    /**
     * Plain substring test on the file name. An empty set yields false.
     */
    static boolean containsLibrary(Set<File> files, String library) {
        for (File file : files) {
            if (file.getName().contains(library)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized around the injected check, so concurrent callers edit the path list once.
     * Returns false only for a null context; reflection failures propagate to the caller. The cast
     * requires the context's class loader to be a PathClassLoader.
     */
    static synchronized boolean injectDirectories(Context context, Set<String> directories) throws Exception {
        int directoriesSize;
        if (context == null) {
            return false;
        }
        if (injected.get()) {
            return true;
        }
        // Number of new entries placed at the front of the enlarged array.
        directoriesSize = directories.size();
        PathClassLoader classLoader = (PathClassLoader) context.getClassLoader();
        // pathList is declared on BaseDexClassLoader, the superclass of PathClassLoader, so the
        // field is looked up there rather than on the runtime class.
        Class pathClassLoader = Class.forName("dalvik.system.BaseDexClassLoader");
        Field pathListField = pathClassLoader.getDeclaredField("pathList");
        pathListField.setAccessible(true);
        Object pathList = pathListField.get(classLoader);

        // From Android M the native search path is the nativeLibraryPathElements array of element
        // objects; before that it is nativeLibraryDirectories, a plain File array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Class dexPathListClass = Class.forName("dalvik.system.DexPathList");
            Class[] classes = dexPathListClass.getDeclaredClasses();
            Class elementClass = null;
            // Below O the nested type is Element, from O on it is NativeLibraryElement. If neither
            // is found, the array is left as it was but injected is still set.
            for (Class cl : classes) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && cl.getSimpleName().equals("Element")) {
                    elementClass = cl;
                    break;
                }
                if (cl.getSimpleName().equals("NativeLibraryElement")) {
                    elementClass = cl;
                    break;
                }
            }
            if (elementClass != null) {
                Constructor elementContructor;
                // The two element types take different constructors: pre-O (File, boolean, File,
                // DexFile), filled below with the directory, true and two nulls; O and later just
                // the directory.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    elementContructor = elementClass.getDeclaredConstructor(File.class, boolean.class, File.class, DexFile.class);
                } else {
                    elementContructor = elementClass.getDeclaredConstructor(File.class);
                }
                elementContructor.setAccessible(true);
                Field field = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
                field.setAccessible(true);
                Object[] original = (Object[]) field.get(pathList);
                // New entries go first. With 2 directories and 3 existing elements the array has 5
                // slots: new ones at 0 and 1, originals at 2 to 4, so plugin directories are
                // searched before the app's own.
                Object newPaths = Array.newInstance(elementClass, original.length + directoriesSize);
                int i = 0;
                for (String path : directories) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Array.set(newPaths, i, elementContructor.newInstance(new File(path), true, null, null));
                    } else {
                        Array.set(newPaths, i, elementContructor.newInstance(new File(path)));
                    }
                    i++;
                }
                for (int index = 0; index < original.length; index++) {
                    Array.set(newPaths, directoriesSize + index, original[index]);
                }
                field.set(pathList, newPaths);
            }
        } else {
            // Same front-insertion layout as above, applied to a File array.
            Field libDirs = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
            libDirs.setAccessible(true);
            File[] origLibDirs = (File[]) libDirs.get(pathList);
            Object libPaths = Array.newInstance(File.class, origLibDirs.length + directoriesSize);
            int directoryIndex = 0;
            for (String directory : directories) {
                Array.set(libPaths, directoryIndex, new File(directory));
                directoryIndex++;
            }
            for (int i = 0; i < origLibDirs.length; i++) {
                Array.set(libPaths, directoriesSize + i, origLibDirs[i]);
            }
            libDirs.set(pathList, libPaths);
        }
        injected.set(true);
        return true;
    }

}
