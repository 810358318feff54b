/*
 * Shows the user's followed accounts as a paged list to pick from, with a search box header and a
 * status footer row. A presenter loads pages and reports back through onDataLoaded, onDataAppended
 * and the empty, error and finish callbacks. The isLoading field marks a request in flight and is
 * cleared by those callbacks. Rows are grouped into titled sections by each item's group value,
 * and a tap sends a trace event and passes the item to itemSelectListener. Tapping the search box
 * swaps in UserSearchFragment in the container id given to newInstance, and the loaded list
 * survives recreation through saved state.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2;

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

import com.bilibili.bplus.following.attention.view.SectionHeaderDecoration;
import com.bilibili.bplus.following.attention.view.SharedElementTransition;
import com.bilibili.bplus.following.attention.view.UserSearchFragment;
import com.bilibili.bplus.following.publish.behavior.PublishActionListener;
import com.bilibili.bplus.followingcard.net.entity.AttentionInfo;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.bilibili.magicasakura.widgets.TintEditText;

import java.util.ArrayList;

public class AttentionListFragment extends LoadingRecyclerFragment implements View.OnClickListener, AttentionCallbacks.AttentionListView, TitleProvider {

    /**
     * Set when a scroll or loadMore request is sent and cleared by the presenter callbacks;
     * scroll-triggered loads and loadMore check it before asking again.
     */
    private boolean isLoading;
    /**
     * Set only by onLoadStart; once true, onViewCreated shows the empty state again instead of
     * loading.
     */
    private boolean emptyShown;
    @Nullable
    protected View loadingView;
    @Nullable
    private View headerView;
    @Nullable
    private AttentionListAdapter attentionAdapter;
    /**
     * Loaded users; a row's adapter position minus the header count indexes into this list.
     */
    @Nullable
    private ArrayList<AttentionInfo> userInfos;
    @Nullable
    private AttentionCallbacks.PagingCallback presenter;
    @Nullable
    private HeaderAdapter2 headerAdapter;
    private PublishActionListener<AttentionInfo> itemSelectListener;
    @Nullable
    private TintEditText searchEdit;
    @Nullable
    private UserSearchFragment userSearchFragment;
    /**
     * Stays -1 when no container was given, and tapping search then does nothing.
     */
    private int replaceContainerId =-1;

    public void setItemSelectListener(PublishActionListener<AttentionInfo> listener) {
        this.itemSelectListener = listener;
    }

    public static AttentionListFragment newInstance(int replaceContainerID) {
        Bundle args = new Bundle();
        args.putInt("replaceId", replaceContainerID);
        AttentionListFragment attentionListFragment = new AttentionListFragment();
        attentionListFragment.setArguments(args);
        return attentionListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            replaceContainerId = getArguments().getInt("replaceId", -1);
        }
        // Header and footer are inflated against the root for layout params but not attached;
        // setupRecyclerView adds them to HeaderAdapter2.
        loadingView = getLayoutInflater().inflate(AppResources8.LayoutRes2.bili_app_layout_loading_view, ((ViewGroup) view), false);
        headerView = getLayoutInflater().inflate(AppResources8.LayoutRes2.view_attentionlist_headerv2, ((ViewGroup) view), false);
        searchEdit = (TintEditText) headerView.findViewById(AppResources8.ViewIds.search_edit);
        searchEdit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        // The search box is not focusable, so it takes no typing here and a tap goes to onClick,
        // which opens the search screen.
        searchEdit.setFocusable(false);
        loadingView.setVisibility(View.GONE);
        // The base loading view is placed 78 dp from the top, converted with the display density,
        // e.g. 234 px at density 3.
        if (super.loadingView != null) {
            ((FrameLayout.LayoutParams) super.loadingView.getLayoutParams()).topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 78, getActivity().getResources().getDisplayMetrics());
            super.loadingView.setVisibility(View.GONE);
        }
        setupRecyclerView(recyclerView);
        if (savedInstanceState != null) {
            // After recreation, the saved list replaces any list currently held.
            userInfos = savedInstanceState.getParcelableArrayList("user_infos");
        }
        // A presenter is created only once per fragment instance.
        if (presenter == null) {
            presenter = new AttentionListPresenter(getApplicationContext(), this);
        }

        // There are three start cases. A previously shown empty state is shown again. A held or
        // restored list is redisplayed, with the no-data footer if no pages remain. Otherwise the
        // loading view is shown and the first page is requested.
        if (emptyShown) {
            onLoadStart();
        } else if (userInfos != null && !userInfos.isEmpty()) {
            onDataLoaded(userInfos);
            if (!presenter.hasMore()) {
                showNoDataState();
            }
        } else {
            showLoading();
            loadMore();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when nothing was loaded, which leads to a fresh load on restore.
        outState.putParcelableArrayList("user_infos", userInfos);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);

        // Section callbacks receive adapter positions, which include the header, so each subtracts
        // getHeaderCount to reach userInfos, e.g. with one header, position 3 maps to
        // userInfos[2].
        SectionHeaderDecoration itemDecoration = new SectionHeaderDecoration(getContext(), new SectionHeaderDecoration.SectionCallback() {
            @Override
            public boolean hasHeader(int position) {
                if (headerAdapter == null) {
                    return position != 0;
                }
                // False only for the first data row, e.g. position 1 with one header, and true for
                // every other position.
                return position - headerAdapter.getHeaderCount() != 0;
            }

            @Override
            public long getGroupId(int position) {
                if (headerAdapter != null) {
                    int groupId = headerAdapter.getItemViewType(position);
                    // Header and footer rows, positions outside the list, and the case without a
                    // header adapter all get group -1.
                    if (!headerAdapter.isHeaderOrFooterType(groupId)) {
                        if (userInfos != null && position >= headerAdapter.getHeaderCount() && userInfos.size() > position - headerAdapter.getHeaderCount()) {
                            AttentionInfo attentionInfo = userInfos.get(position - headerAdapter.getHeaderCount());
                            return attentionInfo.group;
                        }
                    }
                }
                return -1;
            }

            @Override
            public String getGroupTitle(int position) {
                if (userInfos != null && headerAdapter != null && position >= headerAdapter.getHeaderCount() && userInfos.size() > position - headerAdapter.getHeaderCount()) {
                    AttentionInfo attentionInfo = userInfos.get(position - headerAdapter.getHeaderCount());
                    // Group 1 is titled recent contacts and group 0 new follows; any other group
                    // gets an empty title.
                    if (attentionInfo.group == 1) {
                        return getString(AppResources8.StringRes2.following_recent_contact);
                    }
                    if (attentionInfo.group== 0) {
                        return getString(AppResources8.StringRes2.following_new_follow);
                    }
                }
                return "";
            }
        });
        recyclerView.addItemDecoration(itemDecoration);

        attentionAdapter = new AttentionListAdapter();
        // Wrapping puts the search header above the rows and the status footer below them.
        headerAdapter = new HeaderAdapter2(attentionAdapter);
        headerAdapter.addHeaderView(headerView);
        headerAdapter.addFooterView(loadingView);
        recyclerView.setAdapter(headerAdapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        attentionAdapter.setItemClickListener(view -> {
            // The row's tag must hold its AttentionInfo; the trace event id depends on whether it
            // is in the recent-contact group.
            AttentionInfo attentionInfo = (AttentionInfo) view.getTag();
            if (attentionInfo.group == 1) {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                        .eventId("dt_at_recentclick").followingCard(null).build());
            } else {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                        .eventId("dt_at_atlistclick").followingCard(null).build());
            }
            if (itemSelectListener != null) {
                itemSelectListener.onItemSelected(attentionInfo);
            }
        });
    }

    /**
     * Asks for more rows once the last laid-out child is the adapter's final item, which is the
     * footer row.
     */
    class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int childCount = recyclerView.getChildCount();
            if (childCount > 0) {
                if (hasMoreData() && canLoadMore()) {
                    View child = recyclerView.getChildAt(childCount - 1);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (recyclerView.getChildAdapterPosition(child) == adapter.getItemCount() - 1) {
                        // The footer switches to loading and the flag is set before onRefresh is
                        // called, so further scroll events do nothing until a callback clears it.
                        if (presenter != null && presenter.hasMore() && !isLoading) {
                            showLoadingState();
                            isLoading = true;
                            presenter.onRefresh();
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any drag or fling, meaning any non-idle state, calls onCancel on the select
            // listener.
            if (newState != RecyclerView.SCROLL_STATE_IDLE && itemSelectListener != null) {
                itemSelectListener.onCancel();
            }
        }
    }

    @Override
    public void onDataLoaded(ArrayList<AttentionInfo> items) {
        // Ignored until setupRecyclerView has made the adapter. The given list becomes the held
        // list itself, a list-show trace event is sent on every load, and the page loading view is
        // hidden.
        if (attentionAdapter != null) {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                    .eventId("dt_at_listshow").followingCard(null).build());
            userInfos = items;
            attentionAdapter.setAttentionInfos(items);
            isLoading = false;
            if (getRecyclerView() != null) {
                getRecyclerView().setVisibility(View.VISIBLE);
                super.hideLoading();
            }
        }
    }

    @Override
    public void onDataAppended(ArrayList<AttentionInfo> items) {
        // Appends only after a first page has been set. The header count, or 0 without a header
        // adapter, is passed as the offset.
        if (userInfos != null && attentionAdapter != null) {
            userInfos.addAll(items);
            if (headerAdapter == null) {
                attentionAdapter.appendAttentionInfos(0, items);
            } else {
                attentionAdapter.appendAttentionInfos(headerAdapter.getHeaderCount(), items);
            }
            isLoading = false;
        }
    }

    private void loadMore() {
        // Starts a page request through onLoadMore unless one is already marked as running.
        if (!isLoading && presenter != null) {
            isLoading = true;
            presenter.onLoadMore();
        }
    }

    public void reloadData() {
        // Shows the loading footer and asks the presenter to refresh.
        if (presenter != null) {
            showLoadingState();
            presenter.onRefresh();
        }
    }

    /**
     * Loading footer: spinner shown, taps ignored.
     */
    public void showLoadingState() {
        if (loadingView != null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources8.ViewIds.loading).setVisibility(View.VISIBLE);
            ((TextView) loadingView.findViewById(AppResources8.ViewIds.text1)).setText(AppResources8.StringRes2.loading);
        }
    }


    /**
     * No-data footer: spinner hidden, taps ignored.
     */
    public void showNoDataState() {
        if (loadingView != null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources8.ViewIds.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(AppResources8.ViewIds.text1)).setText(AppResources8.StringRes2.no_data_tips);
        }
    }

    /**
     * Failed footer: spinner hidden, and tapping it calls reloadData.
     */
    public void showLoadFailedState() {
        if (loadingView != null) {
            loadingView.setOnClickListener(view -> reloadData());
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(AppResources8.ViewIds.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(AppResources8.ViewIds.text1)).setText(AppResources8.StringRes2.load_failed_with_click);
        }
    }

    /**
     * Checked by the scroll listener together with hasMoreData before it asks for another page.
     */
    protected boolean canLoadMore() {
        return !isLoading;
    }

    protected boolean hasMoreData() {
        return presenter != null && presenter.hasMore();
    }

    @Override
    public void onLoadStart() {
        // Treated as the empty-follow state. It removes the footer row, shows the base tips view
        // with the empty text and image, and sets emptyShown so a recreated view shows the same
        // state.
        isLoading = false;
        emptyShown = true;
        if (headerAdapter != null) {
            headerAdapter.removeFooterView(loadingView);
        }
        super.loadingView.setVisibility(View.VISIBLE);
        super.loadingView.showTips();
        super.loadingView.setTipsText(AppResources8.StringRes2.attention_persons_empty);
        super.loadingView.setImageResource(AppResources8.DrawableRes.img_tips_error_no_following_person);
    }

    public void clearUsers() {
        // Empties the held list in place, which is the same list object last passed to
        // onDataLoaded, including any appended items.
        if (userInfos != null) {
            userInfos.clear();
        }
    }

    @Override
    public void onEmpty() {
        // Clears the flag and shows the failed footer, whose tap retries.
        isLoading = false;
        showLoadFailedState();
    }

    @Override
    public void onLoadError() {
        // Clears the flag and shows the no-data footer.
        isLoading = false;
        showNoDataState();
    }

    @Override
    public boolean isLoading() {
        // Unlike the isLoading field, this reports whether the fragment can no longer take
        // results. It is true when the fragment is detached, the activity is missing or finishing,
        // or, from API 17 where isDestroyed exists, the activity is destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !isAdded() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing();
        } else {
            return !isAdded() || getActivity() == null || getActivity().isFinishing();
        }
    }

    @Override
    public void onLoadFinish() {
        // Ends loading by hiding the base loading view, removing the footer row and showing the
        // base error view.
        isLoading = false;
        super.hideLoading();
        if (headerAdapter != null) {
            headerAdapter.removeFooterView(loadingView);
        }
        super.showError();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources8.ViewIds.search_edit) {
            openUserSearch();
        }
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public String getTitle() {
        return getString(AppResources8.StringRes2.following_users);
    }

    private void openUserSearch() {
        // Works only when a container id was given. An existing fragment tagged UserSearchFragment
        // is reused as it is. A new one gets the current select listener and, from Lollipop, a
        // shared-element enter transition. The search box is shared only if it has a transition
        // name, and the back stack entry lets back return to this list.
        if (replaceContainerId != -1) {
            userSearchFragment = (UserSearchFragment) getFragmentManager().findFragmentByTag("UserSearchFragment");
            if (userSearchFragment == null) {
                userSearchFragment = UserSearchFragment.newInstance();
                userSearchFragment.setListener(itemSelectListener);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    userSearchFragment.setSharedElementEnterTransition(new SharedElementTransition());
                }
            }
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(ViewCompat.getTransitionName(searchEdit))) {
                fragmentTransaction.addSharedElement(searchEdit, ViewCompat.getTransitionName(searchEdit));
            }
            fragmentTransaction.addToBackStack("AttentionListFragment")
                    .replace(replaceContainerId, userSearchFragment, "UserSearchFragment")
                    .commit();
        }
    }
}
