/*
 * Groups the contract between a shop category screen's presenter and its view. The presenter holds
 * category, tab, filter, keyword, sort and page state and drives refresh and loadMore. The view
 * receives feed lists to show or append, plus refresh, loading, empty, content and message states.
 */
package com.mall.ui.shop.category;

import com.mall.base.BaseView;
import com.mall.domain.shop.FeedsItem;
import com.mall.domain.shop.category.ShopCategoryBean;
import com.mall.domain.shop.category.ShopSearchFilterBean;
import com.mall.ui.TextSelectListener;

import java.util.List;

public class ShopCategoryContact {
    /**
     * The presenter also acts as a TextSelectListener, so it can be registered wherever
     * text-selection callbacks are expected.
     */
    public interface Presenter extends TextSelectListener {

        void loadCategory(String categoryType);

        void selectCategory(ShopCategoryBean bean);

        void selectTab(int position);

        /**
         * Filter methods take an int filter index and, where a value is involved, its id string.
         */
        void selectFilter(int index, String filterValueId);
        void removeFilter(int index);
        void setFilterValue(int filterIndex, String valueId);
        boolean isFilterSelected(int filterIndex, String valueId);

        void setSearchKeyword(String keyword);

        List<ShopSearchFilterBean> getFilters();

        boolean isLoading();
        boolean hasMore();


        void refresh();
        void loadMore();

        SortType getSortType();
        void setSortType(SortType type);

        void setPage(int page);

        /**
         * Four sort orders are available; getSortType and setSortType read and change the current
         * one.
         */
        enum SortType {
            CompositeST, SaleVolumeST, PriceDownST, PriceUpST
        }
    }

    public interface CategoryView extends BaseView<Presenter> {
        void setRefreshState(boolean showLoading, boolean enable);
        void showFeeds(List<FeedsItem> list);
        void appendFeeds(List<FeedsItem> list);
        void showEmpty2();
        void hideLoading6();
        void showContent();
        void showMessage(String message);
    }
}
