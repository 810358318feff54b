/*
 * Loads a named class through a plugin's class loader. It raises LoadError code 4010 when the
 * plugin is not loaded yet, and wraps any loading exception as LoadError code 4007.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.lib.plugin.exception.LoadError;
import com.bilibili.lib.plugin.util.ApkUtils;

public class PluginClassUtil {

    public static Class loadPluginClass(@NonNull PluginLoadTask2 plugin, String className) throws LoadError {
        if (!plugin.isLoaded()) {
            throw new LoadError("Plug is not yet loaded.", 4010);
        } else {
            try {
                return ApkUtils.loadClass(plugin.getClassLoader(), className);
            } catch (Exception e) {
                throw new LoadError(e, 4007);
            }
        }
    }
}
