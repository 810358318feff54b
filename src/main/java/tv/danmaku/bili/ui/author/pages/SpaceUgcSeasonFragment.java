/*
 * Shows a paged list of a user's ugc seasons for the mid stored in the fragment arguments.
 * onViewCreated builds a linear RecyclerView with a divider, a SeasonAdapter wrapped in
 * HeaderAdapter2 whose footer is loadingView, and a scroll listener that pages forward. Loads
 * start from setUserVisibleCompat while needRefresh is set, or from pull-to-refresh, and go
 * through refresh, then loadPage, then SpaceApi.loadUgcSeasons2. The shared callback merges
 * results into the seasons list that the adapter reads directly, recomputes pageCount, and
 * switches the footer between its loading, end-of-list and tap-to-retry states. The loading flag,
 * page and pageCount are shared by the callback, the scroll listener and the retry click, and
 * loadPage refuses to start while a request is in flight.
 */
package tv.danmaku.bili.ui.author.pages;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.lib.ui.LegacyRecyclerFragment;
import app.player.DensityUtils7;
import app.player.HeaderAdapter2;
import app.player.ItemPagerAdapter2;

import com.bilibili.app.comm.list.widget.tag.TagsView;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.util.StringParseUtils;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.SpaceApi;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.api.Badge;
import tv.danmaku.bili.ui.author.api.BiliSpaceUgcSeason;
import tv.danmaku.bili.ui.author.api.BiliSpaceUgcSeasonList;
import tv.danmaku.bili.utils.CountFormatter;
import app.player.TimeFormatter2;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

/**
 * Also serves as its own FragmentFactory: createFragment hands back this instance.
 */
public class SpaceUgcSeasonFragment extends LegacyRecyclerFragment implements ItemPagerAdapter2.FragmentFactory {
    private SeasonAdapter seasonAdapter;

    private long mid;

    private HeaderAdapter2 wrapperAdapter;

    private View loadingView;

    private boolean loading;

    /**
     * Total pages from the server count at 10 per page. With page also at 1, hasMore() stays false
     * until a response sets this.
     */
    private int pageCount = 1;

    /**
     * Starts at 0, so the first refresh always passes the 120 s throttle.
     */
    private long lastRefreshTime;

    /**
     * The same list object is handed to SeasonAdapter, so the callback's clear and addAll show up
     * after notifyDataSetChanged.
     */
    private List<BiliSpaceUgcSeason> seasons = new ArrayList<>();

    /**
     * Page most recently requested. After a failed later page it is stepped back, so it points at
     * the last page that loaded.
     */
    private int page = 1;
    /**
     * Cleared by loadPage, so only the first visibility change triggers an automatic load.
     */
    private boolean needRefresh = true;

    /**
     * The mid goes under the "mid" key, which readArguments reads back in onCreate. The route
     * handler below builds fragments through this method.
     */
    public static SpaceUgcSeasonFragment newInstance(long mid) {
        SpaceUgcSeasonFragment fragment = new SpaceUgcSeasonFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("mid", mid);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();
    }

