/*
 * Starts asynchronous rank requests by building the service from ServiceFactory and enqueuing the
 * call, so results reach the caller's callback rather than being returned.
 */
package tv.danmaku.bili.ui.rank.api;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import java.util.List;

public class RankVideoLoader {

    /**
     * Requests a ranking chosen by rankType, with ps entries on the page.
     */
    public static void loadOriginRank(String token, int rankType, int ps,
                                      ApiCallback<List<BiliRankV2>> callback) {
        // rank type 1..3 maps to the "order" query value; anything else sends null
        String order = null;
        if (rankType == 1) {
            order = "origin";
        } else if (rankType == 2) {
            order = "all";
        } else if (rankType == 3) {
            order = "bangumi";
        }
        // The page number is fixed at 1, so each call fetches only the first ps entries.
        ServiceFactory.create(RankApiService.class)
                .getOriginRankVideoList(token, order, 1, ps)
                .enqueue(callback);
    }


    /**
     * Same flow as loadOriginRank, but the ranking is selected by the category rid.
     */
    public static void loadCategoryRank(String token, int categoryRid, int ps,
                                        ApiCallback<List<BiliRankV2>> callback) {
        ServiceFactory.create(RankApiService.class)
                .getCategoryRankVideoList(token, categoryRid, 1, ps)
                .enqueue(callback);
    }
}
