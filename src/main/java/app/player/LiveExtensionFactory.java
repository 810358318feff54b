package app.player;

import android.content.Context;

/**
 * The live player's engine extension factory: a live stream needs no extension, so the engine is
 * given none.
 */
public class LiveExtensionFactory implements PlayerExtensionFactory {
    @Override
    public PlayerExtension createExtension(Context context, PlayerExtensionParams extensionParams) {
        return null;
    }
}
