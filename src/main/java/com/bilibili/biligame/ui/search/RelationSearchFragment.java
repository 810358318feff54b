/*
 * Lists games related to the current search keyword, and turns a tapped row into a new search
 * through the host. A keyword arrives through performSearch(String, boolean) and is stored, but it
 * is searched only while the fragment is visible. The private performSearch serves the keyword
 * from a five-entry LRU cache, or shows loading and fetches it. The request field holds the latest
 * request; a new fetch or a cache hit cancels it, and so does destruction, which also empties the
 * cache.
 */
package com.bilibili.biligame.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.ApiServiceFactory;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;
import app.player.ListUtils;
import app.player.R;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameSimpleGame;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.List;

public class RelationSearchFragment extends com.bilibili.biligame.widget.SafeFragment implements View.OnClickListener,
        ItemAdapter2.ItemListener, SearchListener {

    /**
     * The latest request sent. It is replaced on every fetch, and its cancel state is checked in
     * the callback to drop stale responses.
     */
    private ApiCall request;

    private String keyword;

    /**
     * Maps a keyword to its result list and holds up to five keywords. Only non-null data from
     * successful responses is stored.
     */
    private LruCache<String, List<BiligameSimpleGame>> cache = new LruCache<>(5);

    private RelationGameAdapter adapter;

    /**
     * Set only when the host implements SearchListener; while it is null, row taps do nothing.
     */
    private SearchListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SearchListener) {
            listener = (SearchListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_app_layout_recyclerview, container, false);
    }

    @Override
    public void onSafeViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RelationGameAdapter();
        adapter.setListener(this);
        mRecyclerView.setAdapter(adapter);

        // After recreation the saved keyword is restored. A keyword stored by performSearch while
        // the fragment was not visible is also searched here.
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString("key_keyword");
        }
        if (!TextUtils.isEmpty(keyword)) {
            performSearch(keyword);
        }
    }

    @Override
    protected boolean isReportEnabled() {
        return false;
    }

    @Override
    public void onSafeSaveInstanceState(@NonNull Bundle outState) {
        super.onSafeSaveInstanceState(outState);
        outState.putString("key_keyword", keyword);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        // Cached lists live only as long as this fragment.
        cache.evictAll();
    }

    @Override
    public void performSearch(String keyword, boolean enter) {
        this.keyword = keyword;
        // While the fragment is not visible, only the keyword is kept for onSafeViewCreated to
        // search later.
        if (isVisible()) {
            performSearch(keyword);
        }
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        if (holder instanceof RelationGameAdapter.RelationViewHolder) {
            // Row clicks go to onClick, which reads the text shown in the row.
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped row's displayed text, the combined game names with highlighting removed by
        // toString, becomes the host's next search with enter set to true.
        if (ListUtils.allowCall() && listener != null && v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            listener.performSearch(text != null ? text.toString() : "", true);
        }
    }

    /**
     * 搜索事件
     */
    private void performSearch(String keyword) {
        // A cache hit avoids a network request for keywords searched recently.
        List<BiligameSimpleGame> games = cache.get(keyword);
        if (games != null) {
            // A cache hit cancels any pending fetch, so the fetch's late response cannot overwrite
            // the cached list.
            if (request != null && !request.isCanceled()) {
                request.cancel();
            }
            adapter.updateGames(keyword, games);
        } else {
            // The loading footer is shown and the list emptied (null leaves zero rows) before the
            // request goes out.
            adapter.showLoading();
            adapter.updateGames(keyword, null);
            fetchRelationGames(keyword);
        }
    }

    /**
     * 获取相关游戏
     */
    private void fetchRelationGames(@NonNull final String keyword) {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }

        request = ApiServiceFactory.createService(BiligameApiService.class).getRelationGameListByKeyword(keyword);
        request.enqueue(new OkRetroGeneralCallback<BiligameApiResponse<List<BiligameSimpleGame>>>() {

            @Override
            public void onSuccess(BiligameApiResponse<List<BiligameSimpleGame>> obj) {
                // A response arriving while the fragment is not visible, or after a cache hit
                // cancelled its request, is dropped and not cached.
                if (!isVisible() || request.isCanceled()) {
                    return;
                }
                // Loading is hidden even when the response reports failure, and in that case the
                // list stays empty.
                adapter.hideLoading();
                if (obj.isSuccess()) {
                    adapter.updateGames(keyword, obj.data);
                    if (obj.data != null) {
                        cache.put(keyword, obj.data);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                // On error nothing is cached, so the same keyword is fetched again the next time
                // it is searched.
                adapter.hideLoading();
            }
        });
    }
}
