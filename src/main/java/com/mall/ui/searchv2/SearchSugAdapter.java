/*
 * Feeds suggestion rows to the search page's RecyclerView. setResults replaces the rows with at
 * most 20 beans, sends one exposure event and refreshes the list. Rows are SearchSugViewHolder
 * instances that hold the owning fragment and are bound by position.
 */
package com.mall.ui.searchv2;

import android.view.View;
import android.view.ViewGroup;

import app.player.EventReporter2;
import app.player.R;
import com.mall.ui.base.HeaderFooterAdapter;
import com.mall.ui.base.BaseViewHolder;
import app.player.UiUtils;

import com.mall.base.context.MallContext;
import com.mall.domain.search.sug.SearchSugBean;
import com.mall.ui.base.MallBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchSugAdapter extends HeaderFooterAdapter {
    private MallBaseFragment fragment;
    private List<SearchSugBean> items;

    public SearchSugAdapter(MallBaseFragment fragment) {
        this.fragment = fragment;
        this.items = new ArrayList<>();
    }

    /**
     * Keeps only the first 20 beans: 30 incoming beans show 20 rows, yet the exposure event
     * reports num "30" because it gets the full list. A null list leaves the rows cleared without
     * a refresh or report.
     */
    public void setResults(List<SearchSugBean> beans, String query) {
        items.clear();
        if (beans != null) {
            if (beans.size() <= 20) {
                items.addAll(beans);
            } else {
                // 最多显示20条
                for (int i = 0; i < 20; i++) {
                    items.add(beans.get(i));
                }
            }
            reportExposure(beans, query);
            notifyDataSetChanged();
        }
    }

    protected boolean d() {
        return false;
    }

    public boolean h() {
        return false;
    }

    public boolean i() {
        return false;
    }

    public void c() {
    }

    /**
     * Returns null when the fragment has no activity, because the row layout is inflated with the
     * activity's inflater.
     */
    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
            if (fragment != null && fragment.getActivity() != null) {
                View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.mall_search_sug_item_v2, parent, false);
                return new SearchSugViewHolder(view, fragment);
            } else {
                return null;
            }
    }

    @Override
    public int getBodyCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder vh, int position) {
        if (vh instanceof SearchSugViewHolder) {
            SearchSugViewHolder holder = (SearchSugViewHolder) vh;
            SearchSugBean bean = items.get(position);
            holder.bind(bean, position);
            holder.showDivider();
        }
    }

    /**
     * An empty list sends no exposure event; the query is the trimmed box text passed in by the
     * fragment.
     */
    private void reportExposure(List<SearchSugBean> beans, String query) {
        if (beans.size() > 0) {
            Map<String, String> map = new HashMap<>();
            map.put("query", query);
            map.put("num", beans.size() + "");
            EventReporter2.reportExposure(false, UiUtils.getString(R.string.mall_statistics_search_sug_expose), map);
        }
    }
}
