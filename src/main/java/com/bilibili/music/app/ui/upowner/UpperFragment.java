/*
 * Shows uploaders fetched from MineSourceImpl.getUploaders, ten per request, in a swipe-to-refresh
 * RecyclerView. reload and loadMore2 both go through requestPage, where the loadingMore flag
 * chooses the page number and how empty results and errors are shown. Whether the shared uploaders
 * list is replaced or appended to depends on the page number the response reports. The adapter
 * holds a reference to that same list, so every response changes it in place and then calls
 * notifyDataSetChanged. Any emission on the FollowRepository follow-state stream refreshes the
 * whole list, and every subscription goes into one CompositeSubscription that onDestroyView
 * clears.
 */
package com.bilibili.music.app.ui.upowner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources11;
import app.player.FollowRepository;

import com.bilibili.commons.tuple.Pair;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import app.player.DensityUtils;
import com.bilibili.music.app.context.MusicSwipeRefreshFragment;
import com.bilibili.music.app.domain.BasePageBean;
import com.bilibili.music.app.domain.mine.MineSourceImpl;
import com.bilibili.music.app.domain.mine.UploaderInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class UpperFragment extends MusicSwipeRefreshFragment {

    private FollowedUpperAdapter adapter = new FollowedUpperAdapter();
    private ArrayList<UploaderInfo> uploaders = new ArrayList<>();
    /**
     * Created in onViewCreated, so requestPage must not run before that.
     */
    private MineSourceImpl listApi;
    /**
     * Total reported by the last non-empty page; hasMore compares the adapter's item count with
     * it, so while it is 0 there are no more pages.
     */
    private long total = 0;
    /**
     * 1-based number of the page most recently requested.
     */
    private int pageNum = 1;
    /**
     * True while the pending request is a load-more rather than a reload; requestPage and both of
     * its callbacks read it.
     */
    private boolean loadingMore = false;
    /**
     * Holds the page requests and the follow-state stream; created per view and cleared in
     * onDestroyView.
     */
    private CompositeSubscription subscriptions;

    @Override
    protected String getPageTitle() {
        return getString(AppResources11.StringRes2.music_favored_artist);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subscriptions = new CompositeSubscription();
        listApi = new MineSourceImpl();

        // The loading state stays until the first response hides it or replaces it with the empty
        // or error view.
        getLoadingErrorEmptyView().showLoading(null);
        reload();
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), AppResources11.Color2.daynight_color_divider_line_for_white);
        itemDecoration.setDividerHeight(DensityUtils.dpToPx(getContext(), 1f));
        itemDecoration.setStartPadding(DensityUtils.dpToPx(getContext(), 15f));
        getRecyclerView().setAdapter(adapter);
        getRecyclerView().addItemDecoration(itemDecoration);
        // The pair's values are ignored: any follow-state change reloads from page 1.
        subscriptions.add(FollowRepository.getInstance().followStates().subscribe(new Action1<Pair<Long, Boolean>>() {
            @Override
            public void call(Pair<Long, Boolean> longBooleanPair) {
                onRefresh();
            }
        }, RxErrorAction.create()));
    }

    @Override
    public void onDestroyView() {
        // Clearing unsubscribes pending page requests and the follow stream, so no callback
        // reaches the destroyed view.
        subscriptions.clear();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }

    @Override
    public void loadMore() {
        super.loadMore();
        loadMore2();
    }

    private void reload() {
        // Zeroing total makes hasMore false until a page arrives, so a load-more cannot start
        // during a reload.
        total = 0;
        pageNum = 1;
        loadingMore = false;
        requestPage();
    }

    private void loadMore2() {
        loadingMore = true;
        requestPage();
    }

    /**
     * The page only advances for load-more; for example, with page 2 shown, loadMore asks for page
     * 3, and if that fails the error callback steps back to 2.
     */
    private void requestPage() {
        if (loadingMore) {
            pageNum++;
        }
        subscriptions.add(listApi.getUploaders(pageNum, 10).observeOn(RxSchedulers.mainThreadScheduler()).subscribe(new Action1<BasePageBean<UploaderInfo>>() {
            @Override
            public void call(BasePageBean<UploaderInfo> uploaderInfoBasePageBean) {
                // An empty page during load-more only re-enables refreshing; during a reload it
                // shows the empty view and drops the old items.
                if (uploaderInfoBasePageBean.list == null || uploaderInfoBasePageBean.list.size() <= 0) {
                    if (loadingMore) {
                        enableRefreshing();
                    } else {
                        stopRefreshing();
                        getLoadingErrorEmptyView().showEmpty((String) null);
                        uploaders.clear();
                    }
                } else {
                    total = uploaderInfoBasePageBean.total;
                    // Append or replace is chosen from the page number in the response, not from
                    // loadingMore.
                    if (uploaderInfoBasePageBean.pageNum > 1) {
                        uploaders.addAll(uploaderInfoBasePageBean.list);
                        enableRefreshing();
                    } else {
                        uploaders.clear();
                        uploaders.addAll(uploaderInfoBasePageBean.list);
                        stopRefreshing();
                    }
                    getLoadingErrorEmptyView().hide();
                }
                if (uploaders != null) {
                    // The adapter keeps the reference, so this hands over the same list that was
                    // just changed.
                    adapter.setUploaders(uploaders);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed reload shows error tips whose retry reloads page 1. A failed load-more
                // ends the loading-more state and steps back the page it asked for.
                if (!loadingMore) {
                    getLoadingErrorEmptyView().showError(null, new Runnable() {
                        @Override
                        public void run() {
                            reload();
                        }
                    });
                    stopRefreshing();
                } else {
                    pageNum--;
                    enableRefreshing();
                }
            }
        }));
    }

    @Override
    public boolean hasMore() {
        // For example, with total 25, after pages 1 and 2 the count is 20, so there is more; after
        // page 3 it is 25 and paging stops.
        return this.adapter.getItemCount() < total;
    }

    /**
     * Binds UploaderInfo rows to a single row layout; it shows nothing until setUploaders has been
     * called.
     */
    class FollowedUpperAdapter extends RecyclerView.Adapter {
        ArrayList<UploaderInfo> uploaders;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((UpperViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        /**
         * Stores the reference without copying, so later changes the fragment makes to the list
         * show up after notifyDataSetChanged.
         */
        void setUploaders(ArrayList<UploaderInfo> uploaders) {
            this.uploaders = uploaders;
        }

        public UpperViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new UpperViewHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources11.LayoutRes2.music_item_followed_upper, parent, false));
        }

        public void bindViewHolder(UpperViewHolder holder, int position) {
            if (uploaders != null) {
                UploaderInfo info = uploaders.get(position);
                holder.nameView.setText(info.uname);
                ImageLoader.INSTANCE.load(ImageUrlUtils.toSmallImageUrl(getContext(), info.avatar), holder.avatar);
                holder.bindClick(info.mid);
                // A certType of -1 hides the badge, and any other value shows it.
                holder.officialBadge.setVisibility(info.certType == -1 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return uploaders != null ? uploaders.size() : 0;
        }

        class UpperViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView avatar;
            TextView nameView;
            View officialBadge;

            UpperViewHolder(View view) {
                super(view);
                avatar = (SimpleDraweeView) view.findViewById(AppResources11.IdRes2.upower_item_img);
                nameView = (TextView) view.findViewById(AppResources11.IdRes2.uponwer_name);
                officialBadge = view.findViewById(AppResources11.IdRes2.official_badge);
            }

            /**
             * The listener is set again on every bind, so a recycled holder opens the uploader it
             * currently shows.
             */
            void bindClick(final long mid) {
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataStatistics.getInstance().reportEvent("home_click_followed_a_upper");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://music/uper?upmid=" + mid));
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
