/*
 * Resolves the media resource for an ad from the values a caller packs into a Bundle. It builds
 * resolver parameters and an extra that carries the avid and spmids, then hands both to a freshly
 * built MediaResolver2 that uses the account token provider. Missing bundle values fall back to
 * defaults, and a null bundle yields a null resource.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resource.MediaResource;

import tv.danmaku.android.log.BLog;

public class AdMediaResolver implements ResourceParser<MediaResource> {

    /**
     * Delegates straight to resolveAd, and the extra arguments are passed through unchanged.
     */
    @Override
    public MediaResource parse(Context context, Bundle bundle, Object[] extra) throws ResolveException {
        return resolveAd(context, bundle, extra);
    }

    /**
     * A new resolver is built on every call, so no resolver state carries over from one ad to the
     * next.
     */
    private MediaResolver2 buildResolver() {
        return createBuilder()
                .build();
    }

    /**
     * Subclasses can override this to change the builder, for example to use another
     * ParamsProvider, while buildResolver keeps calling build on whatever is returned.
     */
    protected MediaResolver2.Builder createBuilder() {
        return new MediaResolver2.Builder(new AccountParamsProvider2());
    }

    /**
     * Returns null when the bundle is null or when the thread is interrupted. Runtime failures are
     * logged and rethrown, and ResolveException from the resolver propagates unchanged.
     */
    public MediaResource resolveAd(Context context, Bundle bundle, Object... extra) throws ResolveException {
        MediaResource mediaResource = null;
        if (bundle != null) {
            try {
                // the cid is put into the bundle as a long
                Integer cid = (int) bundle.getLong("cid", 0);
                String from = bundle.getString("from", "vupload");
                Integer quality = bundle.getInt("quality", 0);
                // Quality 0 and from "vupload" are used when the bundle lacks those keys; the
                // remaining arguments are fixed for every ad request.
                ResolveMediaResourceParams params = new ResolveMediaResourceParams(cid, quality, "", from, false, 0, 0);
                ResolveResourceExtra resourceExtra = new ResolveResourceExtra();
                // The avid, spmid and from_spmid reach the resolver only through this extra and
                // not through the params, and absent spmids are passed on as null.
                resourceExtra.setAvid(bundle.getLong("aid", 0));
                String from_spmid = bundle.getString("from_spmid");
                resourceExtra.setFromSpmid(from_spmid);
                String spmid = bundle.getString("spmid");
                resourceExtra.setSpmid(spmid);
                mediaResource = buildResolver().resolve(context, params, resourceExtra);
            } catch (InterruptedException e) {
                BLog.e("AdResolver", e);
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                BLog.e("AdResolver", e);
                throw e;
            }
        }
        return mediaResource;
    }
}
