/*
 * A plugin behavior that exposes a set of files, such as the native library files FilePlugin
 * collects.
 */
package app.player;

import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

import java.io.File;
import java.util.Set;

public interface PluginBehaviorWithFiles extends PluginBehavior {

    Set<File> getFiles();

}
