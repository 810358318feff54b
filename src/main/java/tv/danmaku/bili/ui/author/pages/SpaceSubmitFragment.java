/*
 * Shows an author's uploaded videos as a paged list with a footer that switches between loading,
 * end-of-list and tap-to-retry states. The first page can come from the host activity's preloaded
 * archive through applyArchive, and later pages come from SpaceApi.loadArchiveVideos2, triggered
 * by scrolling to the end or by tapping the footer. Both paths end in the same listCallback, which
 * merges items into the videos list that VideoAdapter reads directly. The page, maxPage and
 * loading fields are shared by these paths: loadPage sets page and loading before a request, and
 * the callback clears loading and derives maxPage. SpaceSubmitRouter builds the fragment from a
 * route request's extras.
 */
package tv.danmaku.bili.ui.author.pages;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import app.player.TimeFormatter5;

import com.bilibili.app.comm.list.common.widget.ListMenus;
import com.bilibili.app.comm.list.widget.tag.TagsView;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.umeng.UmengEventReporter;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceApi;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.SpaceStatsReporter;
import tv.danmaku.bili.ui.author.api.Badge;
import tv.danmaku.bili.ui.author.api.BiliSpaceArchiveVideo;
import tv.danmaku.bili.ui.author.api.BiliSpaceVideo;
import tv.danmaku.bili.ui.author.api.BiliSpaceVideoList;
import tv.danmaku.bili.utils.CountFormatter;
import app.player.TimeFormatter2;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

/**
 * Also serves as its own fragment factory, since createFragment returns this same instance.
 */
public class SpaceSubmitFragment extends LegacyRecyclerFragment implements ItemPagerAdapter2.FragmentFactory {

    /**
     * Author id restored from the "mid" argument in onCreate and passed to the adapter, the API
     * call and the stats reports.
     */
    private long mid;

    /**
     * Stores mid in the arguments bundle, which Android keeps across fragment recreation, so
     * readArguments can always find it.
     */
    public static SpaceSubmitFragment newInstance(long mid) {
        SpaceSubmitFragment f = new SpaceSubmitFragment();
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        f.setArguments(args);
        return f;
    }

    /**
     * This one list instance is also held by VideoAdapter, so changes here show up after
     * notifyDataSetChanged; a first-page result replaces its contents and later pages append to
     * it.
     */
    private List<BiliSpaceVideo> videos = new ArrayList<>();
    private HeaderAdapter2 adapter;
    /**
     * Inner adapter with the video rows; the outer adapter wraps it and adds loadingView as a
     * footer.
     */
    private VideoAdapter adapter2;
    /**
     * Footer reused for three states: a spinner while a later page loads, an end-of-list text, and
     * a tap-to-retry failure text.
     */
    private View loadingView;
    /**
     * Set while a request is pending; loadPage ignores calls while it is true, and both callback
     * branches clear it.
     */
    private boolean loading;
    /**
     * Starts at 1, so hasMorePages is false until a result supplies the real count.
     */
    private int maxPage = 1;
    /**
     * Time of the last first-page success; starts at 0, so the first refreshData call is never
     * throttled.
     */
    private long lastRefreshTime;

    /**
     * One-based page of the latest request, rolled back by onError when a later page fails.
     */
    private int page = 1;

