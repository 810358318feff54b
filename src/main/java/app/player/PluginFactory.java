/*
 * Creates a PlayerPlugin from a context and plugin parameters.
 */
package app.player;

import android.content.Context;

public interface PluginFactory {
    PlayerPlugin createPlugin(Context context, PluginParams pluginParams);
}
