/*
 * Builds the main Bgm sheet: a ViewPager of category tabs with a tab strip, plus a search bar that
 * swaps a BgmSearchFragment into a child container. Focus on the search input drives the flow:
 * gaining focus pauses playback, shows the search fragment and narrows the bar to make room for
 * the cancel button; losing focus removes the fragment, widens the bar and exits search. Queries
 * go through one shared BgmSearchQuery, and its results become numeric status codes forwarded to
 * the search fragment. bgmListModel is created in onAttach and must exist before onViewCreated
 * builds the pager.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.bgmlist.model.BgmTabManager;
import com.bilibili.studio.videoeditor.bgm.bgmsearch.BgmSearchQuery;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

/**
 * Bgm 列表面板，包含标签页列表以及搜索框
 */

public class BgmManageSheet extends BgmSheetFragment {

    public static final String tag = BgmManageSheet.class.getSimpleName();

    private View contentView;
    private BgmSearchFragment searchFragment;
    private FavBgmFragment bgmListFragment;
    private FrameLayout searchContainer;

    private BgmTabManager bgmListModel;
    /**
     * Index of the selected page, -1 until a page change or showBgmListTab sets it. setupPager's
     * initial setCurrentItem(1) runs before the page listener is added, so it does not update this
     * field.
     */
    private int currentPage = -1;
    /**
     * Also handed to the search fragment through setSearchManager, so the search box and the
     * fragment's scroll paging use the same query object.
     */
    private BgmSearchQuery searchManager = new BgmSearchQuery();
    // 0-初始, 1-搜索中, 2-有结果, 3-失败, 4-已退出
    private int searchStatus = 0;
    private RelativeLayout searchBar;
    private LinearLayout searchClearLayout;
    private EditText searchInput;
    private TextView cancelButton;
    /**
     * Set to the search fragment the first time getSearchFragment runs; until then status changes
     * reach no listener.
     */
    @Nullable
    private BgmSearchStatusListener searchStatusListener;
    /**
     * Created lazily by getSearchCallback and reused for every later search.
     */
    @Nullable
    private BgmSearchQuery.SearchResultListener searchListener;

    @Override
    protected View createListContent() {
        return contentView;
    }

    @Override
    protected String getTitle() {
        return getString(EditorResources.Str.bili_editor_bgm_list_main_sheet_title);
    }

    @Override
    protected void onCloseClicked() {
        dismiss();
    }

    @Override
    public boolean isCollapsible() {
        // Consumes the request only when search has been exited (status 4). Replaying the cancel
        // click runs exitSearch again, which sets status 4, so the reset to 0 must come after the
        // click; any other status returns false and leaves the request to the caller.
        boolean handle = false;
        if (searchStatus == 4) {
            cancelButton.performClick();
            searchStatus = 0;
            handle = true;
        }
        return handle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here because onAttach comes before view creation, and setupPager needs the
        // model's tabs when onViewCreated runs.
        bgmListModel = new BgmTabManager(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Context context = view.getContext();
        // Inflates contentView before super.onViewCreated runs, so createListContent already has a
        // view to return if the base class asks for it during that call.
        initHeader(context);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a tab-show event for the current page each time the sheet resumes.
        CommonReportParams.reportMusicListTabShow(bgmListModel.getTabTitle(currentPage));
    }

    /**
     * 根据面板是否展开，选中当前标签页或取消选中
     *
     * @param toggledOn 是否处于展开状态.
     */
    public void refreshBgmListSelection(boolean toggledOn) {
        // Does nothing before onAttach has created bgmListModel.
        if (bgmListModel != null) {
            if (toggledOn) {
                bgmListModel.selectTab(currentPage);
            } else {
                bgmListModel.selectTab(-1);
            }
        }
    }

    /**
     * 将当前页设为第二个标签页，并刷新标签列表
     */
    public void showBgmListTab() {
        // Set before the refresh so that the refreshBgmListSelection call below selects page 1.
        currentPage = 1;
        if (bgmListModel != null) {
            bgmListModel.refreshTabs();
        }
        refreshBgmListSelection(true);
    }

    /**
     * 初始化面板内容
     */
    private void initHeader(Context context) {
        //加载标签页列表
        contentView = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.layout_bgm_manage_sheet_fragment, null);
        setupPager(contentView);
        //加载搜索布局
        initSearchViews(contentView);
    }