    private ApiCallback<BiliSpaceVideoList> listCallback = new ApiCallback<BiliSpaceVideoList>() {
        @Override
        public boolean isCancel() {
            // The request counts as cancelled whenever activityDie() returns true.
            return activityDie();
        }

        @Override
        public void onSuccess(BiliSpaceVideoList result) {
            // Every success clears the refresh indicator, both loading indicators and the pending
            // flag before it applies data.
            setRefreshCompleted();
            hideLoading();
            hideLoadingView();
            loading = false;
            if (result != null) {
                // Ceiling of count / 10, with ten items per page assumed; count 25 gives 2 + 1 = 3
                // pages, count 20 gives 2, and count 0 gives 0.
                maxPage = result.count / 10 + ((result.count % 10 != 0) ? 1 : 0);
                List<BiliSpaceVideo> items = result.videos;
                if (items != null) {
                    // A first page replaces the old items, so a refresh does not duplicate rows; a
                    // null videos field leaves the current items as they are.
                    if (page == 1) {
                        videos.clear();
                    }
                    videos.addAll(items);
                }
                if (videos.isEmpty()) {
                    showEmptyTips();
                }
                // Only a first-page load restarts the two-minute refresh window.
                if (page == 1) {
                    lastRefreshTime = System.currentTimeMillis();
                }
                adapter2.notifyDataSetChanged();
            }
            // Also runs when result is null, using the previous maxPage; the end-of-list footer
            // appears only when rows exist above it.
            if (!hasMorePages() && !videos.isEmpty()) {
                showNoDataTips();
            }
        }

        @Override
        public void onError(Throwable t) {
            setRefreshCompleted();
            loading = false;
            hideLoading();
            hideLoadingView();
            // Rolling page back lets the retry, which asks for page + 1, request the same page
            // again; if page 3 fails, page becomes 2 and the retry loads 3.
            if (page > 1) {
                page--;
                showLoadFailedTips();
            } else {
                // A failed first page shows the error view only when no rows are displayed, so
                // rows already on screen stay visible.
                if (videos.isEmpty()) {
                    showErrorTips();
                }
            }

        }
    };

