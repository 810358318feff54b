package com.mall.ui.shop.category;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.FormatUtils;
import app.player.ResourceIds10;

import com.mall.domain.shop.FeedsItem;
import com.mall.domain.shop.ShopRepository;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;
import com.mall.ui.home2.GoodsCardViewHolder;
import com.mall.ui.shop.ShopBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of the mall link shop/category: a shop's goods, ten a page (ShopCategoryPresenter), or,
 * for a link with sourceType "search", the shop's goods that match its keyword.
 */
public class ShopCategoryFragment extends ShopBaseFragment implements ShopCategoryContact.CategoryView {

    private ShopCategoryPresenter presenter;
    private final GoodsAdapter adapter = new GoodsAdapter();
    private String keyword = "";
    private String sourceType = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getActivity().getIntent().getData();
        if (uri != null) {
            if (shopId == 0) {
                shopId = FormatUtils.parseLong(uri.getQueryParameter("shopId"));
            }
            keyword = uri.getQueryParameter("keyword") == null ? "" : uri.getQueryParameter("keyword");
            sourceType = uri.getQueryParameter("sourceType");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new ShopCategoryPresenter(this, null, new ShopRepository(shopId, 0, 1));
        presenter.setSearchKeyword("search".equals(sourceType) ? "search" : "shop");
        presenter.loadCategory(keyword);
        // the first page loads as the presenter starts; setActive in onDestroyView stops it
        presenter.setInactive();
    }

    @Override
    protected String getTitle() {
        return "search".equals(sourceType) ? keyword : getString(ResourceIds10.StringRes2.mall_shop_category_title);
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        return adapter;
    }

    @Override
    protected boolean hasMoreData() {
        return presenter != null && presenter.hasMore();
    }

    @Override
    protected void onLoadMore() {
        presenter.loadMore();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        presenter.selectTab(1);
    }

    @Override
    public void onRetry(String from) {
        presenter.selectTab(1);
    }

    @Override
    public void onDestroyView() {
        presenter.setActive();
        super.onDestroyView();
    }

    @Override
    public void showData(ShopCategoryContact.Presenter presenter) {
        this.presenter = (ShopCategoryPresenter) presenter;
    }

    @Override
    public void setRefreshState(boolean showLoading, boolean enable) {
        getSwipeRefreshLayout().setRefreshing(showLoading);
        getSwipeRefreshLayout().setEnabled(enable);
    }

    @Override
    public void showFeeds(List<FeedsItem> list) {
        adapter.setItems(list);
    }

    @Override
    public void appendFeeds(List<FeedsItem> list) {
        adapter.setItems(list);
    }

    @Override
    public void showEmpty() {
        showEmptyTips();
    }

    @Override
    public void showEmpty2() {
        showEmpty();
    }

    @Override
    public void hideLoading() {
        hideTipsView();
    }

    @Override
    public void hideLoading6() {
        hideLoading();
    }

    @Override
    public void showContent() {
        hideTipsView();
    }

    @Override
    public void showToast(String message) {
        showToastMessage(message);
    }

    /** The goods cards of the page; a card's click reaches the presenter's onTextSelected. */
    private class GoodsAdapter extends HeaderFooterAdapter {
        private final List<FeedsItem> items = new ArrayList<>();

        void setItems(List<FeedsItem> list) {
            items.clear();
            items.addAll(list);
            refreshItems();
        }

        @Override
        public int getBodyCount() {
            return items.size();
        }

        @Override
        public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
            return new GoodsCardViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds10.LayoutRes2.mall_home_feed_good_item, parent, false), presenter, 2);
        }

        @Override
        public void bindBodyViewHolder(BaseViewHolder holder, int position) {
            ((GoodsCardViewHolder) holder).bind(items.get(position), position);
        }
    }
}
