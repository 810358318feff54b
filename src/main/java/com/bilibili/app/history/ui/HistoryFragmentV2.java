/*
 * Shows the signed-in user's watch history as a tabbed, paged list with pull-to-refresh, a
 * multi-select delete mode and follow buttons on entries. The fragment acts as the view for a
 * HistoryPresenter: it forwards refresh, load-more, tab and delete requests, and the presenter
 * calls back through the HistoryContract.View2 methods to show lists, tabs, empty hints and footer
 * states. One HistoryList reference is shared by the adapter, the editor bar, the scroll listener
 * and the menu logic, and showList replaces it. Follow changes come back through relationCallback,
 * and account sign-in or sign-out triggers a full reload that also rebuilds the tabs.
 */
package com.bilibili.app.history.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ActionSheetBuilder;
import app.player.ActionSheetItem;
import app.player.CallbackRegistry;
import app.player.ColorSwitchable;
import app.player.Condition2;
import app.player.FollowHelper;
import app.player.ForegroundMonitor2;
import app.player.HeaderAdapter2;
import app.player.HistoryAdapter;
import app.player.HistoryContract;
import app.player.HistoryPresenter;
import app.player.HistoryReporter;
import app.player.HistoryViewHolder;
import app.player.PageTrackUtils;
import common.R;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.ToastUtils;
import app.player.ToolbarThemeHelper;
import app.player.TrackablePage;