    /**
     * Attached to the footer only in the failed state; the loading check stops a second request
     * while one is pending.
     */
    private View.OnClickListener retryAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!loading) {
                loadPage(page + 1);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    private void readArguments() {
        // getArguments() is expected to be set, as newInstance and the router both do.
        mid = getArguments().getLong("mid");
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);

        // Inflated against the fragment's root without attaching it, because it becomes the
        // adapter's footer below.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.bili_app_layout_loading_view, (ViewGroup) getView(), false);
        hideLoading();
        hideLoadingView();
        // Used as the divider's start inset.
        final int padding = recyclerView.getResources().getDimensionPixelOffset(R.dimen.item_spacing);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.daynight_color_background_card));

        final LinearLayoutManager layoutMgr = new LinearLayoutManager(getActivity());
        layoutMgr.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutMgr);
        recyclerView.setHasFixedSize(true);

        // layoutMgr.getItemCount() is the full adapter count including the footer, so only the
        // final row, the footer, gets no divider.
        final DividerItemDecoration divider = new DividerItemDecoration(getActivity(), R.color.daynight_color_divider_line_for_white) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                int lastVisiblePosition = layoutMgr.getItemCount();
                if (holder.getAdapterPosition() >= lastVisiblePosition - 1) {
                    return false;
                }
                return super.shouldDrawItem(holder);
            }
        };
        divider.setStartPadding(padding);
        recyclerView.addItemDecoration(divider);

        // Gets the same list object that listCallback fills.
        adapter2 = new VideoAdapter(videos, mid);
        adapter = new HeaderAdapter2(adapter2);
        adapter.addFooterView(loadingView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreListener());

        // mLoadingView is the inherited placeholder view, not the footer loadingView; it is pushed
        // down 80dp, which is 160px at density 2.0.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mLoadingView.getLayoutParams();
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, getResources().getDisplayMetrics());
        mLoadingView.requestLayout();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty list on activity creation takes the host's preloaded archive without a network
        // request; applyArchive ignores a null result.
        if (videos.isEmpty()) {
            LoadResult<BiliSpaceArchiveVideo> result = getSpaceArchive();
            setRefreshStart();
            applyArchive(result);
        }
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        if (isVisibleToUser) {
            SpaceStatsReporter.reportOwnerStatus(getActivity(), mid, "space_submitpage_show");
        }

        if (isVisibleToUser && getView() != null) {

            // With rows present, only the footer state is brought up to date.
            if (!videos.isEmpty()) {
                if (!hasMorePages()) {
                    showNoDataTips();
                }
            } else {
                LoadResult<BiliSpaceArchiveVideo> result = getSpaceArchive();
                setRefreshStart();
                // With no host archive, page 1 is requested through refreshData, which is still
                // subject to the two-minute window.
                if (result == null) {
                    page = 1;
                    refreshData();
                } else {
                    applyArchive(result);
                }
            }
        }

    }

    @Nullable
    private LoadResult<BiliSpaceArchiveVideo> getSpaceArchive() {
        LoadResult<BiliSpaceArchiveVideo> result = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof AuthorSpaceDataSource) {
            AuthorSpaceDataSource dataSource = (AuthorSpaceDataSource) activity;
            result = dataSource.getArchiveList();
        }
        return result;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh goes through the same throttle as the visibility-triggered load.
        refreshData();
    }

    private void refreshData() {
        // 两分钟内不刷新
        if (System.currentTimeMillis() - lastRefreshTime <= 2 * 60 * 1000) {
            // Inside the window only the refresh indicator stops; 90 seconds after the last load,
            // 90000 <= 120000 holds and nothing is fetched.
            setRefreshCompleted();
        } else {
            // Returning to page 1 makes onSuccess clear the list before it adds the new items.
            page = 1;
            hideLoadingView();
            hideLoading();
            loadPage(page);
        }
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoadingTips() {
        if (loadingView != null) {
            // The click listener is removed so a tap during loading does nothing.
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            ((TextView) loadingView.findViewById(R.id.text1)).setText(R.string.loading);
        }
    }

    private void showNoDataTips() {
        if (loadingView != null) {
            // With the listener removed, the end-of-list footer does not respond to taps.
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(R.id.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(R.id.text1)).setText(R.string.br_no_data_tips);
        }
    }

    private void showLoadFailedTips() {
        if (loadingView != null) {
            // The only footer state where a tap starts a request.
            loadingView.setOnClickListener(retryAction);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(R.id.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(R.id.text1)).setText(R.string.br_load_failed_with_click);
        }
    }

    /**
     * Repeated scroll events produce one request because of the pending check; page is stored
     * first so the callback knows whether it is the first page, and only later pages show the
     * footer spinner.
     */
    public void loadPage(int page) {
        if (!loading) {
            this.page = page;
            loading = true;
            if (this.page > 1) {
                showLoadingTips();
            }
            // Sends the current account's access key with the author id and page, and the result
            // goes to listCallback.
            SpaceApi.loadArchiveVideos2(BiliAccount.getInstance(getApplicationContext()).getAccessKey(), mid, page, listCallback);
        }
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    /**
     * Renders the shared list directly and copies no data.
     */
    private static class VideoAdapter extends RecyclerView.Adapter {
        private List<BiliSpaceVideo> videos;
        private long mid;

        VideoAdapter(List<BiliSpaceVideo> videos, long mid) {
            this.videos = videos;
            this.mid = mid;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets mid for its click reports.
            return VideoViewHolder.create(parent, mid);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VideoViewHolder) {
                ((VideoViewHolder) holder).bind(videos.get(position), position);
            }
        }

        @Override
        public int getItemViewType(int index) {
            // The same view type for every row.
            return 2;
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields no rows.
            if (videos != null && !videos.isEmpty()) {
                return videos.size();
            } else {
                return 0;
            }
        }
    }

    /**
     * Wraps the host archive as a BiliSpaceVideoList and passes it to onSuccess, so it counts as
     * the current page, page 1 at first: it replaces the list and sets maxPage from its count.
     * Nothing happens when the view is gone or the result has no value.
     */
    public void applyArchive(LoadResult<BiliSpaceArchiveVideo> result) {
        if (getView() != null && result != null && result.value != null) {
            BiliSpaceVideoList videoList = new BiliSpaceVideoList();
            videoList.videos = result.value.videos;
            videoList.count = result.value.count;
            listCallback.onSuccess(videoList);
        }
    }

    private boolean hasMorePages() {
        // For example, page 2 of maxPage 3 returns true, and page 3 of 3 returns false.
        return page < maxPage;
    }

    @Override
    public void showEmptyTips() {
        // Replaces the inherited empty view's image and text with this page's own.
        super.showEmptyTips();
        mLoadingView.setImageResource(R.drawable.img_holder_empty_style1);
        mLoadingView.setTipsText(R.string.br_no_data_tips);
    }

    private boolean isIdle() {
        return !loading;
    }

    /**
     * Requests the next page once the last laid-out child is the adapter's final position.
     */
    private class LoadMoreListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Number of attached children; the child at index count - 1 is the last one laid out.
            int lastVisibleIndex = recyclerView.getChildCount();
            if (lastVisibleIndex > 0) {
                if (!hasMorePages()) {
                    return;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                int position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(lastVisibleIndex - 1));
                // This adapter is the outer one, so its count includes the footer; with 20 videos
                // the count is 21, and the request fires when position 20, the footer, is laid
                // out.
                if (position == adapter.getItemCount() - 1 && hasMorePages()) {
                    if (isIdle()) {
                        loadPage(page + 1);
                    }
                }
            }
        }
    }

    /**
     * The row and its more button both send clicks to onClick, which reads the bound video back
     * from the view tag.
     */
    private static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cover;
        TextView duration;
        TextView title;
        TextView played;
        TextView danmakus;
        View more;
        TextView tag;
        private TagsView tags;
        long mid;

        VideoViewHolder(View v, long mid) {
            super(v);
            cover = (ImageView) v.findViewById(R.id.icon);
            duration = (TextView) v.findViewById(R.id.duration);
            title = (TextView) v.findViewById(R.id.title);
            played = (TextView) v.findViewById(R.id.played);
            danmakus = (TextView) v.findViewById(R.id.danmakus);
            more = v.findViewById(R.id.more);
            tag = (TextView) v.findViewById(R.id.tag);
            tags = (TagsView) v.findViewById(R.id.tags);
            v.setOnClickListener(this);
            this.mid = mid;
        }

        public void bind(BiliSpaceVideo video, int position) {
            // The position is stored under R.id.indicator so openVideo can report which index was
            // clicked.
            itemView.setTag(R.id.indicator, position);
            bindVideo(video);
            // The first row gets 12dp of top padding; other rows copy their bottom padding into
            // the top, which undoes the first-row padding when a holder is reused.
            if (position == 0) {
                int padding = (int) DensityUtils7.dpToPx(itemView.getContext(), 12);
                itemView.setPadding(itemView.getPaddingLeft(), padding, itemView.getPaddingRight(), itemView.getPaddingBottom());
            } else {
                itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingBottom(), itemView.getPaddingRight(), itemView.getPaddingBottom());
            }
        }

        private void bindVideo(BiliSpaceVideo video) {
            if (video != null) {
                title.setText(video.title);
                // Duration is in seconds and converted to milliseconds, so 125 becomes 125000;
                // INVISIBLE keeps the view's space in the layout.
                if (video.duration > 0) {
                    duration.setVisibility(View.VISIBLE);
                    duration.setText(TimeFormatter5.formatDuration(video.duration * 1000L));
                } else {
                    duration.setVisibility(View.INVISIBLE);
                }
                played.setText(CountFormatter.formatCount(video.play, "0"));
                danmakus.setText(CountFormatter.formatCount(video.danmaku, "0"));
                ImageLoader.getInstance().loadImage(video.cover, cover);
                more.setVisibility(View.VISIBLE);
                more.setOnClickListener(this);
                // The video is tagged on both the more button and the row so each click path can
                // retrieve it.
                more.setTag(video);
                itemView.setTag(video);
                tag.setVisibility(View.VISIBLE);
                // ctime is in seconds and formatted relative to the current time.
                tag.setText(TimeFormatter2.formatTimeAgo(itemView.getContext(), video.ctime * 1000L, System.currentTimeMillis()));

                if (video.badges != null && !video.badges.isEmpty()) {
                    // The tags are cleared before rebuilding so a reused row does not keep the
                    // previous video's badges.
                    tags.resetTags();
                    TagsView.TagsBuilder builder = tags.createTagParams();
                    for (Badge badge : video.badges) {
                        // Each badge supplies separate day and night colors for text, background
                        // and border.
                        builder.setText(badge.text).setTextFillColor(badge.textColor).setTextTintColor(badge.textColorNight)
                                .setBackgroundFillColor(badge.bgColor).setBackgroundTintColor(badge.bgColorNight)
                                .setBorderFillColor(badge.borderColor).setBorderTintColor(badge.borderColorNight).setStrokeWidth(badge.bgStyle).addTag();
                    }
                    builder.refresh(true);
                    tags.setVisibility(View.VISIBLE);
                } else {
                    tags.setVisibility(View.GONE);
                }
            }
        }

        public static VideoViewHolder create(ViewGroup parent, long mid) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_author_video_item, parent, false);
            VideoViewHolder holder = new VideoViewHolder(itemView, mid);
            return holder;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Clicks on the more button open the menu, and clicks anywhere else on the row open
            // the video.
            if (id == R.id.more) {
                showMoreMenu(v);
            } else {
                openVideo(v);
            }
        }

        /**
         * Builds a menu with a single item from createWatchLaterItem, labelled with the report
         * string; selecting it reports the host's mid and the video param, and opening the menu is
         * reported separately.
         */
        private void showMoreMenu(View v) {
            final Object tag = v.getTag();
            if (tag instanceof BiliSpaceVideo) {
                final Context context = v.getContext();
                final List itemList = new ArrayList<>();
                final BiliSpaceVideo video = (BiliSpaceVideo)tag;
                itemList.add(ListMenus.createWatchLaterItem(context, context.getString(R.string.author_space_script_page_name_report), video.param, 0, () -> {
                    if (context instanceof AuthorSpaceDataSource) {
                        SpaceReportHelper.reportContributionLater(((AuthorSpaceDataSource) context).getMid(), video.param);
                    }
                    return null;
                }));
                ListMenus.showFloatMenu(context, v, itemList);
                if (context instanceof AuthorSpaceDataSource) {
                    SpaceReportHelper.reportContributionMore(((AuthorSpaceDataSource) context).getMid());
                }
            }
        }

        /**
         * The target is the video's own uri when it is non-empty, otherwise a uri built from
         * param; both get the same query parameters before navigation.
         */
        private void openVideo(View v) {
            Context context = v.getContext();
            if (context != null) {
                Object tag = v.getTag();
                if (tag instanceof BiliSpaceVideo) {
                    BiliSpaceVideo video = (BiliSpaceVideo) tag;
                    Object indexTag = v.getTag(R.id.indicator);
                    if (indexTag != null) {
                        UmengEventReporter.reportEventWithLabel(context, "up_zone_submit_list_click_index", String.valueOf(indexTag));
                    }

                    SpaceStatsReporter.reportOwnerStatus(context, mid, "space_submitpage_submit_click");

                    Uri.Builder builder;
                    if (!TextUtils.isEmpty(video.uri)) {
                        builder = Uri.parse(video.uri).buildUpon();
                    } else {
                        builder = new Uri.Builder().scheme("bilibili").authority("video").appendPath(video.param);
                    }
                    builder.appendQueryParameter("jumpFrom", String.valueOf(66));
                    builder.appendQueryParameter("from_spmid", "main.space-contribution.0.0");
                    BiliRouter.open(context, builder.build(), false);
                    SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("3", "3", "2", SpaceReportHelper.IdFormatter.formatAvId(video.param)));
                    if (context instanceof AuthorSpaceDataSource) {
                        // The adapter position plus one gives a one-based index, so the third row
                        // reports "3".
                        SpaceReportHelper.reportContributionVideoClick(((AuthorSpaceDataSource) context).getMid(), video.param, String.valueOf(getAdapterPosition() + 1));
                    }
                }
            }
        }
    }

    /**
     * Route action that builds the fragment from the request's extras and returns null when there
     * are no extras.
     */
    public static class SpaceSubmitRouter implements Action {

        @Override
        public Object act(RouteRequest2 url) {
            return resolveFragment(url);
        }

        public Fragment resolveFragment(RouteRequest2 url) {
            Bundle params = url.extras;
            if (params == null) {
                return null;
            }
            // A missing "mid" key yields Bundle.getLong's default of 0.
            return newInstance(params.getLong("mid"));
        }
    }
}
