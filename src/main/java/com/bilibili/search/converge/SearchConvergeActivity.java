package com.bilibili.search.converge;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.search.api.BaseSearchItem;
import com.bilibili.search.api.SearchApi;
import com.bilibili.search.api.converge.ConvergePageItem;

import app.player.EndlessScrollListener;
import app.player.SearchTextUtils;
import tv.danmaku.bili.R;

/**
 * A converge card's videos (bilibili://search/converge/:cardId) under the card's title, a page at
 * a time as the list scrolls to its end. The card (its id as the converge's context, the search's
 * keyword and track id) is the item that the rows' reports name.
 */
public class SearchConvergeActivity extends BaseToolbarActivity implements ConvergeHost {
    private final BaseSearchItem card = new BaseSearchItem();
    private ConvergeVideoAdapter adapter;
    private int page;
    private boolean loading;
    private boolean hasMore = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_search_list);
        ensureToolbar();
        showBackButton();
        card.param = getIntent().getStringExtra("cardId");
        card.title = getIntent().getStringExtra("title");
        card.keyword = getIntent().getStringExtra("keyword");
        card.trackId = getIntent().getStringExtra("trackid");
        setTitle(SearchTextUtils.stripKeywordTags(card.title));
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConvergeVideoAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                load();
            }
        });
        load();
    }

    private void load() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        SearchApi.fetchConvergePage(page + 1, getIntent().getStringExtra("from"), card.param, 0, new ApiCallback<ConvergePageItem>() {
            @Override
            public void onDataSuccess(@Nullable ConvergePageItem data) {
                loading = false;
                if (data == null || data.items == null || data.items.isEmpty()) {
                    hasMore = false;
                    return;
                }
                page++;
                adapter.appendVideoList(data.items);
            }

            @Override
            public void onError(Throwable t) {
                loading = false;
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public BaseSearchItem currentItem() {
        return card;
    }
}
