/*
 * Adapts the static FreeDataUtils helpers to the FreeDataService interface, so resolvers can take
 * the free-data checks as an injected object.
 */
package app.player;

import android.content.Context;

public class FreeDataHelperImpl implements FreeDataService {

    @Override
    public boolean isFreeDataEnabled(Context context) {
        return FreeDataUtils.isFreeDataNetworkActive(context);
    }

    @Override
    public String resolveUrl(Context context, String url) {
        return FreeDataUtils.getFreeDataUrl(context, url);
    }

    /**
     * Not declared in FreeDataService, so callers that hold the interface type can't reach it.
     */
    public boolean isFreeDataUrl(Context context, String url) {
        return FreeDataUtils.isFreeDataUrlAllowed(context, url);
    }

    @Override
    public boolean isForceFreeData() {
        return FreeDataUtils.isForceFreeDataFlag();
    }
}