    /**
     * Without arguments, mid stays 0 and requests are sent with that value.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mid = arguments.getLong("mid");
        }
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);

        Context context = getContext();
        if (context == null) {
            return;
        }

        // The parent is passed only so the inflated view gets matching layout params. The view is
        // not attached here; it becomes the adapter footer below.
        loadingView = LayoutInflater.from(context).inflate(
                AppResources.LayoutRes2.bili_app_layout_loading_view,
                (ViewGroup) getView(),
                false
        );
        // The footer starts hidden, so it takes no space until a later page loads or an end or
        // failure state is shown.
        hideLoading();
        hideLoadingView();

        // Used as the divider's start inset, so dividers begin at the item spacing rather than at
        // the edge.
        final int padding = recyclerView.getResources().getDimensionPixelOffset(
                AppResources.DimenRes.item_spacing);
        recyclerView.setBackgroundColor(ContextCompat.getColor(context,
                AppResources.ColorRes2.daynight_color_background_card));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        final DividerItemDecoration decoration = new DividerItemDecoration(AppResources.ColorRes2.daynight_color_divider_line_for_white) {

            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                // no divider below the last item
                int lastItemIndex = layoutManager.getItemCount() - 1;

                // This counts items in the wrapped adapter. For example, with 6 items,
                // lastItemIndex is 5, and holders at position 5 or beyond get no divider.
                if (holder.getAdapterPosition() >= lastItemIndex) {
                    return false;
                }

                return super.shouldDrawItem(holder);
            }
        };
        decoration.setStartPadding(padding);
        recyclerView.addItemDecoration(decoration);

        // The adapter receives the mid so each row's holder can keep it.
        seasonAdapter = new SeasonAdapter(seasons, mid);
        wrapperAdapter = new HeaderAdapter2(seasonAdapter);
        // The footer row at the end of the list is reused for the spinner, the no-data text and
        // the retry prompt.
        wrapperAdapter.addFooterView(loadingView);
        recyclerView.setAdapter(wrapperAdapter);

        // Paging is driven by scrolling. The base class's own mLoadingView (not the footer) is
        // then pushed down by an 80 dp top margin, which is 240 px at a density of 3.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        ((ViewGroup.MarginLayoutParams) mLoadingView.getLayoutParams()).topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()
        );
        mLoadingView.requestLayout();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the view is rebuilt with cached seasons and no further pages, the end-of-list
        // footer is restored because the new footer starts hidden.
        if (!seasons.isEmpty() && !hasMore()) {
            showNoData();
        }
    }

    @Override
    protected void setUserVisibleCompat(boolean isUserVisibleCompat) {
        super.setUserVisibleCompat(isUserVisibleCompat);
        if (isUserVisibleCompat && getView() != null) {
            // refresh may still be throttled, and in that case it only stops the indicator that
            // setRefreshStart began.
            if (needRefresh) {
                setRefreshStart();
                refresh();
            }

            // cached data without further pages: show the end-of-list footer
            if (!seasons.isEmpty() && !hasMore()) {
                showNoData();
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refresh();
    }

    /**
     * Throttled: within 120 s (120000 ms) of the last successful first-page load, or while a load
     * is in flight, only the refresh indicator is stopped. lastRefreshTime is set only after page 1
     * returns non-null data.
     */
    private void refresh() {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime <= 120 * 1000 || loading) {
            setRefreshCompleted();
            return;
        }

        // Resetting to page 1 makes the callback replace the list instead of appending to it.
        page = 1;

        hideLoadingView();
        hideLoading();

