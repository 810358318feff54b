package app.player;

import com.bilibili.bplus.followingcard.api.entity.PoiItemInfo;

/**
 * Callbacks the location cards send to their host: a place picked, search opened, or a failed load
 * retried.
 */
public interface LocationActionListener {
    void onPoiSelected(PoiItemInfo poiItemInfo);

    void onSearchClicked();

    void onRetryClicked();
}
