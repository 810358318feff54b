/*
 * A PlayIndexResolver that never retries and appends the free-data URL and segment resolvers after
 * the base list; both share one FreeDataHelperImpl.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.lib.media.resource.PlayIndex;

import java.util.ArrayList;
import java.util.List;

public class FreeDataPlayIndexResolver extends PlayIndexResolver {

    public FreeDataPlayIndexResolver(ResolveResourceParams resourceParams, PlayIndex playIndex, boolean isValid) {
        // The third argument is not passed on; the base always receives false as retryEnabled.
        super(resourceParams, playIndex, false);
    }

    @Override
    protected boolean isRetryEnabled() {
        //disable retry
        return false;
    }

    /**
     * Runs inside the base constructor, so fields of this class are not yet set here; the base
     * entries (the HTTPS resolvers when enabled) stay first and the free-data ones follow.
     */
    @Override
    protected List<Object> createResolverList(@NonNull ResolveResourceParams params) {
        List<Object> resolverList = super.createResolverList(params);
        if (resolverList == null) {
            resolverList = new ArrayList<>();
        }

        //加入免流的逻辑
        FreeDataHelperImpl freeDataService = new FreeDataHelperImpl();
        resolverList.add(new FreeDataUrlResolver(freeDataService));
        resolverList.add(new FreeDataSegmentResolver(freeDataService));
        return resolverList;
    }
}
