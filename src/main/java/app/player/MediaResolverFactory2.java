/*
 * Creates a MediaResolver4 from a context and a key provider.
 */
package app.player;

import android.content.Context;

public interface MediaResolverFactory2 {

    MediaResolver4 createResolver(Context context, ResolveKeyProvider application);
}
