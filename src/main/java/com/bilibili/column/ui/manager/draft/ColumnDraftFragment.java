/*
 * Shows the signed-in account's column drafts as a paged list and lets the user edit, delete or
 * read the rejection reason of each one. On view creation it asks the presenter for page 1, and
 * the presenter answers through onDraftsLoaded with a state code that either replaces the items,
 * appends them or drives the footer view. The scroll listener requests the next page when the last
 * row shows, as long as the last page was full and no request is running. A delete is confirmed in
 * a dialog and sent to the presenter, whose onDraftOperated reply removes the row by id.
 */
package com.bilibili.column.ui.manager.draft;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.ColumnResources;
import app.player.ColumnRouter;
import app.player.HeaderAdapter2;
import app.player.ToastUtils;

import com.bilibili.column.api.response.ColumnDraftData;
import com.bilibili.column.base.UrlConstants;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.ui.base.PresenterFragment;
import com.bilibili.column.ui.base.WeakReferenceHolder;
import com.bilibili.column.ui.manager.ColumnManagerAdapter;
import com.bilibili.column.ui.manager.ColumnManagerBottomDialog;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.List;

/**
 * 专栏草稿箱
 */
public class ColumnDraftFragment extends PresenterFragment implements ColumnManagerDraftInterface.ColumnDraftView {
    /**
     * Read from the "mid" argument in onCreate; stays 0 when no arguments were set.
     */
    private long mid;

    private tv.danmaku.bili.widget.RecyclerView recyclerView;
    private ColumnManagerAdapter adapter;
    private HeaderAdapter2 wrapperAdapter;
    private ColumnManagerBottomDialog bottomDialog;

    private FrameLayout frameLayout;
    /**
     * Footer row inside wrapperAdapter that shows loading, no-more or retry text; nulled in
     * onDestroyView, so every footer helper checks it for null first.
     */
    private ViewGroup loadingView3;
    private View contentView;

    /**
     * The id goes under the "mid" key, which onCreate reads back.
     */
    public static ColumnDraftFragment newInstance(long mid) {
        ColumnDraftFragment fragment = new ColumnDraftFragment();
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected WeakReferenceHolder createPresenter() {
        // Goes through the protected createPresenter2, so a subclass can return its own
        // ColumnDraftPresenter.
        return createPresenter2();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mid = bundle.getLong("mid");
        }
    }

    protected ColumnDraftPresenter createPresenter2() {
        return new ColumnDraftPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, SwipeRefreshLayout container, Bundle savedInstanceState) {
        // When a view was inflated before, its old parent is emptied first so the previous view
        // can be attached again.
        if (contentView != null) {
            final ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        contentView = inflater.inflate(ColumnResources.LayoutRes2.bili_column_fragment_manager_draft, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        attachLoadingView(frameLayout);
        // The loading state stays until the presenter's first onDraftsLoaded call runs
        // hideLoading.
        showLoading();
        loadDrafts(1);
    }

    private void bindViews(View view) {
        frameLayout = (FrameLayout) view.findViewById(ColumnResources.IdRes2.frame);
        recyclerView = (tv.danmaku.bili.widget.RecyclerView) view.findViewById(ColumnResources.IdRes2.recycler);
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Attached rows are recycled into the pool when the RecyclerView is detached from the
        // window.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new ColumnManagerAdapter(new ColumnManagerAdapter.ItemActionListener() {
            @Override
            public void onItemAction(Object draft, int state) {
                // Rows of any other type are ignored.
                if (draft instanceof ColumnDraftData.Drafts) {
                    ColumnDraftData.Drafts tmp = (ColumnDraftData.Drafts) draft;
                    // 1 = edit, 2 = open options dialog, 3 = show reason
                    if (state == 1) {
                        openEditUrl(tmp.editUrl);
                    } else if (state == 2) {
                        bottomDialog = ColumnManagerBottomDialog.newInstance(tmp);
                        setupBottomDialog();
                        bottomDialog.show(getFragmentManager(), "ColumnManagerBottomDialog");
                    } else if (state == 3) {
                        // Nothing opens for an empty reason; with confirmRes 0 and no listener,
                        // the dialog has only the negative "know" button.
                        if (!TextUtils.isEmpty(tmp.reason)) {
                            showConfirmDialog(tmp.reason, ColumnResources.StringRes2.column_mananger_bottom_know, 0, null);
                        }
                    }
                }
            }
        });
        wrapperAdapter = new HeaderAdapter2(adapter);
        // Inflated against recyclerView without attaching, so it gets suitable layout params; it
        // stays hidden until showFooterState shows it.
        loadingView3 = (ViewGroup) LayoutInflater.from(getContext()).inflate(ColumnResources.LayoutRes2.bili_app_layout_loading_view, recyclerView, false);
        hideLoadingView();
        wrapperAdapter.addFooterView(loadingView3);
        recyclerView.setAdapter(wrapperAdapter);
    }

