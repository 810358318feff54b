/*
 * Returns a new LiveMediaResourceResolver for every request, whatever context and request are
 * given.
 */
package app.player;

import android.content.Context;

public class LiveMediaResourceResolverFactory implements MediaResolverFactory {
    @Override
    public MediaResolver createResolver(Context context, ResolveRequest request) {
        return new LiveMediaResourceResolver();
    }
}
