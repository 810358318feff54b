package app.player;

import com.bilibili.bplus.painting.api.entity.HotActivityContent;

/**
 * 热门活动列表接口
 */
public class HotActivityContract {
    /**
     * Loads both the paged painting list and the hot activity tags.
     */
    public interface HotActivityPresenter extends PaintingContract.Presenter {
        /**
         * 获取热门列表
         *
         * @param refresh 是否为刷新操作
         */
        void loadPaintings(int type, final boolean refresh);

        /**
         * 获取热门活动标签
         *
         * @param page     页码
         * @param pageSize 每页数量
         */
        void loadHotActivities(int page, int pageSize);
    }

    /**
     * Paged painting list view that can also show a row of hot activities.
     */
    public interface HotActivityView extends PaintingListView {

        /**
         * 显示热门活动
         *
         * @param content 活动列表数据
         */
        void showHotActivities(HotActivityContent content);
    }
}
