/*
 * A BasePlugin variant that supplies the plugin's ABI library directory path to the dex class
 * loader through checkConfig. A failed lookup is reported and returns null, so the loader is
 * created as if no path had been configured.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

import java.io.File;

public abstract class ResourcePathPlugin<B extends PluginBehavior> extends BasePlugin<B> {


    public ResourcePathPlugin(@NonNull PluginEnvironment environment) {
        super(environment);
    }

    @Override
    @Nullable
    protected String checkConfig() {
        try {
            File file = PluginResources.getLibDir(environment.pluginId);
            return file == null ? null : file.getAbsolutePath();
        } catch (Exception e) {
            ErrorLogger2.report(e);
        }
        return null;
    }
}
