/*
 * Creates a ResourceResolver3 bound to a context and a request.
 */
package app.player;

import android.content.Context;

public interface ResourceResolverFactory {

    ResourceResolver3 createResolver(Context context, ResolveRequest3 resolveRequest3);
}
