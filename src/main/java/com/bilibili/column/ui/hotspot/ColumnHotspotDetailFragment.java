/*
 * Shows one hotspot: a header with its title, tag and read/reply/count stats above a paged list of
 * columns, fetched from ColumnApiService for the id taken from the arguments. onViewCreated builds
 * the list, the header and the wrapping header adapter once, then starts the first request.
 * requestHotSpots always asks for page 1, and loadNextPage asks for the following page along with
 * ids taken from the adapter at the last cursor. Two callbacks share the isLoading, hasData,
 * hasRefreshed, page and offsetCursor fields, which also gate load-more through hasMoreData and
 * isLoadingEnabled. The toolbar menu opens a submission page preset with the hotspot tag, or the
 * login screen when signed out.
 */
package com.bilibili.column.ui.hotspot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ColumnRouter;
import app.player.ColumnAdapter;
import app.player.ColumnResources;
import app.player.HeaderAdapter2;
import app.player.ServiceLocator;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.bilibili.column.api.response.ColumnHotSpotsData;
import com.bilibili.column.api.response.ColumnHotspot;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ColumnUtils;
import tv.danmaku.android.util.StringParseUtils;
import com.bilibili.column.ui.base.BaseListFragment;
import com.bilibili.column.ui.widget.RadioGridGroup;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.OkRetroGeneralCallback;

public class ColumnHotspotDetailFragment extends BaseListFragment {

    /**
     * Sort values set by index as tags on the radio buttons, so the radio group needs no more
     * children than this array has entries, or the tagging loop in onViewCreated throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] TAB_TYPES = new int[]{
            0,
            1
    };


    public int columnId;
    public int sortType;
    public String tagName;
    /**
     * Page last requested by loadNextPage. It is reset to 1 after each successful first-page load
     * and stepped back after a failed next page.
     */
    public int page = 1;
    /**
     * Cursor from the latest successful response, handed to hotspotAdapter.getRecentIds to build
     * the ids sent with the next page request.
     */
    private int offsetCursor;
    public String fromSource;
    /**
     * False after an empty or failed load; together with hasRefreshed it decides whether load-more
     * is enabled.
     */
    public boolean hasData;
    /**
     * True while a request is in flight; requestHotSpots returns early while it is set, and
     * hasMoreData returns its negation.
     */
    public boolean isLoading;
    /**
     * Set by the first successful page-1 response and never cleared. Until then, sort changes are
     * ignored and each view creation starts a new request.
     */
    public boolean hasRefreshed = false;

    public TextView titleView;
    public TextView tagView;
    public TextView readView;
    public ColumnAdapter hotspotAdapter;
    public ViewGroup headerView;
    public RadioGridGroup radioGroup;
    public HeaderAdapter2 headerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A numeric "args_id" wins. The string "id" extra from the activity intent is parsed
            // only when args_id is absent or 0, e.g. "123" becomes 123.
            columnId = bundle.getInt("args_id", 0);
            if (columnId == 0) {
                String id = bundle.getString("id");
                if (!TextUtils.isEmpty(id)) {
                    columnId = StringParseUtils.parseInt(id);
                }
            }

