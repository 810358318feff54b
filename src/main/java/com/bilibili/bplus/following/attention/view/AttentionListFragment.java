/*
 * Shows the followed users in a RecyclerView, fed page by page by AttentionListPresenter through
 * the AttentionListView callbacks. A HeaderAdapter2 wraps the user adapter with a search header on
 * top and a footer view at the bottom. The footer switches between loading, no-data and
 * tap-to-retry states. SectionHeaderDecoration groups rows by AttentionInfo.group, reading the
 * users list through the callback set up in setupList. The loading flag keeps presenter requests
 * from overlapping, and users is kept in saved state so a recreated view can redraw without a
 * request. A tap on a row goes to the PublishActionListener, and a tap on the search box swaps in
 * UserSearchFragment.
 */
package com.bilibili.bplus.following.attention.view;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.AppResources8;
import app.player.AttentionCallbacks;
import app.player.AttentionListAdapter;
import app.player.AttentionListPresenter;
import app.player.HeaderAdapter2;

import com.bilibili.bplus.followingcard.net.entity.AttentionInfo;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.following.publish.behavior.PublishActionListener;
import com.bilibili.bplus.following.publish.view.fragmentV2.TitleProvider;
import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.bilibili.magicasakura.widgets.TintEditText;

import java.util.ArrayList;

/**
 * 关注列表
 */
