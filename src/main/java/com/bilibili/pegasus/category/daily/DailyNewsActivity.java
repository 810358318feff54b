/*
 * Shows a paged list of daily news entries for one daily id, under a collapsible header that
 * follows the entry in view. onCreate reads the id and source from the intent, wires the views in
 * initViews and calls refresh, which resets paging and calls loadPage. loadPage and the
 * scroll-driven LoadMoreListener share the page, hasMore, loading and loadSerial fields, and a
 * serial check drops responses from superseded loads. The first entry of page one becomes
 * currentNews and fills both header forms, while the rest go into newsList, the same list object
 * the adapter reads. Scrolling and app-bar offset changes swap the expanded and collapsed header
 * views and rebind the collapsed one to the date in view.
 */
package com.bilibili.pegasus.category.daily;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources4;
import app.player.CategoryReporter;
import app.player.ImageRequestBuilder2;
import app.player.ExtrasReader;
import app.player.ErrorReporter2;
import app.player.ImagePostprocessor;
import app.player.SpmidParamsKt;
import app.player.StatusBarUtils;
import app.player.CalendarFormatter;
import app.player.TimeFormatter4;
import app.player.ToastHelper;

import com.bilibili.app.comm.list.common.widget.ListMenus;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.pegasus.api.DailyNewsRequests;
import com.bilibili.pegasus.api.model.DailyNews;
import com.bilibili.pegasus.router.PegasusRouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class DailyNewsActivity extends BaseToolbarActivity {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LoadingImageView loadingView;

    private AppBarLayout appBarLayout;
    private View expandLayout;
    private View collapseLayout;
    private ScalableImageView expandBg;
    private SimpleDraweeView collapseBg;
    private TextView titleView;
    private TextView subtitleView;
    private DateNumberView collapseDateView;
    private TextView collapseTextView;

    private DateNumberView dayView;
    private TextView monthText;

    private DailyAdapter adapter;
    /**
     * Read from the "dailyId" extra with 0 passed as the fallback value; sent with every request,
     * and passed as text to the adapter, where it becomes the source in click reports.
     */
    private long dailyId;
    /**
     * Source tag from the "from" extra; getStringExtra gives null when the extra is absent, and
     * the value goes to request reporting and to the adapter.
     */
    private String from;

    /**
     * Shared by reference with DailyAdapter, so it is only changed in place with clear and addAll,
     * followed by notifyDataSetChanged; assigning a new list here would leave the adapter reading
     * the old one.
     */
    private List<DailyNews> newsList = new ArrayList<>();
    /**
     * Entry whose date the collapsed header shows; set to the first entry of page one, which is
     * not kept in newsList, and then moved forward by the scroll listener.
     */
    private DailyNews currentNews;

    /**
     * Next page to request; starts at 1 and is advanced only after a non-empty response, so a
     * failed load-more asks for the same page number again.
     */
    private int page = 1;
    /**
     * Cleared by an empty response; while false LoadMoreListener never calls loadPage, and only
     * refresh sets it back to true.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * Incremented by each loadPage call that passes the guard, and captured by its callback.
     * Example: a page-2 load takes serial 4, a pull-to-refresh then takes 5, so the page-2
     * callback sees 4 != 5 and is cancelled.
     */
    private int loadSerial;

    private LinearLayoutManager layoutManager;
    /**
     * Last header state applied by the offset listener; starts null, so the first offset event
     * always applies one of the three states.
     */
    private CollapsingToolbarLayoutState state;

    /**
     * INTERNEDIATE covers any offset strictly between fully expanded and fully collapsed.
     */
    private enum CollapsingToolbarLayoutState { EXPANDED, COLLAPSED, INTERNEDIATE }

    /**
     * The "dailyId" and "from" keys used here must match the ones onCreate reads.
     */
    public static Intent createIntent(Context context, long dailyId, String from) {
        Intent intent = new Intent(context, DailyNewsActivity.class);
        intent.putExtra("dailyId", dailyId);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources4.layout.bili_app_activity_daily_news);
        dailyId = ExtrasReader.getLongExtra(getIntent(), "dailyId", 0L);
        from = getIntent().getStringExtra("from");
        // The toolbar must exist before the back button and title can be set; the title is left
        // empty and the header views show the date and text instead.
        ensureToolbar();
        showBackButton();
        setTitle("");
        // initViews must run before refresh, because loadPage uses swipeRefresh and loadingView
        // and its callback notifies the adapter.
        initViews();
        refresh();
    }

    @Override
    protected void tintSystemBar() {
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.applyStatusBarTint(this, mToolbar);
    }

    private void initViews() {
        expandLayout = findViewById(AppResources4.id.expand_layout);
        collapseLayout = findViewById(AppResources4.id.collapse_layout);
        appBarLayout = (AppBarLayout) findViewById(AppResources4.id.app_bar);
        titleView = (TextView) findViewById(AppResources4.id.header_title);
        subtitleView = (TextView) findViewById(AppResources4.id.header_subtitle);
        monthText = (TextView) findViewById(AppResources4.id.header_month);
        dayView = (DateNumberView) findViewById(AppResources4.id.header_day);
        expandBg = (ScalableImageView) findViewById(AppResources4.id.expand_bg);
        collapseBg = (SimpleDraweeView) findViewById(AppResources4.id.collapse_bg);
        swipeRefresh = (SwipeRefreshLayout) findViewById(AppResources4.id.swipe_refresh);
        recyclerView = (RecyclerView) findViewById(AppResources4.id.recycler_content);
        loadingView = (LoadingImageView) findViewById(AppResources4.id.loading_layout);
        collapseDateView = (DateNumberView) findViewById(AppResources4.id.collapse_date);
        collapseTextView = (TextView) findViewById(AppResources4.id.collapse_text);

        swipeRefresh.setColorSchemeResources(AppResources4.color.theme_color_secondary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets newsList itself, so rows added later by loadPage appear after
        // notifyDataSetChanged without handing it a new list.
        adapter = new DailyAdapter(newsList, from, String.valueOf(dailyId));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreListener());

        // Switch the collapsed header to the date of the first visible item
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Adapter position p is newsList index p, since the header entry is held outside
                // the list. The collapsed header switches only when item p has a different date
                // from currentNews and the same date as item p-1. Example: dates [A, B, B] with
                // currentNews on A: at p=1 nothing changes because item 0 has date A, at p=2 it
                // switches to item 2.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition > 0 && newsList.size() > firstVisibleItemPosition) {
                    DailyNews next = newsList.get(firstVisibleItemPosition - 1);
                    DailyNews current = newsList.get(firstVisibleItemPosition);
                    if (current.spDate != currentNews.spDate && current.spDate == next.spDate) {
                        currentNews = current;
                        bindCollapsed(current);
                    }
                }
            }
        });

        // With density 2.0 these become 24px and 20px.
        final int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        final int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        // Divider lines are drawn only under ContentHolder rows and are inset at the start by
        // horizontalPadding.
        DividerItemDecoration decoration = new DividerItemDecoration(this, AppResources4.color.daynight_color_divider_line_for_white) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Besides the divider offsets, content rows get their own padding of 12dp on the
                // sides and 10dp on top and bottom; other row types keep the padding from their
                // layout.
                if (layoutManager.getItemViewType(view) == DailyAdapter.TYPE_CONTENT) {
                    view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                }
            }

            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder child) {
                return child instanceof ContentHolder;
            }
        };
        decoration.setStartPadding(horizontalPadding);
        recyclerView.addItemDecoration(decoration);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The offset is 0 when fully expanded and reaches minus getTotalScrollRange when
                // fully collapsed. Example: with a range of 300, an offset of -300 collapses, 0
                // expands and -120 is intermediate. Each branch acts only when the state changes,
                // so repeated offsets during a drag do not reset the views.
                if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        state = CollapsingToolbarLayoutState.COLLAPSED;
                        collapseLayout.setVisibility(View.VISIBLE);
                        expandLayout.setVisibility(View.GONE);
                        collapseBg.setVisibility(View.VISIBLE);
                        expandBg.setVisibility(View.GONE);
                    }
                } else if (offset == 0) {
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        state = CollapsingToolbarLayoutState.EXPANDED;
                        expandLayout.setVisibility(View.VISIBLE);
                        collapseLayout.setVisibility(View.GONE);
                        collapseBg.setVisibility(View.GONE);
                        expandBg.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;
                        // Entering the intermediate state from collapsed brings back the expanded
                        // views; coming from expanded leaves them as they are, so the collapsed
                        // layout shows only at the very end of the range.
                        if (collapseLayout.getVisibility() == View.VISIBLE) {
                            collapseLayout.setVisibility(View.GONE);
                            expandLayout.setVisibility(View.VISIBLE);
                            collapseBg.setVisibility(View.GONE);
                            expandBg.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * This resets paging. A load that is already running is replaced, and its result is dropped.
     */
    private void refresh() {
        page = 1;
        hasMore = true;
        loading = false;
        loadPage(page);
    }

    private void loadPage(final int page) {
        // This is the guard against overlapping requests. Both refresh and load-more go
        // through it, and refresh clears it first so it can replace a running load.
        if (loading) {
            return;
        }
        loading = true;
        // Pre-increment gives every load a new value, starting at 1.
        final int serial = ++loadSerial;
        // Only a first-page load shows the pull-to-refresh spinner; load-more shows no progress
        // indicator.
        if (page == 1) {
            swipeRefresh.setRefreshing(true);
        }

        // Hides any empty or error panel left by an earlier first-page load while the new request
        // runs.
        hideLoading();

        DailyNewsRequests.loadDailyNews(dailyId, page, new ApiCallback<List<DailyNews>>() {
            @Override
            public boolean isCancel() {
                // Results that arrive after the activity is destroyed, or after a newer load has
                // started, are dropped, so views are not touched after teardown.
                return isActivityDestroyed() || serial != loadSerial;
            }

            @Override
            public void onDataSuccess(@Nullable List<DailyNews> data) {
                // Both callbacks clear loading and stop the spinner first, so a later scroll or
                // pull can start a new load whatever the outcome.
                loading = false;
                swipeRefresh.setRefreshing(false);
                // Here page is the value captured for this request, while
                // DailyNewsActivity.this.page is the field, which advances only on non-empty data.
                if (page == 1) {
                    if (data != null && !data.isEmpty()) {
                        DailyNewsActivity.this.page++;
                        // The first entry is taken for the header and removed before the rest fill
                        // the list. Example: 11 entries give one header plus 10 rows.
                        currentNews = data.get(0);
                        bindNews(currentNews);
                        if (currentNews != null) {
                            CategoryReporter.reportHomeCardRequest(currentNews.spText, String.valueOf(dailyId));
                        }

                        data.remove(0);
                        // Clear then addAll keeps the adapter's reference and makes a refresh
                        // replace the rows rather than append to them.
                        newsList.clear();
                        newsList.addAll(data);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page shows the empty panel and stops load-more.
                        showEmpty();
                        hasMore = false;
                    }
                } else {
                    if (data != null && !data.isEmpty()) {
                        DailyNewsActivity.this.page++;
                        // Later pages append; with 10 rows and 8 new entries the adapter ends up
                        // with 18.
                        newsList.addAll(data);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty later page ends paging until the next refresh sets hasMore back
                        // to true.
                        ToastHelper.showShort(AppHolder.getApplication(), AppResources4.string.no_more_data);
                        hasMore = false;
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                loading = false;
                swipeRefresh.setRefreshing(false);
                // A failed first page shows the error panel; a failed later page only shows a
                // toast, and since page did not advance the next scroll to the end asks for the
                // same page again.
                if (page == 1) {
                    showError();
                } else {
                    ToastHelper.showShort(AppHolder.getApplication(), AppResources4.string.pegasus_load_failed);
                }
            }
        });
        // Reported once for each request, right after loadDailyNews is called and before any
        // result.
        CategoryReporter.reportDailynewsRequest(from);
    }

    /**
     * Both header forms show the same entry after a first-page load; only the collapsed one is
     * rebound later by scrolling.
     */
    private void bindNews(DailyNews news) {
        bindHeader(news);
        bindCollapsed(news);
    }

    private void bindHeader(DailyNews news) {
        ImageLoader.getInstance().loadImage(news.spCover, expandBg);
        // spDate is multiplied by 1000, turning seconds into the milliseconds the formatters take.
        monthText.setText(CalendarFormatter.getShortMonthName(news.spDate * 1000));
        dayView.setNumberText(CalendarFormatter.getDayOfMonth(news.spDate * 1000));

        // An empty spSubtext leaves the title as it was from the layout or an earlier bind.
        if (!TextUtils.isEmpty(news.spSubtext)) {
            titleView.setText(news.spSubtext);
        }

        // With no spText the format gets the weekday and the default selection string; otherwise
        // it gets the weekday and spText.
        if (TextUtils.isEmpty(news.spText)) {
            String defaultAuthor = getString(AppResources4.string.pegasus_daily_news_selected);
            subtitleView.setText(getString(AppResources4.string.pegasus_daily_news_selected_fmt,
                    CalendarFormatter.getWeekdayName(news.spDate * 1000),
                    getString(AppResources4.string.pegasus_daily_news_selected)));
        } else {
            subtitleView.setText(getString(AppResources4.string.pegasus_daily_news_selected_fmt,
                    CalendarFormatter.getWeekdayName(news.spDate * 1000), news.spText));
        }
    }

    private void bindCollapsed(DailyNews news) {
        // The collapsed background goes through loadImage and its postprocessor, while the
        // expanded one is loaded plainly through ImageLoader.
        loadImage(collapseBg, news.spCover);
        collapseDateView.setNumberText(CalendarFormatter.getDayOfMonth(news.spDate * 1000));
        if (TextUtils.isEmpty(news.spText)) {
            String defaultAuthor = getString(AppResources4.string.pegasus_daily_news_selected);
            collapseTextView.setText(getString(AppResources4.string.pegasus_daily_news_selected_fmt,
                    CalendarFormatter.getWeekdayName(news.spDate * 1000),
                    getString(AppResources4.string.pegasus_daily_news_selected)));
        } else {
            // Unlike bindHeader, this branch passes the short month name, not the weekday, as the
            // first format argument.
            collapseTextView.setText(getString(AppResources4.string.pegasus_daily_news_selected_fmt,
                    CalendarFormatter.getShortMonthName(news.spDate * 1000), news.spText));
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showError() {
        if (loadingView != null) {
            // isShown is false if the view or any ancestor is hidden, so the panel is made visible
            // before the error is shown.
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showError();
        }
    }

    public void showEmpty() {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // The empty image is set before showEmptyTips is called.
            loadingView.setImageResource(AppResources4.drawable.ic_load_empty);
            loadingView.showEmptyTips();
        }
    }

    /**
     * One content row, which routes its clicks: the more button opens a menu with a watch-later
     * item, the tag text opens the tag page, and any other click on the row opens news.uri.
     */
    private static class ContentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ScalableImageView coverView;
        private TextView durationView;
        private TextView titleView;
        private TextView tagView;
        private View moreView;

        /**
         * Last bound entry; null until bind is first called with a non-null entry, and a null
         * entry returns early and keeps the previous one.
         */
        private DailyNews news;
        private String from;
        private String source;

        ContentHolder(View view, String source) {
            super(view);
            coverView = (ScalableImageView) view.findViewById(AppResources4.id.cover);
            durationView = (TextView) view.findViewById(AppResources4.id.duration);
            titleView = (TextView) view.findViewById(AppResources4.id.title);
            tagView = (TextView) view.findViewById(AppResources4.id.tag_text);
            moreView = view.findViewById(AppResources4.id.more);

            moreView.setOnClickListener(this);
            tagView.setOnClickListener(this);
            view.setOnClickListener(this);

            this.source = source;
        }

        public void bind(DailyNews news, String from) {
            if (news == null) {
                return;
            }
            this.from = from;
            this.news = news;
            // The more button shows only when go equals "av".
            moreView.setVisibility(TextUtils.equals("av", news.go) ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(news.cover)) {
                ImageLoader.getInstance().loadImage(news.cover, coverView);
            }
            // duration is multiplied by 1000 before formatting, so 125 is passed as 125000; zero
            // or a negative value hides the label.
            if (news.duration > 0) {
                durationView.setText(TimeFormatter4.formatDuration(news.duration * 1000));
                durationView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.GONE);
            }
            titleView.setText(news.title);

            // Joins rname and tagName with a middle dot when both are set; otherwise shows
            // tagName, falling back to rname, which may itself be empty.
            if (!TextUtils.isEmpty(news.rname) && !TextUtils.isEmpty(news.tagName)) {
                tagView.setText(news.rname + "\u00b7" + news.tagName);
            } else if (!TextUtils.isEmpty(news.tagName)) {
                tagView.setText(news.tagName);
            } else {
                tagView.setText(news.rname);
            }
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            if (view.getId() == AppResources4.id.more) {
                List menuItems = new ArrayList<>();
                menuItems.add(ListMenus.createWatchLaterItem(context, null, news.param));
                ListMenus.showFloatMenu(context, view, menuItems);
            } else if (view.getId() == AppResources4.id.tag_text) {
                // The tag opens only with a positive tagId and a non-empty tagName; otherwise the
                // click does nothing.
                if (news != null && news.tagId > 0L && !TextUtils.isEmpty(news.tagName)) {
                    PegasusRouter.openTag(view.getContext(), news.tagId, news.tagName);
                    CategoryReporter.reportDailynewsClick(news.spText, "tag", String.valueOf(news.tagId), source);
                }
            } else if (news != null && !TextUtils.isEmpty(news.uri)) {
                // Row clicks open news.uri with fixed routing arguments; a click report goes out
                // only for "av" entries, with news.param as the id.
                PegasusRouter.openUrl(context, news.uri, "522", null, SpmidParamsKt.areaDailyListSpmidMap());
                if (TextUtils.equals("av", news.go)) {
                    CategoryReporter.reportDailynewsClick(news.spText, "av", news.param, source);
                }
            }
        }
    }

    /**
     * Row for entries whose type is 0, showing a cover, a day number and a caption.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView coverView;
        private DateNumberView dateView;
        private TextView titleView;

        HeaderHolder(View view) {
            super(view);
            coverView = (SimpleDraweeView) view.findViewById(AppResources4.id.background);
            dateView = (DateNumberView) view.findViewById(AppResources4.id.date);
            titleView = (TextView) view.findViewById(AppResources4.id.title);
        }

        public void bind(DailyNews news) {
            if (!TextUtils.isEmpty(news.spCover)) {
                loadImage(coverView, news.spCover);
            }
            // Date and caption are set only for a positive spDate; otherwise they are left as they
            // are.
            if (news.spDate > 0) {
                Context context = itemView.getContext();
                dateView.setNumberText(CalendarFormatter.getDayOfMonth(news.spDate * 1000));
                if (TextUtils.isEmpty(news.spText)) {
                    String defaultAuthor = context.getString(AppResources4.string.pegasus_daily_news_selected);

                    titleView.setText(context.getString(AppResources4.string.pegasus_daily_news_selected_fmt,
                            CalendarFormatter.getWeekdayName(news.spDate * 1000),
                            defaultAuthor));
                } else {
                    titleView.setText(context.getString(AppResources4.string.pegasus_daily_news_selected_fmt,
                            CalendarFormatter.getShortMonthName(news.spDate * 1000), news.spText));
                }
            }
        }
    }

    /**
     * Reads the activity's newsList directly, so adapter position equals list index and each view
     * type comes from that entry's type field.
     */
    private static class DailyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0x1;
        /**
         * TYPE_CONTENT is also read by the activity's item decoration to pick which rows get
         * padding.
         */
        private static final int TYPE_CONTENT = 0x2;

        private List<DailyNews> items;
        private String from;
        private String dailyIdText;

        DailyAdapter(List<DailyNews> items, String from, String dailyIdText) {
            this.items = items;
            this.from = from;
            this.dailyIdText = dailyIdText;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_CONTENT) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(AppResources4.layout.bili_app_layout_list_item_daily_content, parent, false);
                // dailyIdText becomes each content holder's source for click reports.
                return new ContentHolder(itemView, dailyIdText);
            } else if (viewType == TYPE_HEADER) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(AppResources4.layout.bili_app_layout_list_item_daily_header, parent, false);
                return new HeaderHolder(itemView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ContentHolder) {
                ((ContentHolder) holder).bind(items.get(position), from);
            } else if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).bind(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as no items.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 maps to the header layout and any other value to content, so unrecognised
            // types render as content rows.
            return items.get(position).type == 0 ? TYPE_HEADER : TYPE_CONTENT;
        }
    }

    /**
     * Calls loadPage with the current page when the last attached child is the adapter's last
     * item, paging is not finished and no load is running. Example: with 20 rows, attaching the
     * child at position 19 requests the next page.
     */
    private class LoadMoreListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int childCount = recyclerView.getChildCount();
            if (childCount > 0 && hasMore() && canLoad()) {
                View child = recyclerView.getChildAt(childCount - 1);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (recyclerView.getChildAdapterPosition(child) == adapter.getItemCount() - 1) {
                    loadPage(page);
                }
            }
        }
    }

    private boolean hasMore() {
        return hasMore;
    }

    private boolean canLoad() {
        return !loading;
    }

    /**
     * Loads url into a drawee with ImagePostprocessor(3, 60) applied, reusing the view's existing
     * controller; an exception while building the request, such as Uri.parse on a null url, is
     * reported through ErrorReporter2 instead of being thrown.
     */
    private static void loadImage(SimpleDraweeView view, String url) {
        try {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new ImagePostprocessor(3, 60))
                    .build();
            view.setController(ImageRequestBuilder2.newDraweeControllerBuilder().setOldController(view.getController())
                    .setImageRequest(request).build());
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }
}
