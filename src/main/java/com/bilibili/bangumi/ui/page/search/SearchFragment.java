package com.bilibili.bangumi.ui.page.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.SearchResultAdapter;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.search.api.BaseSearchItem;
import com.bilibili.search.api.BiliSearchResultTypeNew;
import com.bilibili.search.api.SearchApi;
import com.bilibili.search.result.pages.BiliMainSearchResultPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The search results' bangumi and movie tabs (action://search-result/new-bangumi, new-movie): the
 * works that match the query (the route's extras: keyword, bundle_source_type), each as a season row.
 */
public class SearchFragment extends BaseFragment {
    private static final String PAGE_TYPE = "search_page_type";

    private SearchResultAdapter adapter;

    static Fragment newInstance(RouteRequest2 request, BiliMainSearchResultPage.PageTypes type) {
        Bundle arguments = request.extras != null ? new Bundle(request.extras) : new Bundle();
        arguments.putInt(PAGE_TYPE, type.getPageType());
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static class NewBangumiSearchResultFragment implements Action<Fragment> {
        @Override
        public Fragment act(RouteRequest2 request) {
            return newInstance(request, BiliMainSearchResultPage.PageTypes.PAGE_BANGUMI);
        }
    }

    public static class NewMovieSearchResultFragment implements Action<Fragment> {
        @Override
        public Fragment act(RouteRequest2 request) {
            return newInstance(request, BiliMainSearchResultPage.PageTypes.PAGE_MOVIE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new SearchResultAdapter(this, new HashMap<>());
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        SearchApi.searchType2(arguments.getString("keyword"), 1, arguments.getString("bundle_source_type"),
                arguments.getInt(PAGE_TYPE), null, null, null, new ApiCallback<BiliSearchResultTypeNew>() {
                    @Override
                    public void onDataSuccess(@Nullable BiliSearchResultTypeNew data) {
                        if (data == null || data.items == null) {
                            return;
                        }
                        List<BaseSearchItem> works = new ArrayList<>();
                        for (Object item : data.items) {
                            works.add((BaseSearchItem) item);
                        }
                        adapter.updateItems(works, (short) 0);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public boolean isCancel() {
                        return getActivity() == null || isDetached();
                    }
                });
    }
}
