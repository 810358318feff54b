/*
 * Ignores its context and params and returns a new DefaultPlayerBridge on each call.
 */
package app.player;

import android.content.Context;

public class PlayerBridgeFactory implements PluginFactory {
    @Override
    public PlayerPlugin createPlugin(Context context, PluginParams params) {
        return new DefaultPlayerBridge();
    }
}
