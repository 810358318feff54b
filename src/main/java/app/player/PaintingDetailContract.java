package app.player;

import com.bilibili.bplus.painting.api.entity.Painting;

/**
 * 绘画榜单接口
 */
public class PaintingDetailContract {

    interface Presenter extends PaintingContract.Presenter {
    }

    /**
     * Ranking list view that also shows the first entry of each period ranking.
     */
    public interface View2 extends PaintingListView {

        /**
         * 显示榜单首项
         *
         * @param type  榜单类型
         * @param paint 榜单首项,可为null
         */
        void showPainting(int type, Painting paint);
    }
}
