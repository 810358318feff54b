/*
 * Loads hot ranking lists for the drawing or photo board, and the first entry of the week, month
 * and day rankings. loadRankings pages through one list using the base presenter's loadMore and
 * pageCount, with each page handled by PageCallback. loadPeriodRankings fires three independent
 * requests. Each has its own RankCallback carrying the slot value the view uses to place that
 * single painting.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.painting.api.PaintingApi;
import com.bilibili.bplus.painting.api.entity.PaintingList;
import com.bilibili.okretro.ApiCallback;

/**
 * 热门列表 逻辑实现
 */
public class HotPaintingPresenter extends PaintingListPresenter<PaintingDetailContract.View2> implements PaintingDetailContract.Presenter {

    public HotPaintingPresenter(PaintingDetailContract.View2 view) {
        super(view);
    }

    /**
     * 获取热门榜单列表
     *
     * @param rankType 榜单类型
     * @param category 分类
     * @param refresh  是否为刷新操作
     */
    public void loadRankings(int rankType, String category, final boolean refresh) {
        loadMore(refresh);
        // As in the other list presenter, loadMore runs before pageCount is read, and a refresh
        // always requests page 0.
        int page = refresh ? 0 : pageCount;
        // rankType 1 selects drawing rankings and any other value photo rankings, always sorted by
        // "hot" with 20 items.
        if (rankType == 1) {
            PaintingApi.fetchPaintingDrawRankList(category, "hot",
                    page, 20, new PageCallback(refresh));
        } else {
            PaintingApi.fetchPaintingPhotoRankList(category, "hot",
                    page, 20, new PageCallback(refresh));
        }
    }

    /**
     * 获取当前类型、当前分类各榜单的首项数据
     *
     * @param rankType 榜单类型
     * @param category 分类
     */
    public void loadPeriodRankings(int rankType, String category) {
        // 周榜单
        PaintingApi.fetchPaintingDrawFirstRank(rankType, category, "week",
                new RankCallback(7));

        // 月榜单
        PaintingApi.fetchPaintingDrawFirstRank(rankType, category, "month",
                new RankCallback(-2));

        // 日榜单
        PaintingApi.fetchPaintingDrawFirstRank(rankType, category, "day",
                new RankCallback(-3));
    }

    /**
     * Carries the slot value given in loadPeriodRankings (7 for week, -2 for month, -3 for day)
     * and passes it unchanged to showPainting.
     */
    private class RankCallback extends ApiCallback<PaintingList> {
        private int position;

        RankCallback(int position) {
            this.position = position;
        }

        @Override
        public void onSuccess(@Nullable PaintingList data) {
            if (view != null && !view.isViewAlive()) {
                // Only the first item is shown. An empty or missing list, like an error, sends
                // null for that slot.
                if (data != null && data.items != null && !data.items.isEmpty()) {
                    view.showPainting(position, data.items.get(0));
                } else {
                    view.showPainting(position, null);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            if (view != null && !view.isViewAlive()) {
                view.showPainting(position, null);
            }
        }
    }
}
