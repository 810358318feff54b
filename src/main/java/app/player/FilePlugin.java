/*
 * A plugin load task whose behavior is just the set of native library files for the plugin's id.
 * doLoad fills the set from PluginResources. The behavior returned by newBehavior reads the field
 * on each getFiles call, so it reflects the most recent doLoad.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.lib.plugin.exception.LoadError;
import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FilePlugin extends PluginLoadTask2<PluginBehaviorWithFiles> {

    /**
     * Starts empty, so getFiles returns an empty set if it is called before doLoad.
     */
    @NonNull
    private Set<File> files = new HashSet();

    @Override
    public PluginBehaviorWithFiles newBehavior(Context context) throws Exception {
        return toBehavior(context);
    }

    public FilePlugin(@NonNull PluginEnvironment environment) {
        super(environment);
    }

    @Override
    protected void doPrepare(Context context) throws LoadError {

    }

    @Override
    public void doLoad(Context context) throws LoadError {
        files = checkConfig();
    }

    public PluginBehaviorWithFiles toBehavior(Context context) {
        return new PluginBehaviorWithFiles() {

            private final byte[] lock = new byte[0];

            @Override
            public Set<File> getFiles() {
                return files;
            }
        };
    }

    @NonNull
    protected Set<File> checkConfig() {
        Set<File> file;
        // Any lookup failure is reported and yields an empty set rather than failing the load.
        try {
            file = PluginResources.listLibFiles(environment.pluginId);
        } catch (Exception e) {
            ErrorLogger2.report(e);
            file = new HashSet<>();
        }
        return file;
    }
}
