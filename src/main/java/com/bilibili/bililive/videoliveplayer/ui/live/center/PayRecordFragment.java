/*
 * Shows a paged list of pay records for one currency in a swipe-to-refresh list. refresh() asks
 * for the first page with no paging params, and loadMore() sends the pageParams kept from the last
 * response. Both share payRecordCallback, which passes results to bindRecords. The refreshing and
 * loadingMore flags are set before each request and decide whether bindRecords clears the stored
 * list or adds to it. A scroll listener calls loadMore near the end of the list, and a centered
 * LoadingImageView placed over the content shows the error and empty states. setType picks "gold"
 * or "silver" and changes only requests made after it is called.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.center;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.CodeProvider;
import app.player.TabPagerAdapter;
import app.player.ResourceIds6;
import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.base.AppHolder;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPayRecord;
import com.bilibili.bililive.videoliveplayer.ui.widget.GridSpacingDecoration;
import com.bilibili.lib.ui.SwipeRefreshFragment;
import com.bilibili.okretro.ApiCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

public class PayRecordFragment extends SwipeRefreshFragment implements CodeProvider, TabPagerAdapter.FragmentFactory {

    private static final String TAG = PayRecordFragment.class.getSimpleName();

    /**
     * Holds the value passed to setType; getCode returns it, so for gold the code is the gold_seed
     * string resource id.
     */
    private int type;
    private tv.danmaku.bili.widget.RecyclerView recyclerView;
    private PayRecordAdapter adapter;


    public static PayRecordFragment newInstance() {
        return new PayRecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onViewCreated has created adapter and recyclerView,
        // which the callback needs.
        refresh();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, SwipeRefreshLayout container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceIds6.Layout2.bili_app_fragment_live_pay_record, container, false);
        // The loading view is added to the SwipeRefreshLayout container, not to the inflated
        // content.
        addLoadingView(container);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (tv.danmaku.bili.widget.RecyclerView) view.findViewById(ResourceIds6.Id.recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Lets child views go back to the shared view pool when the RecyclerView is detached from
        // its window.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getActivity(), 0, 0));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new PayRecordAdapter(getActivity());

        recyclerView.setAdapter(adapter);
        viewCreated = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getCode() {
        return type;
    }

    @Override
    public Fragment createFragment() {
        // Returns this same instance, so the pager uses the object that setType configured.
        return this;
    }

    private boolean viewCreated;

    @Override
    public void onRefresh() {
        super.onRefresh();
        refresh();

    }

    private Map<String, String> pageParams;
    /**
     * Item count at the last time load-more was triggered. The scroll check skips a new request
     * while the count is unchanged, and a refresh that returns data resets it to 0.
     */
    private int lastItemCount = 0;
    /**
     * Starts true, so the first response replaces the list instead of adding to it.
     */
    private boolean refreshing = true;
    private boolean loadingMore = false;
    /**
     * "gold" is used when setType is never called.
     */
    private String currencyType = "gold";

    public void setType(int type) {
        this.type = type;
        // Any type other than the gold_seed resource id maps to "silver".
        if (type == ResourceIds6.LiveStringIds.gold_seed) {
            currencyType = "gold";
        } else {
            currencyType = "silver";
        }
    }

    protected LoadingImageView loadingView;

    public void addLoadingView(ViewGroup container) {
        // In any other container loadingView stays null, and showLoading, hideLoading and
        // showEmpty do nothing.
        if (container instanceof FrameLayout) {
            loadingView = new LoadingImageView(container.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(layoutParams);
            loadingView.setVisibility(View.GONE);
            container.addView(loadingView);
        }
    }

    private void loadMore() {
        showRefresh();
        loadingMore = true;
        refreshing = false;
        // Page size is 20. pageParams is whatever the latest response supplied, and it stays null
        // until some response carries mParams.
        LiveApiClient.getInstance().getPayRecord(currencyType, 20, pageParams, payRecordCallback);

    }

    private void refresh() {
        showRefresh();
        loadingMore = false;
        refreshing = true;
        // Null params ask for the start of the list, and refreshing=true makes bindRecords replace
        // the stored records.
        LiveApiClient.getInstance().getPayRecord(currencyType, 20, null, payRecordCallback);
    }


    ApiCallback<NorraRiaPayRecord> payRecordCallback = new ApiCallback<NorraRiaPayRecord>() {
        @Override
        public void onSuccess(@Nullable NorraRiaPayRecord data) {
            hideRefreshDelayed();
            hideLoading();
            bindRecords(data);
        }

        @Override
        public void onError(Throwable t) {
            hideRefreshDelayed();
            // When nothing is loaded yet, the loading view shows its error state; otherwise a
            // toast appears so the records already shown stay visible.
            if (adapter.getItemCount() == 0) {
                showLoading();
            } else {
                showError(t);
            }
        }

        @Override
        public boolean isCancel() {
            return activityDie();
        }
    };

    private void showError(Throwable t) {
        // Three cases in order: API errors show a message with the server's code, HTTP errors show
        // "network unavailable", other IOExceptions show "no network". Any other throwable shows
        // nothing.
        if (t instanceof BiliApiException) { //内容错误
            ToastHelper.showShort(AppHolder.getApplication(),
                    AppHolder.getApplication().getString(ResourceIds6.LiveStringIds.bili_api_error_fmtd, ((
                            BiliApiException) t).mCode));
        } else if (t instanceof HttpException) {  //网络连接错误
            ToastHelper.showShort(AppHolder.getApplication(), ResourceIds6.LiveStringIds.network_unavailable);
        } else if (t instanceof IOException) {   //无网络错误
            ToastHelper.showShort(AppHolder.getApplication(), ResourceIds6.LiveStringIds.no_network);
        }
    }

    /**
     * The stored records, created on first bind and handed to the adapter on every bind.
     */
    private List<NorraRiaPayRecord.PayRecord> records;

    private void bindRecords(NorraRiaPayRecord data) {
        if (records == null) {
            records = new ArrayList<>();
        }
        if (data != null) {
            // A response without mParams keeps the previous pageParams, so the next loadMore
            // repeats the last known position.
            if (data.mParams != null) {
                pageParams = data.mParams;
            }
            // A null or empty page changes nothing, even during a refresh. For example, with 5
            // records held, a refresh returning an empty list leaves all 5 shown and does not show
            // the empty state.
            if (data.mList != null && !data.mList.isEmpty()) {   //有数据
                if (refreshing) {
                    lastItemCount = 0;
                    records.clear();
                }
                records.addAll(data.mList);
            }
        }
        // The empty state appears only when no records have been stored at all.
        if (records.size() == 0) {
            showEmpty();
        } else if (loadingMore) {
            // During load-more, the adapter update is posted to the RecyclerView's message queue
            // instead of being applied at once.
            recyclerView.post(() -> adapter.setRecords(records));
        } else {
            adapter.setRecords(records);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only downward scrolls (dy > 0) can trigger paging.
            if (dy > 0) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Triggers once the last visible item is within the last four. For example, with
                // 20 items and item 16 visible, 16 >= 16 loads if lastItemCount is not 20. It is
                // then set to 20, so further scrolling does not load again until the count
                // changes. A page that adds nothing therefore ends paging.
                if (lastVisibleItemPosition >= totalItemCount - 4 && lastItemCount != totalItemCount) {
                    lastItemCount = totalItemCount;
                    loadMore();
                }
            }
        }
    };


    public void showLoading() {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Despite its name, this shows the loading view's error state, not a spinner.
            loadingView.showError();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            // reset() clears the error or empty state so the view starts clean the next time it is
            // shown.
            loadingView.reset();
        }
    }

    public void showEmpty() {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Sets the empty-box image and the "no records" tip on the same view used for errors.
            loadingView.setImageResource(ResourceIds6.Drawable2.ic_empty_cute_girl_box);
            loadingView.setTipsText(ResourceIds6.LiveStringIds.live_pay_record_none_record);
        }
    }

}