            fromSource = bundle.getString("from");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title, the tap-to-top toolbar and the event post apply only when the host is a
        // BaseToolbarActivity, such as ColumnHotspotDetailActivity.
        if (getActivity() instanceof BaseToolbarActivity) {
            BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
            activity.setTitle(ColumnResources.StringRes2.column_hotspot_title);

            if (activity.getToolbar() != null) {
                activity.getToolbar().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollToTop();
                    }
                });
            }

            ColumnEventBus.post(getActivity(), "tagdetail", null);
        }

        // Without this call onCreateOptionsMenu is never invoked, so the submission item would not
        // appear.
        setHasOptionsMenu(true);
    }

    private void scrollToTop() {
        if (getRecyclerView() != null) {
            RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
            // findFirstVisibleItemPosition exists only on LinearLayoutManager, so other layout
            // managers are left alone.
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }

            // Jump close to the top first so the smooth scroll stays short
            if (((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() > 5) {
                // For example, a first visible item at 40 jumps to 5 and then animates the last
                // five rows to 0; at position 5 or lower nothing scrolls.
                getRecyclerView().scrollToPosition(5);
                getRecyclerView().smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(ColumnResources.MenuRes.bili_column_menu_column_hotspot, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The submission item is consumed whatever the login or tag state; every other item falls
        // through to the superclass.
        if (item != null && item.getItemId() == ColumnResources.IdRes2.menu_submission) {
            if (isLoggedIn()) {
                // tagName is set only by bindHotspot after a load that contains a hotspot; before
                // that, the user gets a retry toast instead of the page.
                if (!TextUtils.isEmpty(tagName)) {
                    // The tag goes in as the set_tag query parameter, so Uri.Builder encodes
                    // spaces and non-ASCII characters.
                    String url = Uri.parse("https://creator.example/article-text/mobile")
                            .buildUpon()
                            .appendQueryParameter("set_tag", tagName)
                            .build()
                            .toString();
                    ColumnRouter.openUri(getActivity(), url);
                } else {
                    ToastHelper.showShort(getActivity(), getString(ColumnResources.StringRes2.column_hotspot_retry_latter));
                }

            } else {
                ColumnRouter.openLogin(getActivity(), 100);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isLoggedIn() {
        BiliAccount account = BiliAccount.getInstance(getApplicationContext());
        return account.isLoggedIn();
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        recyclerView.setBackgroundColor(ThemeUtils.getColor(getContext(), ColumnResources.ColorRes2.daynight_color_background_window));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Children are recycled when the view detaches. This pairs with onDestroyView clearing the
        // adapter, so the adapters kept in fields can be attached to a fresh view.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setClipToPadding(false);
        // Side and top gaps are outerSpace minus innerSpace, which is 12dp minus 2dp expressed in
        // pixels.
        final int outerSpace = ColumnUtils.dpToPx(getApplicationContext(), 12);
        final int innerSpace = ColumnUtils.dpToPx(getApplicationContext(), 2);
        // Spacing applies to list items only, not to the header and loading views
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (view != loadingView && view != headerView) {
                    int pos = parent.getChildAdapterPosition(view);
                    // Items at adapter positions 0 and 1 get no top gap; each later item is pushed
                    // down from the one above it.
                    if (pos > 1) {
                        outRect.top = outerSpace - innerSpace;
                    }
                    outRect.left = outerSpace - innerSpace;
                    outRect.right = outerSpace - innerSpace;
                }
            }
        });
        // The adapters and the header are built once and kept in fields, so a view recreated after
        // onDestroyView reuses them along with their loaded rows.
        if (hotspotAdapter == null) {
            // Overridden so that items in this list report the "tagdetail" source.
            hotspotAdapter = new ColumnAdapter(getActivity(), this) {
                @Override
                public String getSourceTag() {
                    return "tagdetail";
                }
            };
        }

        if (headerView == null) {
            headerView = (ViewGroup) LayoutInflater.from(getActivity())
                    .inflate(ColumnResources.LayoutRes2.bili_column_layout_hotspot_header, recyclerView, false);
            titleView = (TextView) headerView.findViewById(ColumnResources.IdRes2.hotspot_title);
            tagView = (TextView) headerView.findViewById(ColumnResources.IdRes2.hotspot_tag);
            readView = (TextView) headerView.findViewById(ColumnResources.IdRes2.hotspot_read);
            radioGroup = (RadioGridGroup) headerView.findViewById(ColumnResources.IdRes2.radio_group);
            radioGroup.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged2(RadioGridGroup group, int i) {
                    // Tags are the TAB_TYPES values set below; the Integer check skips a button
                    // that has no tag.
                    Object o = group.findViewById(i).getTag();
                    // The hasRefreshed check ignores the initial check() call below and any switch
                    // before the first load succeeds. Only a switch made after data has arrived
                    // reloads page 1 with the new sort.
                    if (o instanceof Integer && hasRefreshed) {
                        sortType = (int) o;
                        requestHotSpots();
                    }
                }
            });

            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View tmpView = radioGroup.getChildAt(i);
                // Button i gets TAB_TYPES[i]. The button tagged 0, which is the first, starts
                // checked and sets the initial sortType.
                tmpView.setTag(TAB_TYPES[i]);
                if (TAB_TYPES[i] == 0) {
                    radioGroup.check(tmpView.getId());
                    sortType = TAB_TYPES[i];
                }
            }

            // Stays hidden until bindHotspot receives a hotspot to show.
            headerView.setVisibility(View.GONE);
        }

        if (headerAdapter == null) {
            headerAdapter = new HeaderAdapter2(hotspotAdapter);
            // The base class's loadingView becomes the footer, which the item decoration also
            // leaves without spacing.
            headerAdapter.addFooterView(loadingView);
            headerAdapter.addHeaderView(headerView);
        }

        recyclerView.setAdapter(headerAdapter);

        // Fetches only while no first page has succeeded, so a recreated view keeps the earlier
        // list instead of reloading it.
        if (!hasRefreshed) {
            showLoading();
            reloadFirstPage();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getRecyclerView() != null) {
            // Detaching the adapter lets the adapters kept in fields outlive this RecyclerView
            // without holding on to it.
            getRecyclerView().setAdapter(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or one that is not RESULT_OK, are ignored.
        if (requestCode == ColumnRouter.requestCode && resultCode == Activity.RESULT_OK) {
            handleResult(data);
        }
    }

    private void handleResult(Intent data) {
        // -1 marks a missing extra, and the update runs only when both values are present; e.g.
        // articleId 42 with likeCount 7 sets that article's count to 7.
        int likeCount = data.getIntExtra(ColumnRouter.likeCountKey, -1);
        long articleId = data.getLongExtra(ColumnRouter.articleIdKey, -1);
        if (articleId > -1 && likeCount > -1 && hotspotAdapter != null) {
            hotspotAdapter.updateLikeCount(articleId, likeCount, true);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh reloads page 1 with the current sort; while another request is loading,
        // it only stops the refresh indicator.
        requestHotSpots();
    }

    @Override
    protected void onLoadMore() {
        loadNextPage();
    }

    private void reloadFirstPage() {
        // Swaps the footer loading view for the full loading state before asking for page 1.
        hideLoadingView();
        showLoading();
        requestHotSpots();
    }

    private void requestHotSpots() {
        // A request already in flight takes priority; stopping the refresh indicator keeps a pull
        // gesture from spinning forever.
        if (isLoading) {
            setRefreshCompleted();
            return;
        }

        // Set to true before the request so load-more stays allowed until the response decides
        // otherwise.
        hasData = true;
        isLoading = true;
        // Always page 1 with 20 items and no recent ids. The page field itself is reset only when
        // this request succeeds.
        getApiService().getHotSpots(columnId, 1, 20, null, sortType)
                .enqueue(firstPageCallback);
    }

    /**
     * Called for load-more. page is incremented before the request and decremented in
     * nextPageCallback.onError, e.g. 1 becomes 2 on request and returns to 1 on failure.
     */
    private void loadNextPage() {
        isLoading = true;
        page++;
        showLoadingState();
        // Ids that the adapter derives from offsetCursor go with the request; the value is null
        // when no adapter exists yet.
        String ids = hotspotAdapter == null ? null : hotspotAdapter.getRecentIds(offsetCursor);
        getApiService().getHotSpots(columnId, page, 20, ids, sortType)
                .enqueue(nextPageCallback);
    }

    /**
     * Handles page-1 responses from requestHotSpots and replaces the whole list.
     */
    public OkRetroGeneralCallback<ColumnHotSpotsData> firstPageCallback = new OkRetroGeneralCallback<ColumnHotSpotsData>() {

        @Override
        public void onSuccess(ColumnHotSpotsData data) {
            handleSuccess(data);
        }

        public void handleSuccess(final ColumnHotSpotsData data) {
            // A null body or a non-zero code goes through onError, so it shows the same error tips
            // as a network failure.
            if (data == null || data.code != 0) {
                onError((Throwable) null);
                return;
            }
            isLoading = false;
            hasRefreshed = true;
            setRefreshCompleted();
            hideLoading();

            // Counts as empty when there is no data block, or when there is neither a hotspot nor
            // any column. A hotspot without columns, or columns without a hotspot, still counts as
            // content.
            if (data.data == null || (data.data.hotspot == null
                    && ((data.data.columns == null || data.data.columns.isEmpty())))) {
                hasData = false;
                hideLoadingView();
                bindHotspot(null, false);
                // Clears rows from an earlier sort or refresh before the empty tips appear.
                hotspotAdapter.clearColumns();
                showEmptyTips(ColumnResources.DrawableRes2.img_holder_empty_style2);
            } else {
                if (data.data.hotspot == null) {
                    bindHotspot(null, false);
                } else {
                    bindHotspot(data.data.hotspot, true);
                }

                hasData = true;
                offsetCursor = data.cursor;
                // Reset here so the next loadNextPage asks for page 2.
                page = 1;
                // setColumns replaces the list; columns may be null here when only a hotspot came
                // back.
                hotspotAdapter.setColumns(data.data.columns);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            setRefreshCompleted();
            bindHotspot(null, false);
            hotspotAdapter.clearColumns();
            isLoading = false;
            hasData = false;
            hideLoadingView();
            showErrorTips();
        }

        @Override
        public boolean isCancel() {
            return activityDie();
        }
    };

    /**
     * Handles the pages after the first and appends them to the list.
     */
    public OkRetroGeneralCallback<ColumnHotSpotsData> nextPageCallback = new OkRetroGeneralCallback<ColumnHotSpotsData>() {
        @Override
        public void onSuccess(ColumnHotSpotsData data) {
            handleSuccess(data);
        }

        public void handleSuccess(final ColumnHotSpotsData data) {
            if (data == null || data.code != 0) {
                onError((Throwable) null);
                return;
            }

            isLoading = false;

            // A missing or empty column list ends paging: hasData turns false, the footer shows
            // the empty state, and offsetCursor keeps its old value.
            if (data.data == null || data.data.columns == null || data.data.columns.isEmpty()) {
                hasData = false;
                showEmptyState();
            } else {
                hasData = true;
                offsetCursor = data.cursor;
                // Appends rows, unlike setColumns in the first-page callback.
                hotspotAdapter.insertColumns(data.data.columns, true);
            }
        }


        @Override
        public void onError(Throwable throwable) {
            isLoading = false;
            // Stepping page back lets the next load-more retry the same page; hasData is
            // untouched, so paging stays enabled.
            page--;
            showErrorState();
        }

        @Override
        public boolean isCancel() {
            return activityDie();
        }
    };

    @Override
    protected boolean hasMoreData() {
        // Reports more data whenever nothing is loading; paging stops only when isLoadingEnabled
        // turns false.
        return !isLoading;
    }

    @Override
    protected boolean isLoadingEnabled() {
        // Load-more needs both a successful first page and a last response that had content.
        return hasData && hasRefreshed;
    }

    public ColumnApiService getApiService() {
        return ServiceLocator.getService(ColumnApiService.class);
    }

    /**
     * Header visibility follows show alone. A null hotspot changes only the visibility, and the
     * texts and tagName keep their previous values.
     */
    private void bindHotspot(ColumnHotspot hotspot, boolean show) {
        if (headerView != null) {
            headerView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (hotspot != null) {
            if (titleView != null) {
                titleView.setText(hotspot.title);
            }
            // Stored even when tagView is missing, since the submission menu builds its page from
            // it.
            tagName = hotspot.tag;
            if (tagView != null) {
                tagView.setText(hotspot.tag);
            }

            if (readView != null && hotspot.stats != null) {
                // Read, reply and count fill the header format string in that order; the line is
                // left unchanged when stats is null.
                String text = getString(ColumnResources.StringRes2.column_hotspot_header_text,
                        hotspot.stats.read, hotspot.stats.reply, hotspot.stats.count);
                readView.setText(text);
            }
        }
    }


}