public class AttentionListFragment extends LoadingRecyclerFragment
        implements View.OnClickListener, AttentionCallbacks.AttentionListView, TitleProvider {

    /**
     * Footer view of the list. It hides the base class field of the same name, which this class
     * reaches as super.loadingView and uses for full-page empty and error tips.
     */
    @Nullable
    protected View loadingView;
    @Nullable
    private HeaderAdapter2 wrapperAdapter;
    @Nullable
    private AttentionListAdapter userAdapter;

    /**
     * True from the moment a request is issued until a presenter callback clears it. While true,
     * loadMore and the scroll listener do not start another request.
     */
    private boolean loading;
    /**
     * Set by onLoadStart. A recreated view then shows the empty tips again instead of reloading.
     */
    private boolean emptyShown;
    /**
     * Stays -1 when no argument was given, and in that case openSearch does nothing.
     */
    private int containerId = -1;

    @Nullable
    private View headerView;
    @Nullable
    private TintEditText searchEdit;
    @Nullable
    private UserSearchFragment searchFragment;
    @Nullable
    private ArrayList<AttentionInfo> users;
    @Nullable
    private AttentionCallbacks.PagingCallback presenter;

    private PublishActionListener<AttentionInfo> callback;

    public void setListener(PublishActionListener listener) {
        this.callback = listener;
    }

    /**
     * The container id travels in the arguments bundle so it is still available after the fragment
     * is recreated.
     */
    public static AttentionListFragment newInstance(int containerId) {
        Bundle args = new Bundle();
        args.putInt("replaceId", containerId);
        AttentionListFragment fragment = new AttentionListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            containerId = getArguments().getInt("replaceId", -1);
        }
        // Both views are inflated against the parent for layout params but not attached; the
        // header adapter adds them as list rows later.
        loadingView = getLayoutInflater().inflate(AppResources8.layout.bili_app_layout_loading_view, (ViewGroup) view, false);
        headerView = getLayoutInflater().inflate(AppResources8.layout.view_attentionlist_header, (ViewGroup) view, false);
        searchEdit = (TintEditText) headerView.findViewById(AppResources8.id.search_edit);
        searchEdit.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        // Non-focusable, so a tap fires onClick and opens search instead of raising the keyboard
        // here.
        searchEdit.setFocusable(false);
        loadingView.setVisibility(View.GONE);
        final View rv = super.loadingView;
        if (rv != null) {
            // Assumes the base tips view sits in a FrameLayout, and moves it 78dp down from the
            // top.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rv.getLayoutParams();
            lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78.0f, getActivity()
                    .getResources().getDisplayMetrics());
            super.loadingView.setVisibility(View.GONE);
        }

        setupList(recyclerView);
        if (savedInstanceState != null) {
            users = savedInstanceState.getParcelableArrayList("user_infos");
        }

        // The presenter outlives view recreation, so it is built only once per fragment instance.
        if (presenter == null) {
            presenter = new AttentionListPresenter(getApplicationContext(), this);
        }

        // There are three start paths: re-show the empty state, load the first page when nothing
        // was restored, or redraw the restored list. In the last case the no-data footer is added
        // when the presenter reports no more pages.
        if (emptyShown) {
            onLoadStart();
        } else if (users == null || users.isEmpty()) {
            showLoading();
            loadMore();
        } else {
            onDataLoaded(users);
            if (!presenter.hasMore()) {
                showNoData();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null list is saved as null, which sends the next onViewCreated down the first-load
        // path.
        outState.putParcelableArrayList("user_infos", users);
    }

    private void setupList(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SectionHeaderDecoration(getContext(), new SectionHeaderDecoration.SectionCallback() {
            @Override
            public long getGroupId(int i) {
                long group = -1;
                if (wrapperAdapter != null) {
                    int p = wrapperAdapter.getItemViewType(i);
                    if (!wrapperAdapter.isHeaderOrFooterType(p) && users != null && i >= wrapperAdapter.getHeaderCount() && users.size() > i - wrapperAdapter.getHeaderCount()) {
                        group = users.get(i - wrapperAdapter.getHeaderCount()).group;
                    }
                }

                return group;
            }

            @Override
            public String getGroupTitle(int i) {
                if (users != null && wrapperAdapter != null && i >= wrapperAdapter.getHeaderCount() && users.size() > i - wrapperAdapter.getHeaderCount()) {
                    int header = users.get(i - wrapperAdapter.getHeaderCount()).group;
                    if (header == 1) {
                        return getString(AppResources8.string.following_recent_contact);
                    } else if (header == 0) {
                        return getString(AppResources8.string.following_new_follow);
                    }
                }

                return "";
            }

            @Override
            public boolean hasHeader(int position) {
                if (wrapperAdapter == null) {
                    return position != 0;
                } else {
                    return position - wrapperAdapter.getHeaderCount() != 0;
                }
            }
        }));

        userAdapter = new AttentionListAdapter();
        wrapperAdapter = new HeaderAdapter2(userAdapter);
        // Row order is the header with the search box, then the users, then the footer view as the
        // last item.
        wrapperAdapter.addHeaderView(headerView);
        wrapperAdapter.addFooterView(loadingView);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        userAdapter.setItemClickListener(v -> {
            // The clicked row's tag is read as its AttentionInfo. Group 1 and other groups report
            // different trace events before the selection is passed on.
            AttentionInfo info = (AttentionInfo) v.getTag();
            if (info.group == 1) {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_at_recentclick").followingCard(null).build());
            } else {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_at_atlistclick").followingCard(null).build());
            }
            if (callback != null) {
                callback.onItemSelected(info);
            }
        });
    }


    @Override
    public void onLoadStart() {
        loading = false;
        emptyShown = true;
        if (wrapperAdapter != null) {
            wrapperAdapter.removeFooterView(loadingView);
        }
        super.loadingView.setVisibility(View.VISIBLE);
        super.loadingView.showEmptyTips();
        super.loadingView.setTipsText(AppResources8.string.attention_persons_empty);
        super.loadingView.setImageResource(AppResources8.drawable.img_tips_error_no_following_person);
    }

    @Override
    public void onDataLoaded(ArrayList<AttentionInfo> byGroupAndPY) {
        if (userAdapter == null) {
            return;
        }
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_at_listshow").followingCard(null).build());
        this.users = byGroupAndPY;
        userAdapter.setAttentionInfos(byGroupAndPY);
        loading = false;
        if (getRecyclerView() != null) {
            getRecyclerView().setVisibility(View.VISIBLE);
            super.hideLoading();
        }
    }

    @Override
    public void onDataAppended(ArrayList<AttentionInfo> byPY) {
        if (users == null || userAdapter == null) {
            return;
        }
        users.addAll(byPY);
        if (wrapperAdapter == null) {
            userAdapter.appendAttentionInfos(0, byPY);
        } else {
            userAdapter.appendAttentionInfos(wrapperAdapter.getHeaderCount(), byPY);
        }
        loading = false;
    }

    private void loadMore() {
        if (!loading && presenter != null) {
            loading = true;
            presenter.onLoadMore();
        }
    }

    /**
     * Requests a fresh load through onRefresh and shows the loading footer. The loading flag is
     * left as it is.
     */
    public void reload() {
        if (presenter != null) {
            showLoading();
            presenter.onRefresh();
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources8.id.loading).setVisibility(View.VISIBLE);
            ((TextView) loadingView.findViewById(AppResources8.id.text1)).setText(AppResources8.string.loading);
        }
    }

    public void showNoData() {
        if (loadingView != null) {
            // The click listener is cleared so that a tap does nothing in this state; only the
            // failed state re-arms it.
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources8.id.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(AppResources8.id.text1)).setText(AppResources8.string.no_data_tips);
        }
    }


    public void showLoadFailed() {
        if (loadingView != null) {
            // Tapping the footer in this state calls reload.
            loadingView.setOnClickListener(v -> reload());
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources8.id.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(AppResources8.id.text1)).setText(AppResources8.string.load_failed_with_click);
        }
    }

    protected boolean canLoadMore() {
        return !loading;
    }

    protected boolean hasMore() {
        return presenter == null ? false : presenter.hasMore();
    }

    @Override
    public void onEmpty() {
        loading = false;
        showLoadFailed();
    }

    @Override
    public void onLoadError() {
        loading = false;
        showNoData();
    }

    @Override
    public boolean isLoading() {
        boolean activityAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? isAdded() && getActivity() != null && !(getActivity().isDestroyed() || getActivity().isFinishing())
                : isAdded() && getActivity() != null && !getActivity().isFinishing();
        return !activityAvailable;
    }


    @Override
    public void onLoadFinish() {
        loading = false;
        super.hideLoading();
        if (wrapperAdapter != null) {
            wrapperAdapter.removeFooterView(loadingView);
        }
        super.showError();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources8.id.search_edit) {
            openSearch();
        }
    }

    private void openSearch() {
        // Without a container id there is nowhere to put the search fragment.
        if (containerId == -1) {
            return;
        }
        // An existing search fragment found by tag is reused. A new one receives the same
        // selection listener, plus a shared-element enter transition on Lollipop and later.
        searchFragment = (UserSearchFragment) getFragmentManager().findFragmentByTag("UserSearchFragment");

        if (searchFragment == null) {
            searchFragment = UserSearchFragment.newInstance();
            searchFragment.setListener(callback);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                searchFragment.setSharedElementEnterTransition(new SharedElementTransition());
            }
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The search box is shared with the search fragment only when it has a transition name,
        // because addSharedElement needs one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(ViewCompat.getTransitionName(searchEdit))) {
            transaction.addSharedElement(searchEdit, ViewCompat.getTransitionName(searchEdit));
        }
        // Adding to the back stack lets back return from search to this list.
        transaction.addToBackStack("AttentionListFragment")
                .replace(containerId, searchFragment, "UserSearchFragment")
                .commit();
    }

    /**
     * Requests more rows when the last adapter item, which is the footer, is on screen. For
     * example, 20 users plus one header and one footer give 22 items, so position 21 triggers the
     * request. Only when more pages exist and nothing is loading is the last attached child
     * checked; otherwise child 0 is.
     */
    class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int lastVisibleItemPosition = 0;
            int childCount = recyclerView.getChildCount();
            if (childCount <= 0) {
                return;
            }
            if (hasMore() && canLoadMore()) {
                lastVisibleItemPosition = childCount - 1;
            }
            View lastVisibleView = recyclerView.getChildAt(lastVisibleItemPosition);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            int position = recyclerView.getChildAdapterPosition(lastVisibleView);
            // The request goes through presenter.onRefresh with loading set first, so further
            // scroll events skip until a callback clears it.
            if (presenter != null && position == adapter.getItemCount() - 1
                    && presenter.hasMore() && !loading) {
                showLoading();
                loading = true;
                presenter.onRefresh();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any scroll that is not idle reports onCancel to the listener.
            if (newState != RecyclerView.SCROLL_STATE_IDLE && callback != null) {
                callback.onCancel();
            }
        }
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public String getTitle() {
        return getString(AppResources8.string.following_users);
    }

}
