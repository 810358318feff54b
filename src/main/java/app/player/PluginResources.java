/*
 * Builds plugin environments from mod resources and locates per-plugin directories.
 * fromModResource stores files found inside the resource as the environment's code and config
 * entries and creates a private dex cache directory. getLibDir and listLibFiles find the native
 * library folder for the first ABI the device reports.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.base.AppHolder;
import com.bilibili.commons.Preconditions;
import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.plugin.exception.UpdateError;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class PluginResources {

    @Nullable
    public static PluginEnvironment fromModResource(@NonNull ModResource mod) throws UpdateError {
        // An unavailable resource yields null rather than an error.
        if (!mod.isAvailable()) {
            return null;
        }
        final PluginEnvironment environment = new PluginEnvironment(mod.getPath());
        // findFile's results are stored as given; PluginResolver calls checkDirs on the
        // environment afterwards.
        environment.pluginDir = mod.findFile("classes.dex");
        environment.dataDir = mod.findFile("config");
        environment.extra = new ModPluginResource(mod);
        // Any failure creating the cache directory, or a null result, becomes UpdateError 2007.
        try {
            environment.tmpDir = getDalvikCacheDir(mod);
            Preconditions.checkNotNull(environment.tmpDir, "");
        } catch (Exception e) {
            throw new UpdateError(e, 2007);
        }
        return environment;
    }

    private static File getDalvikCacheDir(@NonNull ModResource resource) throws IOException {
        Context context = AppHolder.getApplication();
        StringBuilder builder = new StringBuilder();
        // For a resource named "foo" at version "3", the path is foo/3/dalvik-cache inside the
        // app's private "odex" directory, so each version gets its own cache.
        builder.append(resource.getName())
                .append(File.separator)
                .append(resource.getVersion())
                .append(File.separator)
                .append("dalvik-cache");
        File dir = context.getDir("odex", Context.MODE_PRIVATE);
        File fileCacheDir = new File(dir, builder.toString());
        // Creates any missing parent directories too, and throws IOException if the directory
        // cannot be made.
        FileUtils.forceMkdir(fileCacheDir);
        return fileCacheDir;
    }

    @Nullable
    public static File getLibDir(@NonNull String id) throws IOException {
        // Only the first ABI in the list is used. An empty list leaves libDir null.
        List<String> abis = Arrays.asList(AbiUtils.getSupportedAbis());
        File libDir = null;
        if (abis.size() > 0) {
            String firstAbi = abis.get(0);
            StringBuilder builder = new StringBuilder();
            // For id "p1" with first ABI "arm64-v8a", this gives "p1/lib/arm64-v8a", which is a
            // relative path when id is relative.
            builder.append(id)
                    .append(File.separator)
                    .append("lib")
                    .append(File.separator)
                    .append(firstAbi);
            libDir = new File(builder.toString());
        }
        return libDir;
    }

    @NonNull
    public static Set<File> listLibFiles(@NonNull String id) throws IOException {
        File file = getLibDir(id);
        if (file == null) {
            return new HashSet<>();
        }
        // listFiles returns null when the path is missing, is not a directory or cannot be read,
        // and that case maps to an empty set. Only direct children are listed.
        File[] files = file.listFiles();
        if (files == null) {
            return new HashSet<>();
        }
        Set<File> set = new HashSet<>();
        for (File f : files) {
            set.add(f);
        }
        return set;
    }
}