        loadPage(page);
    }

    private void hideLoadingView() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    /**
     * Clears any retry listener left by showLoadFailed, so tapping the spinner cannot start a
     * second request.
     */
    private void showLoadingView() {
        if (loadingView != null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources.AppId.loading).setVisibility(View.VISIBLE);
            ((TextView) loadingView.findViewById(AppResources.AppId.text1)).setText(AppResources.StringRes2.loading);
        }
    }

    /**
     * Shows the end-of-list state: text without a spinner and with no click action.
     */
    private void showNoData() {
        if (loadingView != null){
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources.AppId.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(AppResources.AppId.text1)).setText(AppResources.StringRes2.br_no_data_tips);
        }
    }

    private void showLoadFailed() {
        if (loadingView != null) {
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On failure, page was already stepped back to the last loaded page, so page +
                    // 1 asks for the failed page again. For example, if page 3 fails, page becomes
                    // 2 and the tap requests 3.
                    if (notLoading()) {
                        loadPage(page + 1);
                    }
                }
            });
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources.AppId.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(AppResources.AppId.text1)).setText(AppResources.StringRes2.br_load_failed_with_click);
        }
    }

    /**
     * Does nothing while a request is in flight. Otherwise it records the page before sending,
     * because the callback reads this.page to decide between clear-and-replace and append. The
     * footer spinner appears only for later pages.
     */
    public void loadPage(int page) {
        if (loading) {
            return;
        }

        this.page = page;
        loading = true;

        if (page > 1) {
            showLoadingView();
        }

        needRefresh = false;

        // The account's access key is sent with the request, and the result arrives in the shared
        // callback below.
        SpaceApi.loadUgcSeasons2(
                BiliAccount.getInstance(getApplicationContext()).getAccessKey(),
                mid,
                page,
                callback
        );
    }

    private ApiCallback<BiliSpaceUgcSeasonList> callback = new ApiCallback<BiliSpaceUgcSeasonList>() {
        @Override
        public boolean isCancel() {
            // Reports the request as cancelled once activityDie() returns true.
            return activityDie();
        }

        @Override
        public void onSuccess(BiliSpaceUgcSeasonList data) {
            // Both indicators are stopped and loading is cleared before the data is examined, so a
            // null body still ends the loading state.
            setRefreshCompleted();

            hideLoading();
            hideLoadingView();

            loading = false;

            if (data != null) {
                // A ceiling division. A count of 25 gives 2 + 1 = 3 pages, a count of 20 gives
                // exactly 2, and a count of 0 gives 0.
                pageCount = (data.count / 10) + (data.count % 10 == 0 ? 0 : 1);

                List<BiliSpaceUgcSeason> seasons = data.ugcSeasons;
                if (seasons != null) {
                    // Page 1 replaces the cached list and later pages append to it. A null season
                    // list leaves the cache untouched.
                    if (SpaceUgcSeasonFragment.this.page == 1) {
                        SpaceUgcSeasonFragment.this.seasons.clear();
                    }
                    SpaceUgcSeasonFragment.this.seasons.addAll(seasons);
                }

                // An empty result after merging shows the base class's empty state, customised in
                // showEmptyTips.
                if (SpaceUgcSeasonFragment.this.seasons.isEmpty()) {
                    showEmptyTips();
                }

                // Only a first-page load restarts the refresh throttle.
                if (page == 1) {
                    lastRefreshTime = System.currentTimeMillis();
                }

                seasonAdapter.notifyDataSetChanged();
            }

            // This also runs when data is null, and then it uses the previous pageCount. The
            // end-of-list footer is shown only when there is something above it.
            if (!hasMore() && !SpaceUgcSeasonFragment.this.seasons.isEmpty()) {
                showNoData();
            }
        }

        @Override
        public void onError(Throwable t) {
            setRefreshCompleted();
            loading = false;

            hideLoading();
            hideLoadingView();

            // A failed later page rolls page back and offers tap-to-retry in the footer. A failed
            // first page shows the error state only when nothing is cached, so the old list stays
            // visible otherwise.
            if (page > 1) {
                page--;
                showLoadFailed();
            } else {
                if (seasons.isEmpty()) {
                    showErrorTips();
                }
            }
        }
    };

    @Override
    public Fragment createFragment() {
        return this;
    }

    /**
     * For example, page 2 of pageCount 3 is true, and page 3 of 3 is false.
     */
    private boolean hasMore() {
        return page < pageCount;
    }

    private boolean notLoading() {
        return !loading;
    }

    /**
     * Keeps the base behaviour, then swaps in this page's empty image and text.
     */
    @Override
    public void showEmptyTips() {
        super.showEmptyTips();

        mLoadingView.setImageResource(AppResources.AppDrawable.img_holder_empty_style1);
        mLoadingView.setTipsText(AppResources.StringRes2.br_no_data_tips);
    }

    /**
     * Reads the fragment's season list by reference and reports one view type for every row.
     */
    private static class SeasonAdapter extends RecyclerView.Adapter {
        private List<BiliSpaceUgcSeason> seasons;
        private long mid;

        SeasonAdapter(List<BiliSpaceUgcSeason> seasons, long mid) {
            this.seasons = seasons;
            this.mid = mid;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return SeasonViewHolder.create(parent, mid);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder is a SeasonViewHolder because onCreateViewHolder creates only those.
            if (holder instanceof SeasonViewHolder) {
                ((SeasonViewHolder) holder).bind(seasons.get(position), position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 2;
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty.
            return seasons == null || seasons.isEmpty() ? 0 : seasons.size();
        }
    }

    /**
     * Binds one season row, and a tap opens the season from the tag stored on the row.
     */
    private static class SeasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cover;
        TextView title;
        TextView played;
        TextView danmakus;
        TextView info;
        private TagsView tags;

        long mid;

        SeasonViewHolder(View itemView, long mid) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(AppResources.AppId.icon);
            title = (TextView) itemView.findViewById(AppResources.AppId.title);
            played = (TextView) itemView.findViewById(AppResources.AppId.played);
            danmakus = (TextView) itemView.findViewById(AppResources.AppId.danmakus);
            info = (TextView) itemView.findViewById(AppResources.AppId.tag);
            tags = (TagsView) itemView.findViewById(AppResources.AppId.tags);
            itemView.setOnClickListener(this);
            this.mid = mid;
        }

        public void bind(BiliSpaceUgcSeason season, int position) {
            // The row position is stored under the indicator key, and the season itself is stored
            // as the plain tag in bindSeason. openSeason reads both.
            itemView.setTag(AppResources.AppId.indicator, Integer.valueOf(position));
            bindSeason(season);

            // Only the first row gets a 12 dp top padding, which is 24 px at a density of 2. Other
            // rows copy their bottom padding to the top, so a recycled former first row loses the
            // extra space.
            if (position == 0) {
                int paddingTopDp = 12;
                int paddingTopPx = (int) DensityUtils7.dpToPx(itemView.getContext(), paddingTopDp);
                itemView.setPadding(itemView.getPaddingLeft(),
                        paddingTopPx,
                        itemView.getPaddingRight(),
                        itemView.getPaddingBottom());
            } else {
                itemView.setPadding(itemView.getPaddingLeft(),
                        itemView.getPaddingBottom(),
                        itemView.getPaddingRight(),
                        itemView.getPaddingBottom());
            }
        }

        private void bindSeason(BiliSpaceUgcSeason season) {
            // With a null season, the views keep whatever a previous bind left in them.
            if (season == null) return;

            title.setText(season.title);
            played.setText(CountFormatter.formatCount(season.play, "0"));
            danmakus.setText(CountFormatter.formatCountString(season.danmaku, "0"));
            ImageLoader.getInstance().loadImage(season.cover, cover);
            itemView.setTag(season);

            // Unparseable or missing counts become 0, which hides the count part of the info line.
            long count = StringParseUtils.parseLongOrDefault(season.count, 0);
            // mTime is in seconds and is scaled to milliseconds for the formatter.
            String timeText = TimeFormatter2.formatTimeAgo(itemView.getContext(), season.mTime * 1000L, System.currentTimeMillis());

            info.setVisibility(View.VISIBLE);
            // There are four cases. With both a time and a count, both are shown. With a count
            // only, the count is shown. With a time only, the time is shown. With neither, the
            // line is hidden.
            if (season.mTime > 0 && count > 0) {
                info.setText(String.format(itemView.getContext().getString(AppResources.StringRes2.author_space_ugc_season_item_count_with_time), count, timeText));
            } else if (season.mTime <= 0 && count > 0) {
                info.setText(String.format(itemView.getContext().getString(AppResources.StringRes2.author_space_ugc_season_item_count), count));
            } else if (season.mTime > 0) {
                info.setText(String.format(itemView.getContext().getString(AppResources.StringRes2.author_space_ugc_season_item_time), timeText));
            } else {
                info.setVisibility(View.GONE);
            }

            if (season.badges != null && !season.badges.isEmpty()) {
                // Old tags are reset first so a recycled row does not show the previous season's
                // badges. Each badge adds one tag with day and night colours, and refresh(true)
                // runs once after the loop.
                tags.resetTags();

                TagsView.TagsBuilder builder = tags.createTagParams();
                for (Badge badge : season.badges) {
                    builder.setText(badge.text)
                            .setTextFillColor(badge.textColor)
                            .setTextTintColor(badge.textColorNight)
                            .setBackgroundFillColor(badge.bgColor)
                            .setBackgroundTintColor(badge.bgColorNight)
                            .setBorderFillColor(badge.borderColor)
                            .setBorderTintColor(badge.borderColorNight)
                            .setStrokeWidth(badge.bgStyle)
                            .withoutChanges();
                }
                builder.refresh(true);
                tags.setVisibility(View.VISIBLE);
            } else {
                tags.setVisibility(View.GONE);
            }
        }

        public static SeasonViewHolder create(ViewGroup parent, long mid) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.LayoutRes2.bili_app_list_item_author_ugc_season_item, parent, false);
            return new SeasonViewHolder(view, mid);
        }

        @Override
        public void onClick(View view) {
            openSeason(view);
        }

        private void openSeason(View view) {
            Context context = view.getContext();
            if (context != null) {
                Object tag = view.getTag();
                if (tag instanceof BiliSpaceUgcSeason) {
                    BiliSpaceUgcSeason season = (BiliSpaceUgcSeason) tag;
                    boolean hasPosition = view.getTag(AppResources.AppId.indicator) != null;
                    BiliRouter.open(context,
                            (!TextUtils.isEmpty(season.uri)
                                    ? Uri.parse(season.uri).buildUpon()
                                    : new Uri.Builder().scheme("bilibili").authority("video").appendPath(season.param))
                                    .appendQueryParameter("jumpFrom", String.valueOf(66))
                                    .appendQueryParameter("from_spmid", "main.space-contribution.0.0")
                                    .build(),
                            false);
                    // A click is reported only when the hosting context is an
                    // AuthorSpaceDataSource, and the reported position is 1-based.
                    if (context instanceof AuthorSpaceDataSource) {
                        SpaceReportHelper.reportContributionEpisodeClick(((AuthorSpaceDataSource) context).getMid(), season.param, String.valueOf(getAdapterPosition() + 1));
                    }
                }
            }
        }
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // This counts attached child views, not adapter items, so an empty screen returns
            // early.
            int lastItemIndex = recyclerView.getChildCount() - 1;
            if (lastItemIndex < 0) {
                return;
            }

            if (!hasMore()) {
                return;
            }
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            View lastItem = recyclerView.getChildAt(lastItemIndex);
            int lastItemPosition = recyclerView.getChildAdapterPosition(lastItem);

            // A load is triggered when the last attached child is the adapter's final position.
            // The check is against the wrapper adapter set on the view, and the loading guard
            // stops repeated scroll events from stacking requests.
            if (adapter != null && lastItemPosition == adapter.getItemCount() - 1) {
                if (hasMore() && notLoading()) {
                    // reached the end of the list: load the next page
                    loadPage(page + 1);
                }
            }
        }
    }

    /**
     * Builds the fragment from the route's extras and returns null when there are none. If the
     * "mid" key is missing, Bundle.getLong yields 0.
     */
    public static class SpaceUgcSeasonRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 routeRequest) {
            return createFragment(routeRequest);
        }

        public Fragment createFragment(RouteRequest2 routeRequest) {
            Bundle bundle = routeRequest.extras;
            if (bundle == null) {
                return null;
            }

            return SpaceUgcSeasonFragment.newInstance(bundle.getLong("mid"));
        }
    }
}
