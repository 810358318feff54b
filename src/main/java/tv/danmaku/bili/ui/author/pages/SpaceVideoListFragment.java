/*
 * Shows a paged list of an owner's space videos, with per-item menus and reporting chosen by a
 * source flag. start packs the owner id, a visibility flag, a first archive and the source into
 * arguments, and onCreate unpacks them into archiveResult. onActivityCreated passes that result to
 * onArchiveResult, which picks between binding the first page and showing the empty, no-data or
 * no-permission state. Scrolling to the end calls loadPage, which the loading flag guards.
 * VideoListCallback clears that flag, appends results and switches the extra row between loading,
 * retry and no-data. onPrepare, onLoadStarted and createRemoveMenu are empty hooks for subclasses.
 */
package tv.danmaku.bili.ui.author.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import app.player.ErrorReporter2;
import app.player.HeaderAdapter2;
import app.player.TimeFormatter;
import app.player.Reporter2;
import app.player.WatchLaterRouter;

import com.bilibili.app.comm.list.common.widget.ListMenus;
import com.bilibili.app.comm.list.widget.tag.TagsView;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.menu.NormalMenuItem;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.RecyclerFragment;
import tv.danmaku.bili.ui.SearchableSingleFragmentActivity;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.SpaceStatsReporter;
import tv.danmaku.bili.ui.author.api.Badge;
import tv.danmaku.bili.ui.author.api.BiliSpaceArchiveVideo;
import tv.danmaku.bili.ui.author.api.BiliSpaceVideo;
import tv.danmaku.bili.ui.author.api.BiliSpaceVideoList;
import tv.danmaku.bili.utils.CountFormatter;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class SpaceVideoListFragment extends RecyclerFragment {

    /**
     * The adapter holds this same list by reference, so changes here appear after
     * notifyDataSetChanged.
     */
    protected List<BiliSpaceVideo> videos = new ArrayList<>();
    protected ArrayList<String> tags = new ArrayList<>();
    protected VideoListAdapter adapter;
    protected LoadResult<BiliSpaceArchiveVideo> archiveResult;
    protected VideoListCallback loadCallback;
    protected long spaceMid;
    protected View footerView;
    /**
     * One-based counters compared by hasMore. bindVideos sets pageCount from the archive count.
     */
    protected int pageCount = 1;
    protected int page = 1;
    /**
     * Set by loadPage and cleared only in the callback's onSuccess or onError. While it is true,
     * scroll and retry requests are ignored.
     */
    protected boolean loading;
    /**
     * Passed to the adapter as fromType: 1 selects the coin-video reports and any other value the
     * like-video ones.
     */
    private int fromSource;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Keys match those written by start. With no arguments at all, archiveResult stays
            // null and onActivityCreated shows loading; a missing video parcel still yields a
            // result, with a null value.
            spaceMid = args.getLong("mid");
            boolean visibility = args.getBoolean("visibility");
            BiliSpaceArchiveVideo archive = args.getParcelable("video");
            fromSource = args.getInt("from");
            archiveResult = LoadResult.success(archive, visibility, archive == null || archive.isEmpty());
        }

        // Adapter and callback exist before onPrepare runs, so an override can call
        // setRetryListener, which does nothing while adapter is null.
        adapter = new VideoListAdapter(videos, fromSource);
        loadCallback = new VideoListCallback();
        // The static callback reaches the fragment only through attach, and onDestroy detaches it.
        loadCallback.attach(this);

        FragmentActivity activity = getActivity();

        onPrepare();

        if (activity instanceof SearchableSingleFragmentActivity) {
            SearchableSingleFragmentActivity sa = (SearchableSingleFragmentActivity) activity;
            sa.setOfflineEnabled(true);
            sa.setOfflineVisible(true);
        }
    }

    /**
     * Writes the same argument keys that onCreate reads, then starts
     * SearchableSingleFragmentActivity for a result with the given request code.
     */
    public static void start(Activity activity, long mid, boolean visibility, BiliSpaceArchiveVideo videos, int from, int code) {
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        args.putBoolean("visibility", visibility);
        args.putParcelable("video", videos);
        args.putInt("from", from);
        Intent intent = SearchableSingleFragmentActivity.newIntent(activity, SpaceCoinVideoFragment.class, args);
        activity.startActivityForResult(intent, code);
    }

    protected void onPrepare() {}

    /**
     * Takes effect only for holders created afterwards, because onCreateViewHolder attaches
     * whatever listener the field holds at that moment.
     */
    protected void setRetryListener(View.OnClickListener listener) {
        if (adapter != null) {
            adapter.setItemClickListener(listener);
        }
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onRecyclerViewCreated(recyclerView, savedInstanceState);

        final int itemSpaceOffset = recyclerView.getResources().getDimensionPixelOffset(R.dimen.item_spacing);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.daynight_color_background_card));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        // The item adapter is wrapped by HeaderAdapter2, and the loading row is added to the
        // wrapper through addHeaderView. Positions seen by the layout manager therefore include
        // that row.
        HeaderAdapter2 headerAdapter = new HeaderAdapter2(adapter);
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.bili_app_layout_loading_view, (ViewGroup) getView(), false);
        headerAdapter.addHeaderView(footerView);
        recyclerView.setAdapter(headerAdapter);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), R.color.daynight_color_divider_line_for_white) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                // Counts the wrapper's rows, the extra row included, and draws no divider at
                // position itemCount minus 1 or later. With 6 rows, positions 0 to 4 defer to the
                // base check and position 5 never draws one.
                int lastPosition = layoutManager.getItemCount();
                if (holder.getAdapterPosition() >= lastPosition - 1) {
                    return false;
                } else {
                    return super.shouldDrawItem(holder);
                }
            }
        };
        decoration.setStartPadding(itemSpaceOffset);
        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());

        // Pushes the full-page loading view 80 dp down from the top.
        ViewGroup.MarginLayoutParams paramsTop = (ViewGroup.MarginLayoutParams) loadingView.getLayoutParams();
        paramsTop.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics());
        loadingView.requestLayout();
        // The extra row starts hidden and is shown only by the loading, retry and no-data methods.
        hideFooter();
    }

    private void hideFooter() {
        if (this.footerView != null) {
            this.footerView.setVisibility(View.GONE);
        }
    }

    /**
     * After bindVideos with a count of 25, pageCount is 3. Pages 1 and 2 then report more and page
     * 3 does not.
     */
    private boolean hasMore() {
        return this.page < this.pageCount;
    }

    /**
     * Ignored while a load is running. The base onLoadStarted does nothing, so loading stays true
     * until loadCallback reports a success or an error.
     */
    private void loadPage(int p) {
        if (!this.loading) {
            showFooterLoading();
            this.loading = true;
            this.page = p;
            onLoadStarted();
        }
    }

    protected void onLoadStarted() {}

    private void showFooterLoading() {
        if (this.footerView != null) {
            // Clearing the listener means a tap on the row while it loads cannot start another
            // retry.
            this.footerView.setOnClickListener(null);
            this.footerView.setVisibility(View.VISIBLE);
            this.footerView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            ((TextView) this.footerView.findViewById(R.id.text1)).setText(R.string.loading);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no result yet the loading state is shown; otherwise the stored result is applied
        // now that views exist. page is reset to 1 afterwards in both cases.
        if (archiveResult == null) {
            showLoading();
        }
        if (archiveResult != null) {
            onArchiveResult(archiveResult);
        }
        page = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching makes isCancel return true, and the null checks in onError and onSuccess then
        // skip any response that arrives later.
        if (loadCallback != null) {
            loadCallback.attach(null);
        }
    }

    private static class VideoListCallback extends ApiCallback<BiliSpaceVideoList> {

        private SpaceVideoListFragment fragment;

        public void attach(SpaceVideoListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean isCancel() {
            return fragment == null || fragment.getActivity() == null;
        }

        @Override
        public void onError(Throwable error) {
            if (fragment != null) {
                fragment.loading = false;
                fragment.hideLoading();
                fragment.hideFooter();
                // A failed load moves page back one step, so retry (page + 1) asks for the failed
                // page again. Only when page is already below 1 is no-data shown instead of retry.
                if (fragment.page >= 1) {
                    --fragment.page;
                    fragment.showRetry();
                } else {
                    fragment.showNoData();
                }
            }
        }

        @Override
        public void onSuccess(BiliSpaceVideoList videos) {
            // Appends to the existing list, unlike bindVideos, which replaces it. A null body, an
            // empty list or reaching the last page each leave the no-data row visible.
            if (fragment != null) {
                fragment.hideLoading();
                fragment.hideFooter();
                fragment.loading = false;
                if (videos != null) {
                    List<BiliSpaceVideo> items = videos.videos;
                    if (items != null) {
                        fragment.videos.addAll(items);
                    }
                    if (fragment.videos.size() == 0) {
                        fragment.showFooterNoData();
                    }
                    fragment.adapter.notifyDataSetChanged();
                } else {
                    fragment.showFooterNoData();
                }
                if (!fragment.hasMore()) {
                    fragment.showFooterNoData();
                }
            }
        }
    }

    private void showFooterNoData() {
        if (this.footerView != null) {
            this.footerView.setVisibility(View.VISIBLE);
            this.footerView.findViewById(R.id.loading).setVisibility(View.GONE);
            ((TextView) this.footerView.findViewById(R.id.text1)).setText(R.string.br_no_data_tips);
        }
    }

    /**
     * A failed load of page 3 leaves page at 2, so tapping the row calls loadPage(3) again. Taps
     * made during a load are ignored.
     */
    private void showRetry() {
        if (this.footerView != null) {
            this.footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loading) {
                        loadPage(page + 1);
                    }
                }
            });
            this.footerView.setVisibility(View.VISIBLE);
            this.footerView.findViewById(R.id.loading).setVisibility(View.GONE);
            ((TextView) this.footerView.findViewById(R.id.text1)).setText(R.string.br_load_failed_with_click);
        }
    }

    /**
     * The result is stored even when there is no view yet, so onActivityCreated can apply it
     * later.
     */
    public void onArchiveResult(LoadResult<BiliSpaceArchiveVideo> result) {
        this.archiveResult = result;
        if (getView() != null) {
            BiliSpaceArchiveVideo archive = result.value;

            hideLoading();
            // For the viewer's own space the result is applied whether or not it came from cache.
            // For any other space only a cached result is applied; otherwise loadingView shows the
            // no-permission tip. When applied, an error shows no data, an incomplete result with a
            // value is bound, and anything else shows empty.
            if (BiliAccount.getInstance(getContext()).getMid() == spaceMid) {
                if (result.hasError) {
                    showNoData();
                } else if (!result.complete && archive != null) {
                    bindVideos(archive);
                } else {
                    showEmpty();
                }
                return;
            }
            if (result.fromCache) {
                if (result.hasError) {
                    showNoData();
                } else if (!result.complete && archive != null) {
                    bindVideos(archive);
                } else {
                    showEmpty();
                }
            } else {
                if(!loadingView.isShown()) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                loadingView.setImageResource(R.drawable.img_tips_error_space_no_permission);
                loadingView.setTipsText(R.string.space_tips_no_permission);
            }
        }
    }

    /**
     * Compares the signed-in account's mid with the space owner's. Used to show the more button on
     * unplayable items and to offer the remove entry.
     */
    protected boolean isSelfSpace() {
        return spaceMid == BiliAccount.getInstance(getActivity()).getMid();
    }

    private void bindVideos(BiliSpaceArchiveVideo videos) {

        // Ten videos per page, plus one page always, so a count of 9 gives 1, 10 gives 2 and 25
        // gives 3. With a single page the no-data row appears at once, and hasMore stays false so
        // scrolling requests nothing.
        pageCount = videos.count / 10 + 1;
        if (pageCount == 1) {
            showFooterNoData();
        }
        // Replaces rather than appends, so applying the same result twice does not duplicate rows.
        this.videos.clear();
        this.videos.addAll(videos.videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        loadingView.setImageResource(R.drawable.img_holder_empty_style1);
        loadingView.setTipsText(R.string.br_no_data_tips);
    }


    private static class VideoItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView cover;
        TextView durationView;
        TextView playedView;
        TextView danmakuView;
        View moreView;
        TagsView tagsView;
        View invalidCoverView;

        VideoItemViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            playedView = (TextView) itemView.findViewById(R.id.played);
            danmakuView = (TextView) itemView.findViewById(R.id.danmakus);
            moreView = itemView.findViewById(R.id.more);
            tagsView = (TagsView) itemView.findViewById(R.id.tags);
            invalidCoverView = itemView.findViewById(R.id.rl_invalid_cover);
        }
    }

    public class VideoListAdapter extends RecyclerView.Adapter {

        List<BiliSpaceVideo> videos;
        int fromType;

        public VideoListAdapter(List<BiliSpaceVideo> videos, int fromType) {
            this.videos = videos;
            this.fromType = fromType;
        }

        /**
         * Rows without a BiliSpaceVideo tag, which bindItem stores, do nothing. Otherwise the
         * video opens through the global router, with its param as the path segment. Source 1 also
         * logs an event with the formatted id.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof BiliSpaceVideo) {
                    final BiliSpaceVideo item = (BiliSpaceVideo) tag;
                    SpaceStatsReporter.reportOwnerStatus(v.getContext(), spaceMid, "space_coinpage_coin_click");
                    Uri uri = new Uri.Builder().scheme("bilibili").authority("video")
                            .appendPath(item.param).appendQueryParameter("jumpFrom", String.valueOf(62))
                            .build();
                    Router.getGlobal().withContext(v.getContext()).open(uri);
                    if (fromType == 1) {
                        String avId = SpaceReportHelper.IdFormatter.formatAvId(item.param);
                        SpaceReportHelper.logEvent(
                                SpaceReportHelper.ReportEvent.buildTestableEvent(null ,
                                        "11", "2" , avId));
                    }
                }
            }
        };

        public void setItemClickListener(View.OnClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.bili_app_list_item_author_video_item, parent, false);
            VideoItemViewHolder holder = new VideoItemViewHolder(itemView);
            holder.itemView.setOnClickListener(itemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position is stored under the R.id.indicator key, while bindItem stores the item
            // as the default tag, so the two tags do not overwrite each other.
            holder.itemView.setTag(R.id.indicator, Integer.valueOf(position));

            bindItem(videos.get(position), (VideoItemViewHolder) holder);
        }

        private void bindItem(BiliSpaceVideo item, VideoItemViewHolder holder) {
            if (item != null) {
                holder.playedView.setText(CountFormatter.formatCount(item.play));
                holder.danmakuView.setText(CountFormatter.formatCount(item.danmaku));
                holder.titleView.setText(item.title);
                // A true state marks a playable item: normal title colour, loaded cover and
                // duration. Otherwise the title uses the subtitle colour and the invalid-cover
                // view replaces the cover.
                if (item.state) {
                    holder.titleView.setTextColor(getResources().getColor(R.color.theme_color_primary_tr_title));
                    holder.invalidCoverView.setVisibility(View.GONE);
                    holder.cover.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(item.cover, holder.cover);
                    if (item.duration > 0) {
                        holder.durationView.setVisibility(View.VISIBLE);
                        // Multiplied by 1000 for TimeFormatter, so 125 becomes 125000. A duration
                        // of 0 or less hides the text with INVISIBLE, which keeps its space.
                        long duration = item.duration * 1000L;
                        holder.durationView.setText(TimeFormatter.formatDuration(duration));
                    } else {
                        holder.durationView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.titleView.setTextColor(getResources().getColor(R.color.theme_color_primary_tr_subtitle));
                    // Here the duration uses GONE instead of INVISIBLE. The cover becomes
                    // INVISIBLE so its space stays while the invalid-cover view shows.
                    holder.durationView.setVisibility(View.GONE);
                    holder.invalidCoverView.setVisibility(View.VISIBLE);
                    holder.cover.setVisibility(View.INVISIBLE);
                }
                if (item.state || isSelfSpace()) {
                    holder.moreView.setVisibility(View.VISIBLE);
                } else {
                    holder.moreView.setVisibility(View.GONE);
                }
                // The menu reads the item from the more view's tag and takes the position at click
                // time through getAdapterPosition, not the position bound here.
                holder.moreView.setOnClickListener(v -> showItemMenu(v, holder.getAdapterPosition()));
                holder.moreView.setTag(item);
                holder.itemView.setTag(item);
                TagsView tags = holder.tagsView;
                List<Badge> badges = item.badges;
                // Tags are reset before rebuilding so a recycled row keeps no badges from an
                // earlier item. With no badges the view is hidden.
                if (badges != null && !badges.isEmpty()) {
                    tags.resetTags();
                    TagsView.TagsBuilder builder = tags.createTagParams();
                    for (Badge badge : badges) {
                        builder.setText(badge.text)
                                .setTextFillColor(badge.textColor).setTextTintColor(badge.textColorNight)
                                .setBackgroundFillColor(badge.bgColor).setBackgroundTintColor(badge.bgColorNight)
                                .setBorderFillColor(badge.borderColor).setBorderTintColor(badge.borderColorNight)
                                .setStrokeWidth(badge.bgStyle).withoutChanges();
                    }
                    builder.refresh(true);
                    tags.setVisibility(View.VISIBLE);
                } else {
                    tags.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return videos == null ? 0 : videos.size();
        }

        private void showItemMenu(View v, int adapterPosition) {
            Object tag = v.getTag();
            if (tag instanceof BiliSpaceVideo) {
                final BiliSpaceVideo item = (BiliSpaceVideo) tag;
                Context context = v.getContext();
                List<NormalMenuItem> menuItems = new ArrayList<>();
                // The remove entry appears only in the viewer's own space, and only when
                // createRemoveMenu returns non-null, which the base version never does.
                if (isSelfSpace()) {
                    NormalMenuItem removeItem = createRemoveMenu(item, adapterPosition);
                    if (removeItem != null) {
                        menuItems.add(removeItem);
                    }
                }
                if (fromType == 1) {
                    SpaceReportHelper.reportCoinVideoMore(spaceMid, item.param);
                } else {
                    SpaceReportHelper.reportLikeVideoMore(spaceMid, item.param);
                }

                // Watch later is offered only for playable items, and the param must be non-empty
                // and all digits. A digit string beyond int range, such as 12345678901, makes
                // parseInt throw, and the catch passes that to ErrorReporter2.
                if (item.state) {
                    menuItems.add(new NormalMenuItem(context.getString(R.string.index_feed_add_to_watch_later), new NormalMenuItem.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v) {
                            Reporter2.reportWatchLaterClick(item.param, null, null);
                            if (!TextUtils.isEmpty(item.param) && TextUtils.isDigitsOnly(item.param)) {
                                try {
                                    WatchLaterRouter.addToWatchLater(context, Integer.parseInt(item.param));
                                    if (fromType == 1) {
                                        SpaceReportHelper.reportCoinVideoLater(spaceMid, item.param);
                                    } else {
                                        SpaceReportHelper.reportLikeVideoLater(spaceMid, item.param);
                                    }
                                } catch (Exception e) {
                                    ErrorReporter2.report(e);
                                }
                            }
                        }
                    }));
                }

                ListMenus.showMenuSheet(context, menuItems);
            }
        }
    }

    /**
     * Hook for subclasses to add a removal entry; returning null leaves it out of the menu.
     */
    protected NormalMenuItem createRemoveMenu(final BiliSpaceVideo item, int adapterPosition) {
        return null;
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Loads only when the last attached child is the wrapper's final row, more pages
            // remain and no load is running. ++page raises the field before loadPage assigns it
            // the same value, so page 1 requests page 2.
            int childCount = recyclerView.getChildCount();
            if (childCount > 0 && hasMore()) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                View lastChild = recyclerView.getChildAt(childCount - 1);
                int lastChildPosition = recyclerView.getChildAdapterPosition(lastChild);
                if (lastChildPosition == adapter.getItemCount() - 1 && !loading) {
                    loadPage(++page);
                }
            }
        }
    }
}
