/*
 * Wraps a ResourceResolver call for one ResolveResourceParams object. resolve derives the media
 * params and extra from that object and passes them to resolveWith. After a successful resolve,
 * resolveWith copies cid, avid, from and the raw vid back into the same object. A failing resolve
 * rethrows its ResolveException before the copy-back, so the object keeps its earlier values.
 */
package tv.danmaku.biliplayer.features.pgc.bangumi;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;

import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

public final class PgcResourceResolver {

    private ResourceResolver resourceResolver = new ResourceResolver();

    private ResolveResourceParams resolveParams;

    public PgcResourceResolver(@NonNull ResolveResourceParams resolveParams) {
        this.resolveParams = resolveParams;
    }

    public void resolve(Context context) throws ResolveException {
        final ResolveResourceParams resolveParams = this.resolveParams;
        resolveWith(context, resolveParams.obtainMediaResourceParams(), resolveParams.obtainResourceExtra());
    }

    public void resolveWith(Context context, ResolveMediaResourceParams mediaResourceParams, ResolveResourceExtra extra) throws ResolveException {
        try {
            resourceResolver.resolve(context, mediaResourceParams, extra);
            // Values are read from the objects passed in, which may differ from those derived from
            // resolveParams when resolveWith is called directly.
            if (resolveParams != null) {
                resolveParams.mCid = mediaResourceParams.getCid();
                resolveParams.mAvid = extra.getAvid();
                resolveParams.mFrom = mediaResourceParams.getFrom();
                resolveParams.mRawVid = extra.getRawVid();
                // mVid holds the string form of the same raw vid stored in mRawVid.
                resolveParams.mVid = String.valueOf(extra.getRawVid());
            }
        } catch (ResolveException e) {
            throw e;
        }

    }
}
