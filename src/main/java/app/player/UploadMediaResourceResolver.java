/*
 * Resolver for uploaded-video requests. It reuses the parent chain and appends a free-data URL
 * resolver and a free-data segment resolver that share one helper. Because they are added after
 * the parent's list, the free-data steps come after any HTTPS resolvers.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;

import java.util.ArrayList;
import java.util.List;

public class UploadMediaResourceResolver extends MediaResourceResolver {

    /**
     * Returning false keeps ResourceValidityResolver out of this chain.
     */
    @Override
    protected boolean isUploadMode() {
        return false;
    }

    @Override
    protected List<Object> createExtraResolvers(@NonNull ResolveResourceParams resolverParam) {
        List<Object> interceptorList = super.createExtraResolvers(resolverParam);
        // This guard covers an overridden parent that returns null, so the free-data entries can
        // still be added.
        if (interceptorList == null) {
            interceptorList = new ArrayList<>();
        }
        // free data
        FreeDataHelperImpl freeDataHelper = new FreeDataHelperImpl();
        // Both resolvers share one helper instance, and their order relative to the HTTPS entries
        // depends on this append.
        interceptorList.add(new FreeDataUrlResolver(freeDataHelper));
        interceptorList.add(new FreeDataSegmentResolver(freeDataHelper));

        return interceptorList;
    }
}
