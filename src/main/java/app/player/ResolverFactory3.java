/*
 * Returns a new ProjectionResolver on every call, ignoring the context and key.
 */
package app.player;

import android.content.Context;

public class ResolverFactory3 implements MediaResolverFactory2 {
    @Override
    public MediaResolver4 createResolver(Context context, ResolveKeyProvider key) {
        return new ProjectionResolver ();
    }
}
