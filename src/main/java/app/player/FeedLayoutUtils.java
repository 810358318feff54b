/*
 * Decides whether a feed's extra layout suits the v1 renderer, at version 1.2, or the v2 renderer,
 * at version 2.1; the fixed version must lie within versionMin and versionMax inclusive. Example:
 * min 1.0 and max 2.0 accept v1 but reject v2.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.ad.adview.feed.model.FeedExtraLayout;

public class FeedLayoutUtils {

    /**
     * 是否是有效的布局结构
     */
    public static boolean isValidLayout(@Nullable FeedExtraLayout layout) {
        if (layout != null) {
            // A layout with two or more v1 entries is judged on the 1.2 range alone, even if its
            // v2 list would pass. The v2 branch here needs two entries, while isV2Layout accepts
            // one.
            if (layout.dynamics != null && layout.dynamics.size() >= 2) {
                return 1.2F >= layout.versionMin && 1.2F <= layout.versionMax;
            } else if (layout.dynamicsv2 != null && layout.dynamicsv2.size() >= 2) {
                return 2.1F >= layout.versionMin && 2.1F <= layout.versionMax;
            }
        }
        return false;
    }
    /**
     * 是否是v1的有效布局结构
     */
    public static boolean isV1Layout(@Nullable FeedExtraLayout layout) {
        return layout != null &&
                layout.dynamics != null &&
                layout.dynamics.size() >= 2 &&
                1.2F >= layout.versionMin
                && 1.2F <= layout.versionMax;
    }

    /**
     * 是否是v2的有效布局结构
     */
    public static boolean isV2Layout(@Nullable FeedExtraLayout layout) {
        return layout != null &&
                layout.dynamicsv2 != null &&
                layout.dynamicsv2.size() > 0 &&
                2.1F >= layout.versionMin
                && 2.1F <= layout.versionMax;
    }

}
