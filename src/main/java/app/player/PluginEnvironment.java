/*
 * Carries one plugin's id, its directories and extra parameters for a single load; PluginLoadTask2
 * reads dataDir to find the plugin's config.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.lib.plugin.exception.UpdateError;

import java.io.File;

/**
 * 当前的环境信息，目前包括：
 * <ul>
 * <li>基础插件信息</li>
 * <li>当前的目录环境</li>
 * </ul>
 */
public class PluginEnvironment {
    public final String pluginId;

    @NonNull
    public File dataDir; // 数据文件根路径
    @NonNull
    public File tmpDir;
    public File pluginDir;

    @NonNull
    public PluginExtra extra;

    public PluginEnvironment(@NonNull String pluginId) {
        this.pluginId = pluginId;
    }


    /**
     * Only dataDir is checked, and its absence is raised as UpdateError code 2009.
     */
    public void checkDirs() throws UpdateError {
        if (dataDir == null) {
            throw new UpdateError(2009);
        }
    }

    @SuppressWarnings("all")
    @NonNull
    public String dumpFiles() {
        String files = "";
        try {
            StringBuilder sb = new StringBuilder();
            // Lists the path named by pluginId, not dataDir; if that is not a directory, listFiles
            // returns null, the loop throws, and the catch leaves the result empty.
            final File[] childFiles = new File(pluginId).listFiles();
            for (File file : childFiles) {
                sb.append(file.getPath()).append(", ");
            }
            files = sb.toString();
        } catch (Throwable e) {
            // ignore
        }
        return files;
    }
}
