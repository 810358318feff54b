package tv.danmaku.bili.ui.rank;

import android.os.Bundle;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * The rank module's routes besides its page (bilibili://rank, RankPagerActivity).
 */
public class RankRouter {

    /**
     * action://rank/category/: a region's ranking as a page for its host, the region's id in the
     * extra "rid" and the page's name in "title"; no page without a region.
     */
    public static class RankRouteHandler implements Action<RankListFragment2> {
        @Override
        public RankListFragment2 act(RouteRequest2 request) {
            Bundle extras = request == null ? null : request.extras;
            int rid = extras == null ? 0 : extras.getInt("rid");
            return rid > 0 ? RankListFragment2.newInstance(0, rid, extras.getString("title")) : null;
        }
    }
}
