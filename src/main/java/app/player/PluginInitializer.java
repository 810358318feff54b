package app.player;

import android.content.Context;

/**
 * Sets up the plugin manager before the first load: the retry options that an installed plugin's
 * update reads. Later calls do nothing.
 */
final class PluginInitializer {

    private static volatile boolean initialized;

    private PluginInitializer() {
    }

    static synchronized void init(Context context) {
        if (!initialized) {
            PluginManager.init(new RetryOptions.Builder().build());
            initialized = true;
        }
    }
}
