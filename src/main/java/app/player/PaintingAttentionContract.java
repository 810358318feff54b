/*
 * Declares the presenter and view interfaces for the paged feed list. The view adds loading,
 * error, empty-state and removal hooks on top of the shared painting view contract.
 */
package app.player;

import com.bilibili.bplus.painting.api.entity.PaintingAttentionItem;

import java.util.List;

/**
 * 动态列表接口
 */
public class PaintingAttentionContract {
    interface Presenter extends PaintingContract.Presenter {
    }

    public interface View2 extends PaintingContract.View2 {

        /**
         * 显示加载中view
         */
        void showLoading();

        /**
         * 更新加载状态
         *
         * @param finished 是否加载结束
         */
        void setLoading(boolean finished);

        /**
         * 显示加载失败view
         */
        void showLoadError();

        /**
         * The feed presenter calls this when a refresh request fails.
         */
        void showLoadMoreError();

        /**
         * 显示列表项
         *
         * @param items       列表项
         */
        void showItems(List<PaintingAttentionItem> items, boolean refresh);

        /**
         * Called on every successful response before its items are shown.
         */
        void hideEmptyState();

        /**
         * Called when the first non-refresh load returns no data.
         */
        void showEmpty();

        /**
         * 移除删除的item
         *
         * @param pos 要移除的位置索引
         */
        void removeItem(int pos);

        /**
         * view是否已销毁
         *
         * @return true=已销毁
         */
        boolean isDetached();
    }
}
