/*
 * Shows the combined search results for a keyword as a full-width list, with a three-part
 * drop-down filter for sort order, duration and category. When the fragment becomes visible it
 * reads the filter and a preloaded result from its parent host and renders them. As the list
 * scrolls it pages further results through searchAll2. When those run out, or the first page is
 * empty, it loads page one of searchRecommend2 and appends it after a footer flag item. One shared
 * loading flag guards both request paths. The fields page, hasMore, isEmptyResult and
 * canRequestFirstPage decide which request runs next, and the filter is handed back to the host on
 * save.
 */
package app.player;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.app.comm.list.common.widget.EventBusFragment;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.search.api.BaseSearchItem;
import com.bilibili.search.api.SearchApi;
import com.bilibili.search.api.SearchFlagItem;
import com.bilibili.search.api.SearchResultAll;
import com.bilibili.search.main.BiliMainSearchActivity;
import com.bilibili.search.result.holder.base.SearchResultFeedViewModel;
import com.bilibili.search.result.pages.BiliMainSearchResultPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.bili.category.CategoryManager;
import tv.danmaku.bili.category.CategoryMeta;
import tv.danmaku.bili.widget.dropdownmenu.DropDownMenuContent;
import tv.danmaku.bili.widget.dropdownmenu.DropDownMenuHead;
import tv.danmaku.bili.widget.dropdownmenu.DropDownMenuItem;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class SearchResultFragment4 extends EventBusFragment implements TrackablePage {

    /**
     * Shared by every instance and overwritten by the host result and by each loaded page;
     * getPageParams returns it.
     */
    private static String lastTrackId = "";
    private SearchResultFeedViewModel viewModel;
    /**
     * Position i matches the i-th sort submenu entry: buildFilterMenu preselects entry i when
     * sortOrder equals sortKeys[i], and a click on entry i stores sortKeys[i] as sortOrder.
     */
    private static final String[] sortKeys = {"default", "view", "pubdate", "danmaku"};

    /**
     * Keyed by NavInfo.type and filled in readParentState; the same map instance is given to the
     * adapter in onCreateView.
     */
    private HashMap<Integer, SearchResultAll.NavInfo> navInfoMap = new HashMap<>();

    /**
     * Starts at 1; requestSearch increments it before loading more and onRequestFailed steps it
     * back.
     */
    private int page = 1;
    /**
     * Set while a request from either path is outstanding, so loadMore, requestSearch and
     * requestFirstPage return early instead of overlapping.
     */
    private boolean loading;
    /**
     * True when the last page returned at least 20 items, so loadMore asks for the next page
     * rather than the recommendation feed.
     */
    private boolean hasMore;
    private boolean isEmptyResult;
    /**
     * Lets the recommendation feed load once per result set; onFirstPageLoaded clears it and a
     * refreshed result sets it again.
     */
    private boolean canRequestFirstPage = true;
    /**
     * Makes the initial render and the scroll listener happen once, and keeps readParentState from
     * reporting a page view on that first pass.
     */
    boolean firstLoad = true;
    @Nullable
    private ImageView loadingView;
    @Nullable
    private String keyword;
    @Nullable
    private String sourceType;
    @Nullable
    private String sortOrder;
    private int durationIndex;
    /**
     * 0 stands for the all-areas entry at index 0 of the category menu.
     */
    private int categoryTid;
    @Nullable
    private GridLayoutManager layoutManager;
    @Nullable
    private RecyclerView recyclerView;
    @Nullable
    private SearchResultAdapter adapter;

    @Nullable
    private DropDownMenuHead dropDownMenuHead;
    @Nullable
    private DropDownMenuContent dropDownMenuContent;
    @Nullable
    private List<CategoryMeta> categories;

    @Nullable
    private SearchResultAll searchResult;
    /**
     * Returned by isTrackable; set from the targetIndex argument.
     */
    private boolean userVisible = true;

    /**
     * Copies the saved filter and the preloaded result from the parent; does nothing unless the
     * parent is a SearchResultHost.
     */
    private void readParentState() {
        Fragment hostFragment = getParentFragment();
        if (hostFragment instanceof SearchResultHost) {
            SearchConfigData filterData = ((SearchResultHost) hostFragment).getFilter();
            if (filterData != null) {
                sortOrder = filterData.getOrder();
                durationIndex = filterData.getDuration();
                categoryTid = filterData.getTid();
                // The page is restored too, so a later loadMore continues after the page the user
                // had reached.
                page = filterData.getPage();
            }
            searchResult = ((SearchResultHost) hostFragment).getSearchResult();
            // Only a non-empty result updates the track ids and the nav map.
            if (searchResult != null && !searchResult.isEmpty()) {
                trackId = searchResult.trackId;

                pageTrackId = searchResult.trackId;
                lastTrackId = searchResult.trackId;
                // On the first pass the report is skipped here because onResultLoaded reports
                // after rendering this same result.
                if (!firstLoad) {
                    reportPageView();
                }
                if (searchResult.nav != null) {
                    // A later entry with the same type replaces an earlier one in the map.
                    for (SearchResultAll.NavInfo navInfo : searchResult.nav) {
                        navInfoMap.put(navInfo.type, navInfo);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(SearchResultFeedViewModel.class);
        // A new tab index in the view model, such as the 0 set in onActivityResult, is forwarded
        // to selectTab.
        viewModel.getFragmentTabIndex().observe(this, new android.arch.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer value) {

                if (value != null) {
                    selectTab(value);
                }
            }
        });
        // Clears the host's held filter when this fragment is created, before readParentState
        // later reads it.
        Fragment hostFragment = getParentFragment();
        if (hostFragment instanceof SearchResultHost) {
            ((SearchResultHost) hostFragment).clearFilter();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_fragment_search_result_all, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        if (recyclerView != null) {
            int spanCount = 2;
            layoutManager = new GridLayoutManager(getActivity(), spanCount);
            // The grid has two spans but every position takes both, so each item fills the whole
            // row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 2;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            adapter = new SearchResultAdapter(this, navInfoMap);
            recyclerView.setAdapter(adapter);
            int drawableRes = R.color.daynight_color_divider_line_for_white;
            // Converts 0.5dp and 12dp to pixels; at density 2.0 the divider is (int)1.0 = 1 px
            // high with a 24 px inset, while at density 1.0 the height truncates to 0.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, getResources().getDisplayMetrics());
            int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, getResources().getDisplayMetrics());
            recyclerView.addItemDecoration(new DividerItemDecoration(
                    drawableRes, height, leftPadding, 0));
        }
        loadingView = (ImageView) view.findViewById(R.id.loading);
        dropDownMenuHead = (DropDownMenuHead) view.findViewById(R.id.drop_down_menu_head);
        dropDownMenuContent = (DropDownMenuContent) view.findViewById(R.id.drop_down_menu_content);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The menu preselects entries from categories, sortOrder, durationIndex and categoryTid as
        // they stand at this moment.
        buildFilterMenu();
    }

    @Override
    protected void setUserVisibleCompat(boolean isFragmentVisible) {
        super.setUserVisibleCompat(isFragmentVisible);
        // Arguments come from SearchRouteHandler, which passes the route extras unchanged.
        Bundle arguments = getArguments();
        if (arguments != null) {
            keyword = arguments.getString("keyword");
            sourceType = arguments.getString("bundle_source_type");
            // The page counts as trackable only when the route targets the all-results page type.
            setUserVisible(arguments.getInt("targetIndex") == BiliMainSearchResultPage.PageTypes.PAGE_ALL.getPageType());
            readParentState();
        }
        // The category list is fetched again on every visibility change.
        categories = CategoryManager.filterBySenseName(getContext(), "search");

        if (firstLoad) {
            // Renders the host's preloaded result without a refresh. If it is null or empty while
            // page is 1, updatePaging marks the result empty and onResultLoaded starts the
            // recommendation request at once.
            onResultLoaded(searchResult, false);
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(new EndlessScrollListener() {
                    @Override
                    public void onLoadMore() {
                        SearchResultFragment4.this.loadMore();
                    }
                });
            }
            firstLoad = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // From API 24 on, the bundle is emptied after super has written to it, so the fragment's
        // filter survives only through the host.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outState.clear();
        }
        SearchConfigData data = new SearchConfigData(page, durationIndex, categoryTid, sortOrder);
        Fragment hostFragment = getParentFragment();
        if (hostFragment instanceof SearchResultHost) {
            ((SearchResultHost) hostFragment).setFilter(data);
        }
    }

    @Nullable
    private String trackId;
    @Nullable
    public String pageTrackId = "";
    @Nullable
    private String filterType;
    @Nullable
    private String selectedFilterName;
    @Nullable
    private String currentFilterValue;

    /**
     * Builds three top-level menus in a fixed order (0 sort, 1 duration, 2 category); the submenu
     * click handler relies on that order.
     */
    private void buildFilterMenu() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        ArrayList<DropDownMenuItem> menuItems = new ArrayList<>();
        DropDownMenuItem orderMenu = new DropDownMenuItem();
        orderMenu.name = context.getString(R.string.search_menu_order_default);
        menuItems.add(orderMenu);
        if (orderMenu.subItems == null) {
            orderMenu.subItems = new ArrayList<>();
        }
        String[] order = getOrderOptions();
        for (int i = 0; i < order.length; i++) {
            DropDownMenuItem subItem = new DropDownMenuItem();
            subItem.name = order[i];
            // With no saved sort order, the first entry counts as selected.
            if (TextUtils.isEmpty(sortOrder)) {
                subItem.selected = i == 0;
            } else {
                subItem.selected = sortOrder.equals(sortKeys[i]);
            }
            if (orderMenu.subItems != null) {
                orderMenu.subItems.add(subItem);
            }
        }

        DropDownMenuItem durationMenu = new DropDownMenuItem();
        durationMenu.name = context.getString(R.string.search_menu_duration_default);
        menuItems.add(durationMenu);
        if (durationMenu.subItems == null) {
            durationMenu.subItems = new ArrayList<>();
        }
        final String[] durationOptions = getDurationOptions();
        for (int i = 0; i < durationOptions.length; i++) {
            DropDownMenuItem subItem = new DropDownMenuItem();
            subItem.name = durationOptions[i];
            // Duration entries are selected by position, matching how the click handler stores
            // durationIndex.
            subItem.selected = i == durationIndex;
            if (durationMenu.subItems != null) {
                durationMenu.subItems.add(subItem);
            }
        }

        DropDownMenuItem areaMenu = new DropDownMenuItem();
        areaMenu.name = context.getString(R.string.search_menu_area_default);
        menuItems.add(areaMenu);
        // The all-areas entry always sits at index 0, which is why a category click at index n
        // reads categories.get(n - 1).
        if (areaMenu.subItems == null) {
            areaMenu.subItems = new ArrayList<>();
            DropDownMenuItem subItem = new DropDownMenuItem();
            subItem.name = context.getString(R.string.search_menu_area_default);
            subItem.selected = categoryTid == 0;
            if (areaMenu.subItems != null) {
                areaMenu.subItems.add(subItem);
            }
        }
        if (categories != null) {
            for (int j = 0; j < categories.size(); j++) {
                DropDownMenuItem subItem = new DropDownMenuItem();
                subItem.name = categories.get(j).mTypeName;
                if (areaMenu.subItems != null) {
                    areaMenu.subItems.add(subItem);
                }
                // selected is set after adding; the list holds the same object, so the flag still
                // shows.
                subItem.selected = categoryTid == categories.get(j).mTid;
            }
        }

        if (dropDownMenuHead != null) {
            if (dropDownMenuContent != null) {
                dropDownMenuHead.bindMenuContent(dropDownMenuContent, menuItems);
            }
            dropDownMenuHead.setOnMenuItemClickListener(menuIndex -> {
                if (recyclerView != null) {
                    recyclerView.stopScroll();
                }
            });
            // Applies one filter, reports the change, then refreshes from page 1. For example, a
            // click on the third category entry (index 2) takes categories.get(1) and stores its
            // mTid.
            dropDownMenuHead.setOnSubMenuItemClickListener((menuIndex, index) -> {
                if (menuIndex == 0) {
                    sortOrder = sortKeys[index];
                    filterType = "sort";
                    currentFilterValue = sortOrder;
                } else if (menuIndex == 1) {
                    durationIndex = index;
                    filterType = "duration";
                    currentFilterValue = durationOptions[durationIndex];
                } else {
                    filterType = "category";
                    if (index == 0) {
                        categoryTid = 0;
                        currentFilterValue = context.getString(R.string.search_menu_area_default);
                    } else {
                        if (categories != null) {
                            CategoryMeta category = categories.get(index - 1);
                            categoryTid = category.mTid;
                            currentFilterValue = category.mTypeName;
                        } else {
                            categoryTid = 0;
                            currentFilterValue = context.getString(R.string.search_menu_area_default);
                        }
                    }
                }
                // Sends keyword, track id, filter type, previous value and new value, each text
                // value URL-encoded.
                InfoEyesManager.getInstance().report(false, "000082", Uri.encode(keyword), trackId, "video_select", "", filterType, Uri.encode(selectedFilterName), Uri.encode(currentFilterValue));
                selectedFilterName = currentFilterValue;
                // If a request is still loading, requestSearch returns at once and the new filter
                // takes effect on the next request.
                requestSearch(true);
            });
        }
    }

    /**
     * Returns an empty array when detached, so the sort menu then gets no entries.
     */
    private String[] getOrderOptions() {
        if (getContext() != null && getContext().getResources() != null) {
            return getContext().getResources().getStringArray(R.array.search_submenu_order);
        } else {
            return new String[0];
        }
    }

    private String[] getDurationOptions() {
        if (getContext() != null && getContext().getResources() != null) {
            return getContext().getResources().getStringArray(R.array.search_submenu_duration);
        } else {
            return new String[0];
        }
    }

    /**
     * A refresh resets paging, empties the list, shows the loading animation and scrolls to the
     * top; otherwise it advances to the next page.
     */
    private void requestSearch(final boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        if (refresh) {
            page = 1;
            hasMore = false;
            isEmptyResult = false;
            if (adapter != null) {
                adapter.clearItems();
            }
            showLoading();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        } else {
            page++;
        }
        // Sends the account access key with the page number, keyword and all current filter
        // values.
        SearchApi.searchAll2(BiliAccount.getInstance(getApplicationContext()).getAccessKey(), page, keyword, durationIndex, sortOrder, categoryTid, sourceType, new ApiCallback<SearchResultAll>() {
            @Override
            public void onError(Throwable t) {
                onRequestFailed();
            }

            @Override
            public void onDataSuccess(@Nullable SearchResultAll data) {
                onResultLoaded(data, refresh);
            }

            @Override
            public boolean isCancel() {
                // Each query clears the loading flag, and the result reports cancellation once the
                // fragment is removing, detached or without an activity.
                loading = false;
                return isRemoving() || getActivity() == null || isDetached();
            }
        });
    }

    private void updatePaging(@Nullable SearchResultAll searchResult) {
        ArrayList<BaseSearchItem> items = searchResult == null ? null : searchResult.items;
        // For example, page 1 with no items marks the result empty; page 3 with 20 items leaves
        // hasMore true, while 7 items sets it false.
        isEmptyResult = (items == null || items.isEmpty()) && page == 1;
        hasMore = !(items == null || items.size() < 20);
    }

    private void onResultLoaded(@Nullable SearchResultAll data, boolean refresh) {
        // A refreshed result re-enables the recommendation feed and hides the loading animation.
        if (refresh) {
            page = 1;
            canRequestFirstPage = true;
            hideLoading();
        }
        updatePaging(data);
        loading = false;
        // A page view is reported only when items were actually rendered.
        if (!(data == null || data.isEmpty() || adapter == null)) {
            adapter.updateItems(data.items, data.attribute);
            pageTrackId = data.trackId;
            lastTrackId = data.trackId;
            reportPageView();
        }
        // An empty first page falls through to the recommendation feed right away.
        if (isEmptyResult) {
            requestFirstPage();
        }
    }

    private void onRequestFailed() {
        loading = false;
        // The failure screen appears only when no further pages were expected, as after a refresh,
        // which resets hasMore; a failure part-way down a longer list keeps the list visible.
        if (!hasMore) {
            showLoadFailed();
        }
        // Undoes the increment from requestSearch so the next loadMore asks for the same page
        // again; a refresh already sits on page 1 and keeps it.
        if (page > 1) {
            page--;
        }
    }

    /**
     * Renders the recommendation page beneath a footer flag item that records whether the main
     * result was empty.
     */
    private void onFirstPageLoaded(@Nullable SearchResultAll data) {
        loading = false;
        hideLoading();
        if (data == null || data.isEmpty() || adapter == null) {
            // The search-failed image is shown only when there is neither a main result nor a
            // recommendation.
            if (isEmptyResult) {
                showSearchFailed();
            }
            return;
        }
        SearchFlagItem flagItem = new SearchFlagItem(isEmptyResult);
        flagItem.viewType = SearchResultAdapter.footerLayoutId;
        adapter.addItem(flagItem);
        adapter.updateItems(data.items, data.attribute);
        // Further scrolling reaches requestFirstPage, which now returns early until a refreshed
        // result sets this flag again.
        canRequestFirstPage = false;
    }

    /**
     * canRequestFirstPage stays true, so reaching the end of the list again retries the
     * recommendation request.
     */
    private void onFirstLoadFailed() {
        hideLoading();
        if (isEmptyResult) {
            showSearchFailed();
        }
        loading = false;
    }

    /**
     * Called by the scroll listener when the end of the list is reached; it pages the main search
     * while hasMore holds, and otherwise asks for the recommendation feed.
     */
    public void loadMore() {
        if (loading) {
            return;
        }
        if (hasMore) {
            requestSearch(false);
        } else {
            requestFirstPage();
        }
    }

    /**
     * Always asks for page 1 of the recommendation feed with the keyword, or an empty string, and
     * the source type; the filters are not sent.
     */
    private void requestFirstPage() {
        if (loading || !canRequestFirstPage) {
            return;
        }
        loading = true;
        // The loading animation covers the list only when the main result was empty; otherwise the
        // recommendations are added under the existing items.
        if (isEmptyResult) {
            showLoading();
        }
        int pageNo = 1;
        SearchApi.searchRecommend2(keyword != null ? keyword : "", pageNo, sourceType, new ApiCallback<SearchResultAll>() {
            @Override
            public void onError(Throwable t) {
                onFirstLoadFailed();
            }

            @Override
            public void onDataSuccess(@Nullable SearchResultAll data) {
                onFirstPageLoaded(data);
            }

            @Override
            public boolean isCancel() {
                loading = false;
                return isRemoving() || getActivity() == null || isDetached();
            }
        });
    }

    /**
     * Swaps the list for the animated loading image; this and the helpers below do nothing until
     * both views exist.
     */
    private void showLoading() {
        if (loadingView != null && recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setImageResource(R.drawable.anim_search_loading);
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
            animationDrawable.start();
        }
    }

    private void hideLoading() {
        if (loadingView != null && recyclerView != null) {
            Drawable drawable = loadingView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadFailed() {
        if (loadingView != null && recyclerView != null) {
            stopLoadingAnimation();
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setImageResource(R.drawable.img_holder_load_failed);
        }
    }

    /**
     * Same swap as showLoadFailed, with the search-failed placeholder image instead.
     */
    private void showSearchFailed() {
        if (loadingView != null && recyclerView != null) {
            stopLoadingAnimation();
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setImageResource(R.drawable.img_holder_search_failed);
        }
    }

    private void stopLoadingAnimation() {
        if (loadingView != null) {
            Drawable drawable = loadingView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) loadingView.getDrawable()).stop();
            }
        }
    }

    /**
     * Event bus subscriber that closes an open filter menu when a message whose obj is
     * "SearchBarClick" is posted.
     */
    @com.squareup.otto.Subscribe
    public void hideFilter(Message event) {
        if (event != null && "SearchBarClick".equals(event.obj) && dropDownMenuHead != null && dropDownMenuHead.isMenuShowing()) {
            dropDownMenuHead.hideMenu();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of -1 is Activity.RESULT_OK. Request 100 returns a mid and a followed flag,
        // which the adapter receives as state 1 or 0; any other result sets the tab index to 0,
        // and the view model observer then calls selectTab(0).
        if (resultCode == -1 && requestCode == 100 && data != null) {
            long mid = data.getLongExtra("mid", -1);
            int state = data.getBooleanExtra("followed", false) ? 1 : 0;
            if (mid != -1 && adapter != null) {
                adapter.updateAttention(mid, state);
            }
        } else {
            viewModel.setTabIndex(0);
        }
    }

    /**
     * Switches tabs only when hosted by BiliMainSearchActivity; other hosts ignore the call.
     */
    public void selectTab(int index) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BiliMainSearchActivity) {
            ((BiliMainSearchActivity) activity).switchTab(index);
        }
    }

    @Override
    public String getPageName() {
        return "search.search-result.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        Bundle params = new Bundle();
        params.putString("trackid", lastTrackId);
        return params;
    }

    /**
     * Reports under the same page name as getPageName, with this instance's pageTrackId.
     */
    private void reportPageView() {
        Bundle bundle = new Bundle();
        bundle.putString("trackid", pageTrackId);
        ForegroundMonitor2.getInstance().trackPage(this, "search.search-result.0.0.pv", bundle);
    }

    @Override
    public boolean isTrackable() {
        return userVisible;
    }

    public void setUserVisible(boolean isUserVisible) {
        this.userVisible = isUserVisible;
    }

    /**
     * Router action that builds a fresh fragment and passes the request extras as its arguments,
     * which setUserVisibleCompat reads for keyword, bundle_source_type and targetIndex.
     */
    public static class SearchRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return createFragment(request);
        }

        public Fragment createFragment(RouteRequest2 request) {
            SearchResultFragment4 resultFragment = new SearchResultFragment4();
            resultFragment.setArguments(request.extras);
            return resultFragment;
        }
    }
}
