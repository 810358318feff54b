/*
 * Creates a PlayerExtension from a context and extension parameters.
 */
package app.player;

import android.content.Context;

public interface PlayerExtensionFactory {
    PlayerExtension createExtension(Context context, PlayerExtensionParams extensionParams);
}
