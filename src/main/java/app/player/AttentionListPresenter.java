/*
 * Loads the followed-users list sixteen entries per page through FollowingNetApi and feeds it to a
 * weakly held view. A response for page 1 starts a background read of the signed-in account's
 * recent-attention cache, and the cached entries, when present, go ahead of the server list in
 * recentList. Later pages are appended to that same list. The page counter moves forward after
 * each response that gets past the early checks.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.AttentionInfo;
import com.bilibili.bplus.followingcard.net.entity.response.AttentionResp;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AttentionListPresenter implements AttentionCallbacks.PagingCallback {

    /**
     * Null until the first page's cache read completes; later pages are kept and shown only once
     * it exists.
     */
    @Nullable
    private ArrayList<AttentionInfo> recentList;

    private int page = 1;
    private boolean hasMore;
    private Context context;

    /**
     * Held weakly so a pending request does not keep the view alive; each callback reads it again
     * and stops when it is gone.
     */
    private WeakReference<AttentionCallbacks.AttentionListView> viewRef;

    public AttentionListPresenter(Context context, AttentionCallbacks.AttentionListView view) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);
        hasMore = true;
    }

    public void fetchPage() {
        FollowingNetApi.getAttentionUserInfo2(page, 16, new ApiCallback<AttentionResp>() {
            @Override
            public void onSuccess(@Nullable AttentionResp result) {
                // A response is dropped without advancing page when the view is gone, reports it
                // is still loading, or the result is null.
                if (viewRef == null || viewRef.get() == null || viewRef.get().isLoading()) return;
                if (result == null) return;
                hasMore = result.hasMore == 1;

                if (result.info == null || result.info.isEmpty()) {
                    if (page > 1) {
                        viewRef.get().onLoadError();
                    } else {
                        viewRef.get().onLoadStart();
                    }
                } else {
                    if (page == 1) {
                        //第一页 需要处理最近关注
                        loadRecentAttentions(context)
                                .subscribe(res -> {
                                    if (res != null) {
                                        recentList = res;
                                        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_at_recentlistshow")
                                                .followingCard(null)
                                                .build());
                                    } else {
                                        recentList = new ArrayList<>();
                                    }

                                    // Cached entries stay first; for example 3 cached and 16
                                    // fetched give a 19-item list.
                                    recentList.addAll(result.info);
                                    AttentionCallbacks.AttentionListView view = viewRef.get();
                                    // A copy is handed over because recentList keeps growing as
                                    // later pages arrive.
                                    if (view != null) view.onDataLoaded(new ArrayList<>(recentList));
                                });
                    } else if (recentList != null) {
                        recentList.addAll(result.info);
                        AttentionCallbacks.AttentionListView view = viewRef.get();
                        if (view != null) view.onDataAppended(result.info);
                    }
                }

                // This runs synchronously, so when page 1 is also the last, the view gets it
                // before the cached-list merge delivers onDataLoaded.
                if (!hasMore) viewRef.get().onLoadError();
                page++;
            }

            @Override
            public void onError(Throwable throwable) {
                if (viewRef == null || viewRef.get() == null || viewRef.get().isLoading()) return;
                if (page > 1) {
                    viewRef.get().onEmpty();
                } else {
                    viewRef.get().onLoadFinish();
                }
            }
        });
    }

    private Observable<ArrayList<AttentionInfo>> loadRecentAttentions(Context context) {
        return Observable.fromCallable(() ->
                RecentAttentionCache.getRecentAttention(context, BiliAccount.getInstance(context).getMid()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    @Override
    public void onRefresh() {
        fetchPage();
    }

    @Override
    public void onLoadMore() {
        // With page back at 1, the next response goes through the first-page path and rebuilds
        // recentList from the cache.
        page = 1;
        hasMore = true;
        fetchPage();
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }
}
