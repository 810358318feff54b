/*
 * Builds a MediaResolver for a context and a resolve request.
 */
package app.player;

import android.content.Context;

public interface MediaResolverFactory {

    MediaResolver createResolver(Context context, ResolveRequest request);

}
