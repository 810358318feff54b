/*
 * Shows the bangumi seasons of one user's space as a three-column grid, with a full-width footer
 * row for loading and no-data tips. The first page comes from the host activity when it is an
 * AuthorSpaceDataSource, either in onActivityCreated or later through onLoaded; showSeasons binds
 * it and sets pageCount. Later pages load as the list is scrolled to its end: the scroll listener
 * bumps page and calls loadPage, and SeasonCallback replaces or appends items on the shared
 * SeasonAdapter. The loading flag, page and pageCount are shared by the scroll listener, loadPage
 * and the callback, so one page request runs at a time.
 */
package tv.danmaku.bili.ui.author.pages;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.HeaderAdapter2;
import app.player.ItemPagerAdapter2;
import app.player.PageTrackUtils;
import com.bilibili.commons.StringUtils;
import app.player.TrackablePage;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.umeng.UmengEventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.LoadResult;
import tv.danmaku.bili.ui.author.SpaceApi;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.SpaceStatsReporter;
import tv.danmaku.bili.ui.author.api.BiliSpaceSeason;
import tv.danmaku.bili.ui.author.api.BiliSpaceSeasonItem;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.RecyclerFragment;
import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;

public class SpaceBangumiFragment extends RecyclerFragment implements TrackablePage, SpaceLoadListener {

    /**
     * Holds the season list; the callback and showSeasons both write its items list directly.
     */
    private SeasonAdapter adapter;
    /**
     * Set only in bindSeasons; stays 0 until a first page is bound, so hasMorePages is false and
     * no further pages load before that.
     */
    private int pageCount;
    /**
     * One callback per fragment, reused for every page request; it is detached in onDestroy so
     * late responses do nothing.
     */
    private SeasonCallback callback;
    private long mid;
    /**
     * True while a page request is in flight; cleared by the callback on success or error.
     */
    private boolean loading;
    /**
     * Number of the page last requested; the callback reads it to choose between replacing and
     * appending.
     */
    private int page;
    /**
     * Footer row appended below the grid that shows either a spinner with loading text or the
     * no-data text.
     */
    private View loadingView6;
    /**
     * Last result handed over by the data source; kept even before the view exists so it can be
     * shown later.
     */
    private LoadResult<BiliSpaceSeason> seasons;

    public static SpaceBangumiFragment newInstance(long mid) {
        SpaceBangumiFragment spaceBangumiFragment = new SpaceBangumiFragment();
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        spaceBangumiFragment.setArguments(args);
        return spaceBangumiFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The owner id of the space; it also decides in the adapter and in showSeasons whether the
        // viewer is the owner.
        mid = arguments.getLong("mid");
        adapter = new SeasonAdapter(getActivity(), mid);
        callback = new SeasonCallback();
        callback.setFragment(this);
    }

