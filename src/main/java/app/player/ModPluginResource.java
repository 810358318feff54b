/*
 * Wraps a mod resource so it can be carried as a plugin environment's extra data and handed to
 * plugins through their context.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.lib.mod.ModResource;

public class ModPluginResource implements PluginExtra {

    private final ModResource modResource;

    public ModPluginResource(@NonNull ModResource modResource) {
        this.modResource = modResource;
    }
}