    private void setupPager(View rootView) {
        ViewPager pages = (ViewPager) rootView.findViewById(EditorResources.IdRes2.pages);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) rootView.findViewById(EditorResources.IdRes2.tabs);
        // The pager adapter is built from the model's tab list, so a pager position also indexes
        // the model in onPageSelected.
        BgmPagerAdapter adapter = new BgmPagerAdapter(activity.getSupportFragmentManager(), bgmListModel.getTabs());
        pages.setAdapter(adapter);
        //初始的时候展示第二个标签页
        pages.setCurrentItem(1);
        tabStrip.setViewPager(pages);
        // Added only after the initial page is set, so that first selection does not pass through
        // this listener or its report.
        pages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage still holds the previous page here, so this branch runs when the
                // user leaves page 3. For example, moving from 3 to 1 calls keepFavOnly and
                // resumes playback on the page-1 fragment, while moving from 1 to 3 takes the next
                // branch instead.
                if (currentPage == 3) {
                    Fragment fragment = bgmListModel.getTabFragment(position);
                    if (fragment != null) {
                        FavBgmManager.getInstance().keepFavOnly();
                        if (fragment instanceof BgmListFragment) {
                            ((BgmListFragment) fragment).resumePlaying();
                        }
                    }
                }

                // Entering page 3 makes the favourites fragment rebuild its list through
                // initAdapter.
                if (position == 3) {
                    refreshBgmListFragment();
                }
                // Updated only after both checks above, which depend on the old value.
                currentPage = position;