    /**
     * Router action that builds this page from the "mid" extra of the route request.
     */
    public static class BangumiRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return handle(request);
        }

        public ItemPagerAdapter2.FragmentFactory handle(RouteRequest2 request) {
            return newInstance(request.extras.getLong("mid"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is not requested here; it is taken from the hosting activity when that
        // activity provides author-space data.
        if (getActivity() instanceof AuthorSpaceDataSource) {
            AuthorSpaceDataSource dataSource = (AuthorSpaceDataSource) getActivity();
            seasons = dataSource.getSeasons();
        }
        // No data yet means the activity is still loading; onLoaded will call showSeasons when it
        // finishes.
        if (seasons == null) {
            showLoading();
        }
        if (seasons != null) {
            showSeasons(seasons);
        }
        // Set after showSeasons, so paging always resumes from page 1 when the activity is
        // created.
        page = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds visible cells on return, so subtitles and badges are redrawn from the current
        // items.
        if(!adapter.items.isEmpty())
            adapter.notifyDataSetChanged();
    }

    /**
     * Ignored while another request is running; shows the footer spinner before calling the API
     * with the account access key.
     */
    private void loadPage(int p) {
        if (isNotLoading()) {
            showLoadingTips();
            loading = true;
            SpaceApi.loadBangumi2(BiliAccount.get(getApplicationContext()).getAccessKey(), mid, p, callback);
        }
    }

    /**
     * Static so the request does not keep a hidden reference to the fragment; the only link is the
     * field that onDestroy clears.
     */
    private static class SeasonCallback extends ApiCallback<BiliSpaceSeason> {
        private SpaceBangumiFragment fragment;

        public void setFragment(SpaceBangumiFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean isCancel() {
            // The request is treated as cancelled once the fragment is detached or has left its
            // activity.
            return fragment == null || fragment.getActivity() == null;
        }

        @Override
        public void onError(Throwable throwable) {
            if (fragment == null) {
                return;
            }
            fragment.loading = false;
            fragment.hideLoadingView();
            // A failed first page replaces the whole list with the no-data state; a failed later
            // page only shows the footer tip.
            if (fragment.page == 1) {
                fragment.showNoData();
            }else {
                // Rolls page back to the last page that loaded, so the next scroll to the end asks
                // for the failed page again.
                fragment.page--;
                fragment.showNoDataTips();
            }

        }

        @Override
        public void onSuccess(BiliSpaceSeason biliSpaceSeason) {
            if (fragment == null) {
                return;
            }
            fragment.hideLoading();
            fragment.loading = false;
            fragment.hideLoadingView();
            // An empty or missing response ends paging visually with the footer tip and leaves the
            // current items untouched.
            if (biliSpaceSeason == null || biliSpaceSeason.seasons == null || biliSpaceSeason.seasons.isEmpty()) {
                fragment.showNoDataTips();
                return;
            }
            // On the last page the no-data tip is shown and the items are still added below.
            if (!fragment.hasMorePages()) {
                fragment.showNoDataTips();
            }
            if (fragment.page == 1) {
                fragment.adapter.items.clear();
                fragment.adapter.items.addAll(biliSpaceSeason.seasons);
                fragment.adapter.notifyDataSetChanged();
            } else {
                // Appends after the current count: with 10 items shown and 10 new ones,
                // notifyItemRangeInserted(10, 10) inserts positions 10 to 19.
                int previous = fragment.adapter.getItemCount();
                fragment.adapter.items.addAll(biliSpaceSeason.seasons);
                fragment.adapter.notifyItemRangeInserted(previous, biliSpaceSeason.seasons.size());
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the back-reference so a response arriving after destruction returns early in the
        // callback.
        if (callback != null)
            callback.setFragment(null);
    }

    void hideLoadingView() {
        if (loadingView6 != null) {
            loadingView6.setVisibility(View.GONE);
        }
    }

    void showLoadingTips() {
        if (loadingView6 != null) {
            loadingView6.setVisibility(View.VISIBLE);
            loadingView6.findViewById(AppResources.AppId.loading).setVisibility(View.VISIBLE);
            ((TextView) loadingView6.findViewById(AppResources.AppId.text1)).setText(AppResources.StringRes2.loading);
        }
    }

    void showNoDataTips() {
        if (loadingView6 != null) {
            loadingView6.setVisibility(View.VISIBLE);
            loadingView6.findViewById(AppResources.AppId.loading).setVisibility(View.GONE);
            ((TextView) loadingView6.findViewById(AppResources.AppId.text1)).setText(AppResources.StringRes2.br_no_data_tips);
        }
    }

    @Override
    public void onRecyclerViewCreated(final RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onRecyclerViewCreated(recyclerView, savedInstanceState);
        // Inflated without attaching, because the header adapter adds it as the footer row below.
        loadingView6 = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes2.bili_app_layout_loading_view, (ViewGroup) getView(), false);
        loadingView6.setVisibility(View.GONE);
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 3);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {

                // View type 1 is a season cell and takes one of the three columns; any other type,
                // such as the footer, spans the whole row.
                return recyclerView.getAdapter().getItemViewType(i) != 1 ? 3 : 1;
            }
        });
        int itemSpacing = getResources().getDimensionPixelSize(AppResources.DimenRes.item_spacing);
        // Narrows the configured spacing by 2dp converted to pixels; with 8dp at density 2 this is
        // 16 - 4 = 12 pixels.
        itemSpacing = (int) (itemSpacing - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(itemSpacing, 3) {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(rect, view, parent, state);
                // The footer gets no top or bottom spacing so it sits flush below the grid.
                if (view == loadingView6) {
                    rect.bottom = 0;
                    rect.top = 0;
                }
            }
        });
        HeaderAdapter2 adapterWrapper = new HeaderAdapter2(adapter);
        adapterWrapper.addFooterView(loadingView6);
        recyclerView.setAdapter(adapterWrapper);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItemPosition;
                View lastChild;
                // Uses the last attached child as the bottom of the visible area and its adapter
                // position.
                int childCount = recyclerView.getChildCount();
                if (childCount > 0) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    lastChild = recyclerView.getChildAt(childCount - 1);
                    // Taken from the adapter set on the recycler view, so the count is that of the
                    // footer-wrapping adapter rather than the season list.
                    lastVisibleItemPosition = adapter.getItemCount() - 1;
                    final int position = recyclerView.getChildAdapterPosition(lastChild);

                    // Increments page before the request, so the callback already sees the new
                    // page number; with page 1 of pageCount 3, this asks for page 2.
                    if (position >= lastVisibleItemPosition && hasMorePages() && isNotLoading()) {
                        loadPage(++page);
                    }
                }
                return;
            }
        });
        // Pushes the inherited tips view 80dp down from the top; the fragment's own footer is a
        // separate view.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) loadingView.getLayoutParams();
        lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        loadingView.requestLayout();
    }

    private boolean isNotLoading() {
        return !loading;
    }
    @Override
    protected void setUserVisibleCompat(boolean isUserVisible) {
        super.setUserVisibleCompat(isUserVisible);
        if (isUserVisible) {
            SpaceStatsReporter.reportOwnerStatus(getActivity(), mid, "space_bangumipage_show");
        }
    }

    private static class SeasonAdapter extends RecyclerView.Adapter {
        List<BiliSpaceSeasonItem> items = new ArrayList<>();
        /**
         * One listener shared by every cell; the cell's tags carry the item and its position.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object data = v.getTag();
                if (data instanceof BiliSpaceSeasonItem) {
                    // The report includes whether the viewer is the space owner.
                    SpaceStatsReporter.reportStatus(isSelf, "space_bangumipage_bangumi_click");
                    Object object = v.getTag(AppResources.AppId.indicator);
                    if (object != null)
                        UmengEventReporter.reportEventWithLabel(v.getContext(), "up_zone_bangumi_list_click_index", String.valueOf(object));
                    BiliSpaceSeasonItem item = (BiliSpaceSeasonItem) data;
                    // Adds a from_spmid query parameter naming this page before the uri is handed
                    // to the router.
                    Uri uri = Uri.parse(item.uri).buildUpon().appendQueryParameter("from_spmid", "main.space-bangumi.0.0").build();
                    BiliRouter.open(v.getContext(), uri);
                    SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("6", null, "1", String.valueOf(item.param)));
                }
            }
        };
        boolean isSelf;

        public SeasonAdapter(Context context, long mid) {
            // True when the logged-in account's id equals the space owner's id.
            isSelf = BiliAccount.get(context).getMid() == mid;
        }

        public SeasonViewHolder createHolder(ViewGroup parent, int viewType) {
            return SeasonViewHolder.create(parent);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row of this adapter is a season cell; the span lookup relies on this value
            // being 1.
            return 1;
        }

        public void bindHolder(SeasonViewHolder holder, int position) {
            holder.itemView.getResources();
            BiliSpaceSeasonItem item = items.get(position);
            ImageLoader.getInstance().displayImage(item.cover, holder.cover);
            holder.title.setText(item.title);
            // The position tag lets the click listener report which index was tapped.
            holder.itemView.setTag(AppResources.AppId.indicator, position);
            holder.itemView.setTag(item);
            holder.subtitle.setText(buildSubtitle(holder.itemView.getContext(), item));
            // The badge shows only when someone other than the owner views the space and the item
            // has attention set.
            if (!isSelf && item.attention) {
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(clickListener);
        }

        @Override
        public long getItemId(int position) {
            // Derived from the hash of the uri, so two items with equal uris get the same id.
            return items.get(position).uri.hashCode();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
            bindHolder((SeasonViewHolder) v, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Picks one subtitle: total episode count when finished, a serial text when newestEp is
         * "-1", the newest episode otherwise when started, and a playing text when not started.
         */
        private String buildSubtitle(Context context, BiliSpaceSeasonItem item) {
            if (item == null)
                return "";
            String subtitle = "";
            if (item.isFinish) {
                subtitle = String.format(Locale.US, context.getString(AppResources.StringRes2.number_of_all_chapter_fmt), item.totalCount);
            }else if (item.isStarted == 1) {
                String newestEp = item.newestEp;
                if ("-1".equals(newestEp)) {
                    subtitle = context.getResources().getString(AppResources.StringRes2.bangumi_item_serial);
                }else {
                    // A numeric value such as "12" uses last_ep_fmt; a non-numeric one such as
                    // "SP" uses last_ep_fmt_witout_hua.
                    if(StringUtils.isNumeric(newestEp)) {
                        subtitle = String.format(Locale.US, context.getString(AppResources.StringRes2.last_ep_fmt), newestEp);
                    }else {
                        subtitle = String.format(Locale.US, context.getString(AppResources.StringRes2.last_ep_fmt_witout_hua), newestEp);
                    }
                }
            }else {
                subtitle = context.getResources().getString(AppResources.StringRes2.bangumi_item_playing);
            }
            return subtitle;
        }
    }

    /**
     * More pages remain while the current page is below pageCount, e.g. page 2 of 3.
     */
    protected boolean hasMorePages() {
        return page < pageCount;
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    public void onLoaded(AuthorSpaceDataSource dataSource) {
        if (dataSource != null) {
            showSeasons(dataSource.getSeasons());
        }
    }

    /**
     * Stores the result first so a later call can still show it, and returns early when the view
     * does not exist yet or nothing was given.
     */
    public void showSeasons(LoadResult<BiliSpaceSeason> seasons) {
        this.seasons = seasons;
        if (getView() == null || seasons == null) {
            return;
        }
        hideLoading();
        BiliSpaceSeason data = seasons.value;
        // The owner always sees the result; other viewers see it only when it came from cache, and
        // otherwise get the no-permission tips.
        if (BiliAccount.get(getContext()).getMid() == mid) {
            if (seasons.hasError) {
                showNoData();
            } else if (!seasons.complete && data != null) {
                bindSeasons(data);
            } else {
                showEmpty();
            }
        } else {
            if (seasons.fromCache) {
                if (seasons.hasError) {
                    showNoData();
                } else if (!seasons.complete && data != null) {
                    bindSeasons(data);
                } else {
                    showEmpty();
                }
            } else {
                if (!loadingView.isShown()) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                loadingView.setImageResource(AppResources.AppDrawable.img_tips_error_space_no_permission);
                loadingView.setTipsText(AppResources.StringRes2.space_tips_no_permission);
            }
        }
    }

    /**
     * Replaces the list with the first page and derives the page count from the total.
     */
    private void bindSeasons(BiliSpaceSeason season) {
        adapter.items.clear();
        adapter.items.addAll(season.seasons);
        adapter.notifyDataSetChanged();
        // Counts pages of 10 by integer division plus one: a count of 25 gives 25 / 10 + 1 = 3, a
        // count of 7 gives 1.
        pageCount = season.count / 10 + 1;
        if (pageCount == 1) {

        }
    }

    @Override
    public void showEmpty() {
        // Keeps the base empty state and swaps in this page's own image and text.
        super.showEmpty();
        loadingView.setImageResource(AppResources.AppDrawable.img_holder_empty_style1);
        loadingView.setTipsText(AppResources.StringRes2.br_no_data_tips);
    }

    @Override
    public String getPageName() {
        // Page id used for page-view tracking.
        return "main.space-bangumi.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        Bundle bundle = new Bundle();
        bundle.putString("up_mid", String.valueOf(mid));
        return bundle;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    ///////////RecyclerView ViewHolder
    //////////////////////////////////////////////////////////////////////////////////////
    private static class SeasonViewHolder extends RecyclerView.ViewHolder {
        View badge;
        TextView subtitle;
        ImageView cover;
        ImageView shadow;
        TextView title;

        public SeasonViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(AppResources.AppId.cover);
            shadow = (ImageView) itemView.findViewById(AppResources.AppId.shadow);
            title = (TextView) itemView.findViewById(AppResources.AppId.title);
            subtitle = (TextView) itemView.findViewById(AppResources.AppId.text1);
            badge = itemView.findViewById(AppResources.AppId.badge);
            // The shadow gradient is loaded per holder so changing its corners affects only this
            // cell.
            Drawable shadowDrawable = itemView.getResources().getDrawable(AppResources.AppDrawable.shape_rect_grad_black_alpha60_trans);
            float radius = itemView.getResources().getDisplayMetrics().density * 4;
            if (shadowDrawable instanceof GradientDrawable) {
                GradientDrawable gShadow = (GradientDrawable) shadowDrawable;
                // The eight values are x,y radius pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the bottom corners round; at density 3 the radius is 12
                // pixels.
                gShadow.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
                shadow.setImageDrawable(gShadow);
            }
        }

        /**
         * Inflates the cell layout against the parent without attaching it, as RecyclerView
         * requires.
         */
        public static SeasonViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes2.bili_app_list_item_author_space_bangumi_item, parent, false);
            return new SeasonViewHolder(view);
        }

    }
}