    private void openEditUrl(String url) {
        // When the screen was opened for a result (extra "from" equal to 1), the edit URL goes
        // back to the caller with result code 254 instead of opening an editor.
        if (ColumnEventBus.SOURCE_FOR_RESULT.equals(getSource())) {
            getActivity().setResult(254, new Intent().setData(Uri.parse(url)));
            getActivity().finish();
        } else {
            // getExtraUrl returns null here; if the URL resolves to no intent, the tap does
            // nothing.
            Intent intent = ColumnRouter.resolveIntentWithFrom(getContext(), url, getExtraUrl());
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Maps the int "from" extra: 1 becomes SOURCE_FOR_RESULT and any other value its decimal text,
     * e.g. a missing key reads as 0 and gives "0". Returns null when the activity has no intent or
     * no extras.
     */
    private String getSource() {
        if (getActivity().getIntent() != null) {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                int from = bundle.getInt(UrlConstants.ProtocolPrefixes.fromParam);
                return 1 == from ? ColumnEventBus.SOURCE_FOR_RESULT : from + "";
            }
        }
        return null;
    }

    private void setupBottomDialog() {
        bottomDialog.setBottomClickListener((data, state) -> {
            ColumnDraftData.Drafts draft = null;
            if (data instanceof ColumnDraftData.Drafts) {
                draft = (ColumnDraftData.Drafts) data;
            }
            // Any other state value falls through the switch with no effect.
            if (draft == null || presenter == null) return;
            // 1 = delete, 3 = edit
            switch (state) {
                case 3:
                    openEditUrl(draft.editUrl);
                    break;
                case 1:
                    // The id is captured for the confirm lambda, so the delete request goes out
                    // only when the positive button is pressed, with the access key read at that
                    // moment.
                    int aid = draft.id;
                    showConfirmDialog(getContext().getString(ColumnResources.StringRes2.column_mananger_bottom_draft_delete_tip), ColumnResources.StringRes2.column_mananger_bottom_cancle, ColumnResources.StringRes2.column_mananger_bottom_delete, (dialog, which) -> {
                        String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
                        ((ColumnDraftPresenter) presenter).deleteDraft(accessKey, aid);
                    });
                    break;
            }
        });
    }

    /**
     * The title is always empty and the negative button always just dismisses. The positive button
     * is added only when confirmRes is non-zero and a listener is given.
     */
    private void showConfirmDialog(String warn, int cancelRes, int confirmRes, DialogInterface.OnClickListener listenner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle("")
                .setMessage(warn)
                .setNegativeButton(cancelRes, (dialog, which) -> dialog.dismiss());
        if (confirmRes != 0 && listenner != null) {
            builder.setPositiveButton(confirmRes, listenner).show();
        } else {
            builder.show();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A page-1 reply comes back as state 1 and replaces the list through setItems.
        loadDrafts(1);
    }

    @Override
    public void onDraftsLoaded(List<ColumnDraftData.Drafts> drafts, int state) {
        setRefreshCompleted();
        hideLoading();
        // 1/2/-1: first page loaded/empty/failed; 4/3/5: next page loaded/empty/failed
        switch (state) {
            // For states 2 and -1 the presenter passes null drafts, so setItems receives null
            // there; state 4 appends with addItems instead of replacing.
            case 1:
                if (adapter != null) {
                    adapter.setItems(drafts);
                }
                break;
            case 2:
                showEmpty();
                if (adapter != null) {
                    adapter.setItems(drafts);
                }
                break;
            case -1:
                hideLoadingView();
                showSearchFailed();
                if (adapter != null) {
                    adapter.setItems(drafts);
                }
                break;
            case 4:
                hideLoadingView();
                if (adapter != null) {
                    adapter.addItems(drafts);
                }
                break;
            case 3:
                showFooterState(2);
                break;
            case 5:
                showFooterState(3);
                break;
        }
    }

    @Override
    public void onDraftOperated(Object result, int action) {
        // 1 = delete draft, 2 = recall article
        switch (action) {
            case 1:
                if (result == null) {
                    ToastUtils.showShort(getContext(), ColumnResources.StringRes2.column_mananger_bottom_delete_error);
                } else {
                    ToastUtils.showShort(getContext(), ColumnResources.StringRes2.column_mananger_bottom_delete_suc);
                    // The presenter sends back the deleted draft's int id, which is unboxed here
                    // and used to remove the matching row.
                    int aid = (int) result;
                    adapter.removeItem(aid);
                }
                break;
            // Handled like a delete: on success the row whose id is in result is removed.
            case 2:
                if (result == null) {
                    ToastUtils.showShort(getContext(), ColumnResources.StringRes2.column_mananger_bottom_recall_error);
                } else {
                    ToastUtils.showShort(getContext(), ColumnResources.StringRes2.column_mananger_bottom_recall_suc);
                    int aid = (int) result;
                    adapter.removeItem(aid);
                }
                break;
        }
    }

    private void loadDrafts(int page) {
        if (presenter != null) {
            String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
            ((ColumnDraftPresenter) presenter).requestDrafts(accessKey, page, 10);
        }
    }

    private void hideLoadingView() {
        if (loadingView3 != null) {
            loadingView3.findViewById(ColumnResources.IdRes2.loading).setVisibility(View.GONE);
            // Clearing the click listener stops a retry handler from an earlier failure from
            // firing again.
            loadingView3.setOnClickListener(null);
            loadingView3.setVisibility(View.GONE);
        }
    }

    // 1 = loading next page, 2 = no more data, 3 = failed, tap to retry
    private void showFooterState(int state) {
        // Resets the footer first (spinner hidden, click cleared) so that each state only turns on
        // its own parts.
        hideLoadingView();
        if (loadingView3 != null) {
            loadingView3.setVisibility(View.VISIBLE);
            switch (state) {
                case 1:
                    loadingView3.findViewById(ColumnResources.IdRes2.loading).setVisibility(View.VISIBLE);
                    ((TextView) loadingView3.findViewById(ColumnResources.IdRes2.text1)).setText(ColumnResources.StringRes2.column_loading);
                    // Requests the page after the last one answered, e.g. 3 after page 2 has
                    // arrived.
                    loadDrafts(((ColumnDraftPresenter) presenter).getPage() + 1);
                    break;
                case 2:
                    ((TextView) loadingView3.findViewById(ColumnResources.IdRes2.text1)).setText(ColumnResources.StringRes2.column_list_no_data_tips);
                    break;
                case 3:
                    // The presenter records the failed page number in onError, so a retry repeats
                    // the same page, e.g. page 3 fails and the tap requests 3 again.
                    loadingView3.setOnClickListener(view -> {
                        if (presenter != null) {
                            loadDrafts(((ColumnDraftPresenter) presenter).getPage());
                        }
                    });
                    ((TextView) loadingView3.findViewById(ColumnResources.IdRes2.text1)).setText(ColumnResources.StringRes2.column_load_failed_with_click);
                    break;
            }
        }
    }

    /**
     * Passed to ColumnRouter.resolveIntentWithFrom when opening the editor; a subclass can
     * override it to supply a value.
     */
    public String getExtraUrl() {
        return null;
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only react to a noticeable downward scroll
            if (presenter == null || adapter == null || dy < 20) return;
            // Counts attached child views, not all adapter items.
            int totalItemCount = recyclerView.getChildCount();
            if (adapter.getItemCount() == 0) {
                hideLoadingView();
                return;
            }
            // hasMore is true only when the last page had 10 or more items, e.g. a 7-item page
            // moves straight to the no-more footer.
            if (totalItemCount > 0 && ((ColumnDraftPresenter) presenter).hasMore()) {
                View lastVisibleItemView = recyclerView.getChildAt(totalItemCount - 1);
                RecyclerView.Adapter mAdapter = recyclerView.getAdapter();
                // recyclerView's adapter is wrapperAdapter, so the position is checked against the
                // wrapper's item count, footer included.
                int lastPosition = recyclerView.getChildAdapterPosition(lastVisibleItemView);
                // canLoadMore is false while a request is running, so the same page is not
                // requested twice.
                if (lastPosition == mAdapter.getItemCount() - 1 && ((ColumnDraftPresenter) presenter).canLoadMore()) {
                    showFooterState(1);
                }
            } else {
                showFooterState(2);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.removeAllViews();
            // With the footer reference dropped, later presenter callbacks skip the footer updates
            // through the helpers' null checks.
            loadingView3 = null;
        }
    }

    /**
     * Router entry that builds the draft fragment, passing the "mid" extra from the request, or 0
     * when the request has no extras.
     */
    public static class ColumnDraftRouteHandler implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return createFragment(request);
        }

        public Fragment createFragment(RouteRequest2 request) {
            Bundle args = request.extras;
            long mid = args != null ? args.getLong("mid") : 0;
            return ColumnDraftFragment.newInstance(mid);
        }
    }
}
