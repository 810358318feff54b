/*
 * Resolver step that fills in missing playback parameters: when the request's parameters are not
 * complete, it runs a PgcResourceResolver on them, which writes the resolved ids back; complete
 * parameters pass through with no work done.
 */
package tv.danmaku.biliplayer.features.pgc.bangumi;

import android.content.Context;

import app.player.ResolveRequest3;
import app.player.ResourceResolver3;

import com.bilibili.lib.media.resolver.exception.ResolveException;

import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

public class PgcResolveInterceptor implements ResourceResolver3 {

    @Override
    public void resolve(Context context, ResolveRequest3 request) throws ResolveException {
       ResolveResourceParams resolveParams = request.getResolveParams();
       if (!resolveParams.isNecessaryParamsCompletly()) {
           new PgcResourceResolver(resolveParams).resolve(context);
       }
    }
}
