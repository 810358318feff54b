/*
 * Factory that hands the player a new PgcResolveInterceptor on every call, ignoring the given
 * context and request.
 */
package tv.danmaku.biliplayer.features.pgc.bangumi;

import android.content.Context;

import app.player.ResolveRequest3;
import app.player.ResourceResolver3;
import app.player.ResourceResolverFactory;

public class PgcResolveInterceptorProvider implements ResourceResolverFactory {
    @Override
    public ResourceResolver3 createResolver(Context context, ResolveRequest3 request) {
        return new PgcResolveInterceptor();
    }
}
