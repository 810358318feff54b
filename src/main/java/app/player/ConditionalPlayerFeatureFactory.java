package app.player;

import android.content.Context;

/**
 * Makes the interceptor that would load the player's feature plugin before a video resolves. The
 * player's features are built into this app, so there is nothing to load and no interceptor is
 * made; the resolve goes straight on.
 */
public class ConditionalPlayerFeatureFactory implements InterceptorFactory {

    @Override
    public PlayerInterceptor createInterceptor(Context context, InterceptorConfig config) {
        return null;
    }
}