                bgmListModel.selectTab(currentPage);
                CommonReportParams.reportMusicListTabShow(bgmListModel.getTabTitle(currentPage));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void refreshBgmListFragment() {
        // If the cached fragment is missing or detached, scans the activity's fragments and caches
        // and initialises each FavBgmFragment found, so the last one found stays cached; if none
        // is found, nothing is refreshed.
        if (bgmListFragment == null || !bgmListFragment.isAdded()) {
            List<Fragment> fragments = getBgmActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof FavBgmFragment) {
                    bgmListFragment = (FavBgmFragment) fragment;
                    bgmListFragment.initAdapter();
                }
            }
        } else {
            bgmListFragment.initAdapter();
        }
    }

    private void initSearchViews(View contentView) {
        searchContainer = (FrameLayout) contentView.findViewById(EditorResources.IdRes2.bgm_search_content);

        initSearchBar(contentView);
        // The unfocused branch also calls exitSearch, so right after setup searchStatus is 4 and
        // the input is not focusable until it is touched.
        updateSearchBarWidth(getContext(), false);
    }

    private void initSearchBar(View contentView) {
        searchBar = (RelativeLayout) contentView.findViewById(EditorResources.IdRes2.rl_search_bar);

        searchClearLayout = (LinearLayout) contentView.findViewById(EditorResources.IdRes2.ll_search_clear);
        // Emptying the box also hides the clear control through the text watcher.
        // changeSearchStatus(1) then makes the cancel button visible again, so it ends up shown
        // even though it was just hidden.
        searchClearLayout.setOnClickListener(v -> {
            searchInput.setText("");
            cancelButton.setVisibility(View.GONE);
            changeSearchStatus(1);
            toggleKeyboard(true);
        });

        cancelButton = (TextView) contentView.findViewById(EditorResources.IdRes2.tv_search_cancel);
        cancelButton.setOnClickListener(v -> exitSearch());

        LinearLayout searchIconLayout = (LinearLayout) contentView.findViewById(EditorResources.IdRes2.ll_search_icon);
        searchIconLayout.setOnClickListener(null);

        initSearchInput(contentView);
    }

    private void initSearchInput(View contentView) {
        searchInput = (EditText) contentView.findViewById(EditorResources.IdRes2.et_search_text);
        // Only the keyboard's search action is consumed; other IME actions return false and keep
        // their default handling.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean handle = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.getText().toString());
                CommonReportParams.reportMusicSearchButtonClick(getSearchOffset());
                handle = true;
            }
            return handle;
        });


        searchInput.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(hasFocus));

        searchInput.setOnTouchListener((v, event) -> {
            // Restores the focusability that exitSearch removed, so a tap can focus the box again
            // and trigger onSearchFocusChanged. Returning false lets the EditText handle the touch
            // as usual.
            searchInput.setFocusableInTouchMode(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //点击搜索框的时候进行上报
                CommonReportParams.reportMusicSearchInputClick(getSearchOffset());
            }
            return false;
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear control is visible only while the box holds text; for example,
                // setText("") hides it.
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    searchClearLayout.setVisibility(View.GONE);
                } else {
                    searchClearLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onSearchFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            //暂停之前播放的音乐
            AudioPlayer.getInstance().pause();
            // 获得焦点时展示搜索页面
            showSearchFragment();
        } else {
            hideSearchFragment();
        }
        // Runs for both cases, and on focus loss it also exits search.
        updateSearchBarWidth(getContext(), hasFocus);
    }

    /**
     * 更改搜索栏的宽度，出现取消键的时候，减少宽度
     *
     * @param context  上下文对象
     * @param hasFocus 搜索框是否处于选中状态。
     */
    private void updateSearchBarWidth(Context context, boolean hasFocus) {
        // Assumes the search bar sits inside a LinearLayout; other parent layout params would fail
        // this cast.
        LinearLayout.LayoutParams searchBarParams = (LinearLayout.LayoutParams) searchBar.getLayoutParams();
        int deviceWidth = getScreenWidth();
        if (hasFocus) {
            // Focused width leaves room for the cancel button, e.g. a 1080 px screen minus a 160
            // px cancel width minus 40 px padding gives 880 px.
            searchBarParams.width = deviceWidth - EditUtils.getDimensionPixelSize2(context, EditorResources.DimenRes2.edit_bgm_search_bar_cancel) - getToolbarPadding();
            searchBar.setLayoutParams(searchBarParams);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            // Unfocused width is the screen minus padding only, e.g. 1080 - 40 = 1040 px, and
            // search is exited as well.
            searchBarParams.width = deviceWidth - getToolbarPadding();
            searchBar.setLayoutParams(searchBarParams);
            exitSearch();
        }
    }

    /**
     * 处理搜索状态的变更，不带搜索结果
     */
    private void changeSearchStatus(int status) {
        onSearchStatusChanged(status, null);
    }

    /**
     * 处理搜索状态的变更
     */
    private void onSearchStatusChanged(int status, List<Bgm> results) {
        BLog.e(tag, "onSearchStatusChanged: " + status);
        // Stored before the listener is told, so searchStatus already matches when the listener
        // runs.
        searchStatus = status;
        // Only statuses 0 and 1 change the cancel button here; 2 and 3 leave it as it is. Every
        // status, with its results (non-null only for 2 from the search callback), still goes on
        // to the listener.
        switch (status) {
            case 0:
                cancelButton.setVisibility(View.GONE);
                break;
            case 1:
                cancelButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        if (searchStatusListener != null) {
            searchStatusListener.onSearchStatusChanged(status, results);
        }
    }

    /**
     * 退出搜索模式
     */
    private void exitSearch() {
        // Sets 4 directly without notifying the listener, unlike changeSearchStatus; isCollapsible
        // looks for this value.
        searchStatus = 4;
        // 清空搜索框内容，以及不可聚焦
        toggleKeyboard(false);
        searchInput.setText("");
        searchInput.setFocusable(false);
        // Only the container is hidden here; the search fragment itself is removed by
        // hideSearchFragment on focus loss.
        searchContainer.setVisibility(View.GONE);
    }

    private int getScreenWidth() {
        return ScreenUtils2.getScreenWidth(getContext());
    }

    private int getToolbarPadding() {
        return EditUtils.getDimensionPixelSize2(activity, EditorResources.DimenRes2.edit_bgm_toolbar_padding);
    }

    private int getSearchOffset() {
        // The offset sent with the search reports is the activity's caller type.
        return getBgmActivity().getCallerType();
    }

    /**
     * 搜索
     */
    private void search(String keyword) {
        // An empty keyword or an offline network each shows a toast and starts no search; only a
        // non-empty keyword while online hides the keyboard and queries.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showLong(getContext(), EditorResources.Str.edit_bgm_search_network_input_empty);
        } else if (NetworkMonitor.getInstance().isOnlineNetwork()) {
            toggleKeyboard(false);
            searchManager.startSearch(keyword, getSearchCallback());
        } else {
            ToastUtils.showLong(getContext(), EditorResources.Str.edit_bgm_search_network_unavailable);
        }
    }

    private BgmSearchQuery.SearchResultListener getSearchCallback() {
        if (searchListener == null) {
            searchListener = new BgmSearchQuery.SearchResultListener() {
                @Override
                public void onResultsUpdated(ArrayList<Bgm> results, boolean hasMore) {
                    // An empty page with nothing more to load counts as failure (3). Any results,
                    // or an empty page with more still pending, report status 2 with the list.
                    if (EditUtils.isListEmpty(results) && !hasMore) {
                        changeSearchStatus(3);
                    } else {
                        onSearchStatusChanged(2, results);
                    }
                }

                @Override
                public void onLoadMore(int errorToast) {
                    // A load-more error switches to the failure status 3.
                    changeSearchStatus(3);
                }
            };
        }
        return searchListener;
    }

    /**
     * 改变键盘的展示情况
     *
     * @param isShow 键盘是否展示，true-展示/false-隐藏
     */
    private void toggleKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing toggles soft input for the window rather than for searchInput; hiding uses the
        // input's window token.
        if (isShow) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } else {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideSearchFragment() {
        searchContainer.setVisibility(View.VISIBLE);
        BgmSearchFragment fragment = getSearchFragment();
        // Playback in the search list is paused before removal. The cached instance is kept, so
        // the next showSearchFragment adds the same fragment back.
        fragment.pausePlaying();
        getChildFragmentManager().beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
    }

    private void showSearchFragment() {
        searchContainer.setVisibility(View.VISIBLE);
        // replace keeps at most one fragment in the container, tagged with BgmSearchFragment.tag.
        // commitAllowingStateLoss lets the change go through even after state has been saved.
        getChildFragmentManager().beginTransaction()
                .replace(EditorResources.IdRes2.bgm_search_content, getSearchFragment(), BgmSearchFragment.tag)
                .commitAllowingStateLoss();
    }

    private BgmSearchFragment getSearchFragment() {
        // Built once. It receives the shared query object and a suggestion callback, and it
        // becomes the status listener, so statuses reach it only after this first call.
        if (searchFragment == null) {
            searchFragment = new BgmSearchFragment();
            searchFragment.setSearchManager(searchManager);
            searchFragment.setQueryListener(suggestion -> {
                //将选中的搜索关键词，放入到搜索框，同时携带参数进行搜索
                searchInput.setText(suggestion);
                searchInput.setSelection(searchInput.getText().length());
                search(suggestion);
            });
            searchStatusListener = searchFragment;
        }
        return searchFragment;
    }
}