import com.bilibili.app.history.model.HistoryData;
import com.bilibili.app.history.model.HistoryItem;
import com.bilibili.app.history.model.HistoryList;
import com.bilibili.app.history.ui.widget.HistoryEditorView;
import com.bilibili.app.history.ui.widget.HistoryLoginView;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.image.ImageScrollListener;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.relation.RelationController;
import com.bilibili.relation.RelationState;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.LoadingImageViewWButton;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class HistoryFragmentV2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        Toolbar.OnMenuItemClickListener, View.OnClickListener, HistoryContract.View2, CallbackRegistry.Listener,
        Condition2, TrackablePage, AccountListener {

    /**
     * Created in onCreate before any view exists; every user action and account change is
     * forwarded here.
     */
    private HistoryContract.Presenter presenter;

    protected LoadingImageView loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    protected Toolbar toolbar;
    private Menu menu;

    /**
     * Starts as an empty list in onCreate and is replaced in showList; edit-mode checks, load-more
     * and delete all read whichever list is current.
     */
    @NonNull
    private HistoryList historyList;
    private HistoryAdapter listAdapter;
    /**
     * Wraps listAdapter so the loading footer and the optional login header can sit around the
     * history rows; RecyclerView positions include those extra views.
     */
    private HeaderAdapter2 wrapperAdapter;

    private HistoryEditorView editorView;
    private HistoryLoginView loginView;
    /**
     * Tracks whether loginView is currently a header, so setCachedVisible never adds or removes it
     * twice.
     */
    private boolean loginViewAdded;

    private LinearLayout tabLayout;
    /**
     * Index of the selected tab; it starts at 0 to match the first tab, which showTabs marks
     * selected.
     */
    private int selectedTab;

    private boolean editMode;
    /**
     * Set only in onRefresh; hideLoading measures from it to keep the pull-to-refresh spinner
     * visible for at least 500 ms.
     */
    private long refreshStartTime;
    /**
     * While true, onMenuItemClick refuses edit and cancel and shows a toast instead.
     */
    private boolean refreshing;

    private View loadingFooter;     // footer view for loading more data
    private RelationController followManager;

    /**
     * Receives follow and unfollow results for the authors shown in the list and refreshes only
     * the rows whose follow state changed.
     */
    private FollowHelper.AbstractRelationListener relationCallback = new FollowHelper.AbstractRelationListener() {

        @Override
        @Nullable
        protected Context getHostContext() {
            return HistoryFragmentV2.this.getContext();
        }

        @Override
        public void onSuccess(@NotNull Map<Long, RelationState> states) {
            super.onSuccess(states);
            if(listAdapter == null) return;

            // The diff keeps the list size and identifies items by position, so only change
            // notifications can come out of it. areContentsTheSame updates each mismatched item as
            // a side effect: a followed author gets displayAttention 0 and an unfollowed one gets
            // 1, and the button is forced visible. That position is then dispatched to listAdapter
            // as changed.
            DiffUtil.calculateDiff(new DiffUtil.Callback() {

                @Override
                public int getOldListSize() {
                    return listAdapter == null ? 0 : listAdapter.getItemCount();
                }

                @Override
                public int getNewListSize() {
                    return getOldListSize();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    return oldItemPosition == newItemPosition;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    boolean isSame = true;
                    if(listAdapter != null) {
                        Object object = listAdapter.getSection(newItemPosition).getItem(newItemPosition);
                        if (object instanceof HistoryItem) {
                            HistoryItem item = (HistoryItem) object;
                            RelationState state = states.get(item.mid);
                            if (state != null) {
                                // An entry only counts as changed when its stored follow flag
                                // differs from the reported state; entries missing from the map
                                // are left as they are.
                                if (item.isFollowed() != state.getCurrentState()) {
                                    isSame = false;
                                    item.displayAttention = state.getCurrentState() ? 0 : 1;
                                    item.isShowFollowedButton = true;
                                }
                            }
                        }
                    }
                    return isSame;
                }
            }).dispatchUpdatesTo(listAdapter);
    }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter, list, adapter and follow controller are created here rather than in
        // onCreateView, so they outlive view recreation; the item listener must be set before rows
        // are bound.
        presenter = new HistoryPresenter(this);
        historyList = new HistoryList();
        listAdapter = new HistoryAdapter();
        listAdapter.setActionListener(itemListener);
        followManager = new RelationController(230, this, relationCallback);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_fragment_main_history, container, false);
        // The login header and the loading footer are built up front so that setupRecyclerView,
        // which runs in onViewCreated, can attach the footer immediately.
        loginView = new HistoryLoginView(getContext());
        loginView.setOnLoginClickedLister(loginClickListener);
        loadingFooter = inflater.inflate(R.layout.bili_app_layout_loading_view, container, false);
        editorView = (HistoryEditorView) view.findViewById(R.id.bottom_delete_history);
        editorView.setOnEditorClickListener(editorListener);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        loadingView = (LoadingImageView) view.findViewById(R.id.loading);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color_secondary);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        toolbar = (Toolbar) view.findViewById(R.id.nav_top_bar);
        tabLayout = (LinearLayout) view.findViewById(R.id.tab_layout);
        // setupRecyclerView needs loadingFooter and listAdapter, which onCreateView and onCreate
        // have already set.
        setupRecyclerView(recyclerView);
        // Subscribes to registry callbacks, which arrive in onEvent; it is unregistered in
        // onDestroyView.
        CallbackRegistry.getInstance().register(this);
        // Unsubscribed in onDestroyView; account changes arrive in onChange.
        BiliAccount.getInstance(getContext()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host that implements ColorSwitchable gets a drawer icon; any other host gets a back
        // arrow and a tinted status bar.
        toolbar.setTitle(R.string.nav_histories);
        final FragmentActivity activity = getActivity();
        if (activity instanceof ColorSwitchable) {
            toolbar.setNavigationIcon(R.drawable.ic_navigation_drawer);
        } else {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            if (activity != null) {
                StatusBarUtils.applyStatusBarTint(activity, ThemeUtils.getColorById(activity, R.color.theme_color_primary_tr_background));
            }
        }

        // The click handler checks the activity again at click time, so the drawer-or-back choice
        // follows the current host.
        toolbar.setNavigationOnClickListener(view -> {
            Activity one = getActivity();
            if (one instanceof ColorSwitchable) {
                ((ColorSwitchable) one).openDrawer();
            } else {
                one.onBackPressed();
            }
        });
        // inflateMenu stores the menu that updateMenuVisibility later depends on; the first
        // non-forced refresh is only requested after that.
        if (getActivity() != null) {
            inflateMenu(toolbar.getMenu(), getActivity().getMenuInflater());
        }
        toolbar.setOnMenuItemClickListener(this);
        presenter.refresh(false);
    }

    /**
     * Must run before any call to updateMenuVisibility, because that method reads the menu field
     * without a null check.
     */
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.history_fragment, menu);
        updateMenuVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reports the new visibility to the foreground monitor, passed as the opposite of hidden.
        ForegroundMonitor2.getInstance().onVisibilityChanged(this, !hidden);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        // During a refresh every menu item is consumed with a toast, so edit mode cannot start
        // while the list is being replaced.
        if (refreshing) {
            ToastUtils.showShort(getActivity(), R.string.history_tip_when_refreshing);
        } else {
            final int itemId = item.getItemId();
            if (itemId == R.id.edit) {
                // Edit is ignored on an empty list, because there is nothing to select.
                if (historyList.getSize() > 0) {
                    setEditMode(true);
                    HistoryReporter.reportClick("click", "myth_history_edit_click");
                }
            } else if (itemId == R.id.cancel) {
                setEditMode(false);
            } else {
                // Any other item falls through to the standard options handling.
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pull spinner when paused so it is not left animating; the refreshing flag is
        // left unchanged here.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes both subscriptions made in onViewCreated, so a destroyed view receives no account
        // or registry callbacks.
        BiliAccount.getInstance(getContext()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
        super.onDestroyView();
        CallbackRegistry.getInstance().unregister(this);
    }

    @Override
    public void onChange(Topic topic) {
        // On sign-in or sign-out the list is reloaded, and the tab strip is emptied so the next
        // showTabs builds it again; selectedTab returns to 0 to match the rebuilt first tab.
        presenter.reload();
        if (tabLayout != null) {
            tabLayout.removeAllViews();
            selectedTab = 0;
        }
    }

    private void setEditMode(boolean editMode) {
        // Does nothing while the activity is gone or finishing, so lifecycle teardown cannot touch
        // views.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        this.editMode = editMode;
        // Leaving edit mode clears every selection, so a later edit session starts with nothing
        // checked.
        if (!editMode)
            historyList.setSelectionForAll(false);

        // Menu, adapter and editor bar are updated together so the checkboxes, the cancel item and
        // the delete bar always agree.
        updateMenuVisibility();
        listAdapter.setEditMode(editMode);
        updateEditorVisibility();
    }

    private void updateMenuVisibility() {
        // The edit item shows only outside edit mode and only on a non-empty list; cancel shows
        // only inside edit mode. Icons are tinted again after each change.
        menu.setGroupVisible(R.id.group_edit, !editMode && !historyList.isEmpty());
        menu.setGroupVisible(R.id.group_cancel, editMode);
        ToolbarThemeHelper.tintToolbarMenuIcons(getActivity(), toolbar);
    }

    @Override
    public boolean isSatisfied() {
        // Returns true only when it had to leave edit mode; outside edit mode it changes nothing
        // and returns false.
        if (editMode) {
            setEditMode(false);
            return true;
        } else {
            return false;
        }
    }

    private void updateEditorVisibility() {
        // An empty branch: while the activity is gone or finishing the editor is left untouched.
        if (getActivity() == null || getActivity().isFinishing()) {

        } else if (editMode) {
            editorView.setVisibility(View.VISIBLE);
            // Refreshes the editor's counters and buttons from the current selection each time it
            // appears.
            editorView.updateState();
        } else {
            editorView.setVisibility(View.GONE);
        }
    }

    private void showDeleteConfirmDialog(@NonNull Activity activity) {
        new android.support.v7.app.AlertDialog.Builder(activity).
                setMessage(getResources().getString(R.string.dialog_message_confirm_delete_history)).
                setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {
                            // On confirmation the full-screen loading view is shown and refreshing
                            // is set, which blocks menu actions until stopRefreshing; the whole
                            // current list is then handed to the presenter.
                            hideRefreshing();
                            presenter.deleteItems(historyList);
                            dialog.dismiss();
                        }).
                setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> dialog.dismiss()).
                show();
    }


    private void setupRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The footer stays invisible until the presenter reports a load-more state.
        loadingFooter.setVisibility(View.INVISIBLE);
        this.wrapperAdapter = new HeaderAdapter2(listAdapter);
        this.wrapperAdapter.addFooterView(loadingFooter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // Lets the layout manager recycle row views when the RecyclerView is detached.
        layoutManager.setRecycleChildrenOnDetach(true);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(wrapperAdapter);
        this.recyclerView.addOnScrollListener(new ImageScrollListener());
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int childCount = recyclerView.getChildCount();
                // Paging is driven from scrolling, and only while the list's source is 0.
                // Positions count the header and footer too: with 50 adapter items, a last visible
                // child at position 40 reaches 50 - 10 = 40 and requests more. Repeated scroll
                // events can call loadMore again.
                if (childCount > 0 && historyList.source == 0) {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1)) >= adapter.getItemCount() - 10) {
                        presenter.loadMore();
                    }
                }
            }
        });
        int spacing = recyclerView.getResources().getDimensionPixelSize(R.dimen.item_spacing);
        DividerItemDecoration divider = new DividerItemDecoration(R.color.history_divider, 1,
                spacing, 0) {

            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder vh) {
                // Subtracts the header count so listAdapter sees its own positions; with the login
                // header shown, adapter position 3 is list position 2.
                int position = vh.getAdapterPosition() - wrapperAdapter.getHeaderCount();
                final boolean shouldDraw = listAdapter.hasDivider(position);
                return shouldDraw;
            }

            @Override
            public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
                // The left, right and top offsets are replaced by the item spacing, while the
                // bottom offset keeps the value set by the base decoration.
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = spacing;
                outRect.left = spacing;
                outRect.top = spacing;
            }
        };
        this.recyclerView.addItemDecoration(divider);
    }

    @Override
    public void showMessage(String text) {
        // A null message becomes an empty string before it is passed to the toast.
        text = text == null ? "" : text;
        ToastUtils.showShort(getActivity(), text);
    }

    @Override
    public void setListVisible(boolean visible) {
        // Hides or shows only the tab strip; the list itself is not affected.
        if (tabLayout != null) {
            if (visible) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showTabs(@NonNull List<HistoryData.Tab> tabs) throws IllegalArgumentException {
        // Tabs are built only while the layout is empty; later calls are ignored until
        // onChange clears it. Each tab keeps its index and business in tags that onClick
        // reads. The first tab starts selected to match selectedTab 0.
        if (tabLayout.getChildCount() == 0) {
            // Paddings are read once and shared by every tab view.
            int paddingVertical = getResources().getDimensionPixelOffset(R.dimen.item_spacing_4);
            int paddingHorizontal = getResources().getDimensionPixelOffset(R.dimen.item_spacing_10);

            for (int i = 0, count = tabs.size(); i < count; i++) {
                HistoryData.Tab tab = tabs.get(i);

                TintTextView tv = new TintTextView(getContext());
                tv.setText(tab.businessName);
                // The index and business key stored in these tags are what onClick reads back.
                tv.setTag(R.id.tag_tab_position, i);
                tv.setTag(R.id.tag_tab_business, tab.business);
                tv.setTextColorById(R.color.selector_button_history_tab_text);
                tv.setBackgroundResource(R.drawable.selector_button_history_tab_solid_gray_corner_4);
                // The 14sp size is given directly rather than taken from a dimension resource.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setPadding(paddingHorizontal, paddingVertical,
                        paddingHorizontal, paddingVertical);

                tv.setOnClickListener(this);

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(layoutParams);
                tv.setSelected(i == 0);
                tabLayout.addView(tv);
            }
        }
    }

    private void updateLoadingState(boolean isEmpty) {
        if (isEmpty) {
            // For an empty result, an empty list goes through showList, which itself hides
            // loadingView, so callers must show their hint afterwards.
            showList(new HistoryList());
        } else {
            // For a non-empty result, edit mode is closed and the full-screen loading view is
            // hidden along with its button.
            setEditMode(false);
            loadingView.setVisibility(View.GONE);
            if (loadingView instanceof LoadingImageViewWButton) {
                ((LoadingImageViewWButton) loadingView).setButtonVisible(false);
            }
        }
    }

    @Override
    public void setEmptyVisible(boolean loggedIn) {
        // The list is cleared first, because that hides loadingView; the hint below then makes it
        // visible again with the right image and text.
        updateLoadingState(true);
        if (loggedIn) {
            showLoginEmptyHint();
        } else {
            showLoginRequiredHint();
        }
    }

    private void showLoginEmptyHint() {
        if (loadingView != null) {
            // Only made visible when it is not already shown, and the button is hidden because a
            // signed-in user has nothing to act on.
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.setImageResource(R.drawable.img_holder_empty_style2);
            loadingView.setTipsText(R.string.history_empty_hint_login);
            if (loadingView instanceof LoadingImageViewWButton) {
                ((LoadingImageViewWButton) loadingView).setButtonVisible(false);
            }
        }
    }

    private void showLoginRequiredHint() {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.setImageResource(R.drawable.img_tips_error_not_loin);
            loadingView.setTipsText(R.string.history_empty_hint_logout);

            // Only the button variant of the loading view gets a login button; a plain
            // LoadingImageView shows just the image and tip.
            if (loadingView instanceof LoadingImageViewWButton) {
                LoadingImageViewWButton view = (LoadingImageViewWButton) loadingView;
                view.setButtonText(R.string.login_now);
                view.setButtonBackground(R.drawable.selector_button_solid_pink);
                view.setButtonVisible(true);
                view.setButtonClickListener(v -> {
                    HistoryReporter.reportClick("click", "myth_history_login_click");
                    if (getContext() != null) {
                        // Opens the login URI through the uri-resolver route with bili_only set to
                        // 1.
                        HistoryJumpHelper.openUri(getContext(), Uri.parse("bilibili://login"));
                    }
                });
            }
        }
    }

    @Override
    public void showList(@NonNull HistoryList historyList) {
        // Closes edit mode and hides the loading view before the list is swapped, so no old
        // selections carry over.
        updateLoadingState(false);

        // The new list replaces the shared reference, and the adapter and the editor bar are both
        // pointed at it.
        this.historyList = historyList;
        listAdapter.setData(historyList);
        if (listAdapter.getItemCount() > 0) {
            // A new list always starts at the top, but only when there is at least one row to
            // scroll to.
            recyclerView.scrollToPosition(0);
        }

        editorView.setHistoryList(historyList);

        // Removes the login header and resets the footer; the next load-more state will show it
        // again.
        setCachedVisible(false);
        loadingFooter.setVisibility(View.INVISIBLE);
        updateMenuVisibility();

    }

    @Override
    public void showLoading() {
        // Rebinds the same list. If the editor is in select-all state, every entry is marked
        // selected again so the bar and the checkboxes stay in step.
        listAdapter.setData(historyList);
        if (editorView.isAllSelected()) {
            historyList.setSelectionForAll(true);
            editorView.updateState();
        }
    }

    @Override
    public void setCachedVisible(boolean visible) {
        // Needs both the header view and the wrapper adapter; before setupRecyclerView has run it
        // does nothing.
        if (loginView != null && this.wrapperAdapter != null) {
            if (visible) {
                if (!loginViewAdded) {
                    this.wrapperAdapter.addHeaderView(loginView);
                    loginViewAdded = true;
                }
            } else {
                if (loginViewAdded) {
                    this.wrapperAdapter.removeHeaderView(loginView);
                    loginViewAdded = false;
                }
            }
        }
    }

    @Override
    public void showLoadMore() {
        if (loadingFooter != null) {
            loadingFooter.setOnClickListener((view) -> presenter.loadMore());
            loadingFooter.setVisibility(View.VISIBLE);
            loadingFooter.findViewById(R.id.loading)
                    .setVisibility(View.VISIBLE);
            ((TextView) loadingFooter.findViewById(R.id.text1)).setText(R.string.br_loading);
        }
    }

    @Override
    public void hideLoadMore() {
        if (loadingFooter != null) {
            loadingFooter.setOnClickListener(null);
            loadingFooter.setVisibility(View.VISIBLE);
            loadingFooter.findViewById(R.id.loading)
                    .setVisibility(View.GONE);
            ((TextView) loadingFooter.findViewById(R.id.text1)).setText(R.string.br_no_data_tips);
        }
    }

    @Override
    public void showLoadError() {
        if (loadingFooter != null) {
            loadingFooter.setOnClickListener((view) -> presenter.loadMore());
            loadingFooter.setVisibility(View.VISIBLE);
            loadingFooter.findViewById(R.id.loading)
                    .setVisibility(View.GONE);
            ((TextView) loadingFooter.findViewById(R.id.text1)).setText(R.string.br_load_failed_with_click);
        }
    }

    @Override
    public void onRefresh() {
        // The start time is recorded before the forced refresh, so hideLoading can hold the
        // spinner for at least 500 ms from this point.
        refreshStartTime = SystemClock.elapsedRealtime();
        setRefreshing(true);
        presenter.refresh(true);
    }

    @Override
    public final void hideLoading() {
        // For example, a refresh that ends 200 ms after it began posts the stop with a 300 ms
        // delay. Any difference outside 0–499, such as one measured from an unset start time or
        // wrapped by the int cast, stops the spinner on the next post.
        int diff = (int) (SystemClock.elapsedRealtime() - refreshStartTime);
        if (diff >= 0 && diff < 500) {
            // make the time of refresh progress at least 500 ms.
            swipeRefreshLayout.postDelayed(stopRefreshTask, 500 - diff);
        } else {
            swipeRefreshLayout.post(stopRefreshTask);
        }
    }

    @Override
    public void hideRefreshing() {
        // Shows the full-screen loading view and sets refreshing, which blocks menu actions;
        // stopRefreshing below reverses both.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
            setRefreshing(true);
        }
    }

    @Override
    public void stopRefreshing() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the tab views built in showTabs use this listener, so both tags are set. Tapping
        // the selected tab again is ignored.
        int position = (int) view.getTag(R.id.tag_tab_position);
        if (selectedTab != position) {
            selectedTab = position;

            String business = (String) view.getTag(R.id.tag_tab_business);

            // Every tab is cleared before the tapped one is selected, so exactly one tab shows as
            // selected.
            clearTabSelection();
            view.setSelected(true);
            presenter.setTab(business);

            HistoryReporter.reportTabClick(position);
        }
    }

    private void clearTabSelection() {
        for (int i = 0, count = tabLayout.getChildCount(); i < count; i++) {
            View v = tabLayout.getChildAt(i);
            v.setSelected(false);
        }
    }


    /**
     * Row callbacks bound to each HistoryViewHolder through listAdapter.
     */
    HistoryViewHolder.ActionListener itemListener = new HistoryViewHolder.ActionListener() {

        @Override
        public void onSelectionChanged(@NonNull HistoryItem item) {
            HistoryReporter.reportEditTypeClick(item);
            // Each checkbox change recomputes the editor bar's state.
            editorView.updateState();
        }

        @Override
        public void onItemClick(@NonNull HistoryItem item) {
            // The tapped entry's index in the current list is reported before navigation, and
            // navigation only happens while a context is available.
            HistoryReporter.reportContentClick(item, indexOf(item));
            if (getContext() != null) {
                HistoryJumpHelper.jump(getContext(), item);
            }
        }

        @Override
        public void onItemLongClick(@NonNull HistoryItem item) {
            // A long press enters edit mode but does not select the pressed item here.
            if (!editMode) {
                setEditMode(true);
            }
        }

        @Override
        public void onFollowClick(@NonNull HistoryItem item) {
            final Context context = getContext();
            if(context != null) {
                // Unfollowing needs a confirmation sheet, and only the item keyed "confirm" acts;
                // following happens at once. In both cases relationCallback updates the row.
                if(item.isFollowed()) {
                    ActionSheetItem cancelFollow = new ActionSheetItem(context,"confirm", R.string.attention_group_cancel_attention);
                    new ActionSheetBuilder(context).setTitle(R.string.attention_double_check_title).addItem(cancelFollow).setOnItemClickListener(selectedItem -> {
                        if("confirm".equals(selectedItem.getKey())) {
                            followManager.unfollow(context, item.mid);
                            HistoryReporter.reportFollowClick(presenter.getCurrentTab(), "unfollow");
                        }
                    }).show();
                } else {
                    followManager.follow(context, item.mid);
                    HistoryReporter.reportFollowClick(presenter.getCurrentTab(), "follow");
                }
            }
        }

        private int indexOf(@NonNull HistoryItem item) {
            return historyList.getIndex(item);
        }

    };

    HistoryEditorView.OnEditorClickListener editorListener = new HistoryEditorView.OnEditorClickListener() {

        @Override
        public void onSelectAllChanged(boolean isAll) {
            // Select-all is handled by the editor itself; the adapter only redraws its checkboxes.
            listAdapter.refresh2();
        }

        @Override
        public void onDeleteClick() {
            if (getActivity() != null) {
                showDeleteConfirmDialog(getActivity());
            }
        }

    };

    /**
     * The same login route and report as the empty-state button, used by the header view shown
     * through setCachedVisible.
     */
    HistoryLoginView.OnLoginClickListener loginClickListener = () -> {
        HistoryReporter.reportClick("click", "myth_history_login_click");

        if (getContext() != null) {
            HistoryJumpHelper.openUri(getContext(), Uri.parse("bilibili://login"));
        }
    };

    Runnable startRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (HistoryFragmentV2.this.swipeRefreshLayout != null) {
                // Starts the spinner and resets the timer that hideLoading measures against.
                HistoryFragmentV2.this.swipeRefreshLayout.setRefreshing(true);
            }
            HistoryFragmentV2.this.refreshStartTime = SystemClock.elapsedRealtime();
        }
    };

    Runnable stopRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (HistoryFragmentV2.this.swipeRefreshLayout != null) {
                // Clears both the spinner and the refreshing flag; the flag stays set while
                // swipeRefreshLayout is null.
                HistoryFragmentV2.this.swipeRefreshLayout.setRefreshing(false);
                HistoryFragmentV2.this.setRefreshing(false);
            }
        }
    };

    private void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public String getPageName() {
        return "main.my-history.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }

    @Override
    public void onEvent() {
        if (getActivity() != null && toolbar != null) {
            // On a registry event the menu icons are tinted again, but only while the activity and
            // toolbar both exist.
            ToolbarThemeHelper.tintToolbarMenuIcons(getActivity(), toolbar);
        }
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }

}
