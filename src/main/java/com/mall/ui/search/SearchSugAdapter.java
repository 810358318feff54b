package com.mall.ui.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.R;

import com.mall.domain.search.sug.SearchSugBean;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The old search's list of words (its search history): a row a word; a chosen row is searched
 * through the presenter. The page (1 the mall's search, 2 a shop's) lists the same rows.
 */
public class SearchSugAdapter extends HeaderFooterAdapter {

    private final Activity activity;
    private final List<SearchSugBean> items = new ArrayList<>();
    private SearchContract.SearchPresenter presenter;

    public SearchSugAdapter(Activity activity, int page) {
        this.activity = activity;
    }

    public void setData(List<SearchSugBean> list, SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public void notifyChanged() {
        refreshItems();
    }

    @Override
    public int getBodyCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(activity.getLayoutInflater().inflate(R.layout.mall_search_sug_item_v2, parent, false));
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) {
        final SearchSugBean bean = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.sug_name)).setText(bean.name);
        holder.itemView.findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.search_sug_item_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.searchWithBean(bean.url, bean);
                }
            }
        });
    }
}
