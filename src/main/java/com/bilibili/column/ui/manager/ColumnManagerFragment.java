/*
 * Lists the account's column articles page by page and lets the user act on each one. The
 * presenter fetches pages of ten and reports back through onListResult with a type code. The
 * fragment then replaces or appends adapter items and updates a footer row held in loadingView4.
 * The filter view and pull-to-refresh restart from page 1, while the scroll listener reaches the
 * next page through showState(1). Item taps open a URL, a bottom action dialog or a reason dialog;
 * delete and recall results return through onItemResult, which removes the item from the adapter.
 */
package com.bilibili.column.ui.manager;

import android.app.Activity;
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

import common.ColumnRes;
import app.player.ColumnRouter;
import app.player.HeaderAdapter2;
import app.player.ToastUtils;

import com.bilibili.column.api.response.ColumnManagerData;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.ui.base.PresenterFragment;
import com.bilibili.column.ui.upper.ColumnArticleEditActivity;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.List;

public class ColumnManagerFragment extends PresenterFragment<ColumnManagerInterface.ActionListener, ColumnManagerPresenter> implements  ColumnManagerInterface.ActionListener {
    private tv.danmaku.bili.widget.RecyclerView recyclerView;
    private ColumnManagerAdapter adapter;
    private ColumnManagerFilterView filterView;
    private ColumnManagerBottomDialog bottomDialog;
    /**
     * Read from the arguments in onCreate; it stays 0 when the fragment was created without
     * arguments.
     */
    private long mid;
    private FrameLayout frameLayout;
    private HeaderAdapter2 footerAdapter;
    /**
     * Footer row that footerAdapter shows after the articles; its spinner and text tell whether
     * the next page is loading, absent or failed. It is built once per view and set back to null
     * in onDestroyView.
     */
    private ViewGroup loadingView4;

    /**
     * Stores mid under the "mid" key so onCreate can read it back; the route action at the end of
     * this class builds the fragment through here.
     */
    public static ColumnManagerFragment newInstance(long mid) {
        ColumnManagerFragment fragment = new ColumnManagerFragment();
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            mid = args.getLong("mid");
        }

    }

    protected ColumnManagerPresenter newPresenter() {
        return createPresenter();
    }

    protected ColumnManagerPresenter createPresenter() {
        return new ColumnManagerPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, SwipeRefreshLayout contentRoot, Bundle savedInstanceState) {
        return inflater.inflate(ColumnRes.LayoutRes2.bili_column_fragment_manager, contentRoot, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupFilterView();
        attachLoadingView(frameLayout);
        // The first page is requested with the sort and group the filter view currently holds, and
        // the loading state stays until onListResult hides it.
        showLoading();
        loadPage(1);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ColumnRes.IdRes2.recycler);
        filterView = view.findViewById(ColumnRes.IdRes2.manager_top);
        frameLayout = view.findViewById(ColumnRes.IdRes2.frame);
        filterView.setAttachView(frameLayout);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        // The adapter reports the clicked object and an action code: 1 opens the article,
        // preferring viewUrl and falling back to previewUrl, and only for ids above 0; 2 opens the
        // bottom action dialog; 3 shows the item's reason with a single acknowledge button.
        // Objects that are not an ArticlesList are ignored.
        adapter = new ColumnManagerAdapter((view, type) -> {
            if (view instanceof ColumnManagerData.ArticlesList) {
                ColumnManagerData.ArticlesList articlesList = (ColumnManagerData.ArticlesList) view;
                if (type == 1) {
                    if (articlesList.id > 0) {
                        if(!TextUtils.isEmpty(articlesList.viewUrl)){
                            openRoute(articlesList.viewUrl, getRouteUrl());
                        } else {
                            openRoute(articlesList.previewUrl, getRouteUrl());
                        }
                    }
                } else if (type == 2) {
                    bottomDialog = ColumnManagerBottomDialog.newInstance(articlesList);
                    // Each tap builds a new dialog instance, so its click listener has to be
                    // attached again before it is shown.
                    setupDialogActions();
                    bottomDialog.show(getFragmentManager(), "ColumnManagerBottomDialog");
                } else if (type == 3) {
                    if (!TextUtils.isEmpty(articlesList.reason)) {
                        // Passing 0 and null makes showConfirmDialog add only the negative button,
                        // so the reason is shown with a single acknowledge action.
                        showConfirmDialog(articlesList.reason, ColumnRes.StringRes2.column_mananger_bottom_know, 0, null);
                    }
                }
            }

        });


        // Built only when null; onDestroyView clears both fields, so each new view gets a footer
        // wrapper and row tied to its own list.
        if (footerAdapter == null) {
            footerAdapter = new HeaderAdapter2(adapter);
            if (loadingView4 == null) {
                loadingView4 = (ViewGroup) LayoutInflater.from(getContext()).inflate(ColumnRes.LayoutRes2.bili_app_layout_loading_view, recyclerView, false);
                // The footer starts hidden and only becomes visible once a scroll or a later-page
                // result sets a state through showState.
                hideLoading2();
            }
            footerAdapter.addFooterView(loadingView4);
        }
        recyclerView.setAdapter(footerAdapter);
    }

    private void openRoute(String openUrl, String from) {
        // The intent is tagged with the manager origin from getRouteUrl; nothing starts when no
        // intent can be resolved for the URL.
        Intent topIntent = ColumnRouter.resolveIntentWithFrom(getContext(), openUrl, from);

        if (topIntent != null) {
            startActivity(topIntent);
        }
    }

    private void setupFilterView() {
        filterView.setClickListener((sort, group) -> {
            // Any change of sort or group restarts from page 1, so the result replaces the list
            // instead of appending to it.
            requestPage(1, sort, group);
        });
    }

    private void setupDialogActions() {
        bottomDialog.setBottomClickListener((data, type) -> {
            ColumnManagerData.ArticlesList articlesList = null;
            if (data instanceof ColumnManagerData.ArticlesList) {
                articlesList = (ColumnManagerData.ArticlesList) data;
            }
            if (articlesList == null) {
                return;
            }
            if (presenter == null) {
                return;
            }
            // Bottom dialog action codes: 1 delete and 2 recall ask for confirmation and then call
            // the presenter with the current access key; 3 opens editUrl directly; 4 confirms with
            // the edit count in the message and opens the edit screen for a result; 5 opens the
            // preview for ids above 0.
            switch (type) {
                case 1:// 删除
                    // articlesList is assigned more than once, so the confirm lambda cannot
                    // capture it; the id is copied into a final local instead, and the same holds
                    // for articleId2 and item below.
                    final int articleId = articlesList.id;
                    showConfirmDialog(getContext().getString(ColumnRes.StringRes2.column_mananger_bottom_delete_tip), ColumnRes.StringRes2.column_mananger_bottom_cancle,
                            ColumnRes.StringRes2.column_mananger_bottom_delete, (dialog, which) -> {
                                String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
                                presenter.deleteArticle(accessKey, articleId);
                            });
                    break;
                case 2://撤回
                    final int articleId2 = articlesList.id;
                    showConfirmDialog(getContext().getString(ColumnRes.StringRes2.column_mananger_bottom_recall_tip),ColumnRes.StringRes2.column_mananger_bottom_cancle,
                            ColumnRes.StringRes2.column_mananger_bottom_recall, (dialog, which) -> {
                                String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
                                presenter.recallArticle(accessKey, articleId2);
                            });
                    break;
                case 3://编辑
                    ColumnRouter.openUri(getContext(), articlesList.editUrl);
                    break;
                case 4://再次编辑
                    final ColumnManagerData.ArticlesList item = articlesList;
                    showConfirmDialog(getContext().getString(ColumnRes.StringRes2.column_mananger_bottom_reedit_tip, articlesList.editTimes), ColumnRes.StringRes2.column_mananger_bottom_cancle,
                            ColumnRes.StringRes2.column_mananger_bottom_reedit_sure, (dialog, which) -> {
                                Intent intent = new Intent(getContext(), ColumnArticleEditActivity.class);
                                intent.setData(Uri.parse(item.editUrl));
                                // Request code 17 is matched in onActivityResult, which reloads
                                // the list after a successful re-edit.
                                startActivityForResult(intent, 17);
                            });
                    break;
                case 5:
                    if (articlesList.id > 0) {
                        openRoute(articlesList.previewUrl, getRouteUrl());
                    }
                    break;
            }
        });
    }


    /**
     * Builds an untitled alert whose negative button only dismisses it; the positive button is
     * added only when both a string id other than 0 and a listener are given.
     */
    private void showConfirmDialog(String message, int resCancelId, int resConfirmId, DialogInterface.OnClickListener confirmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle("")
                .setMessage(message);
        DialogInterface.OnClickListener cancelListener = (dialog, which) -> dialog.dismiss();

        builder.setNegativeButton(resCancelId, cancelListener);
        if (resConfirmId != 0 && confirmListener != null) {
            builder.setPositiveButton(resConfirmId, confirmListener).show();
        } else {
            builder.show();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh reloads page 1 with the current filter, so the whole list is replaced.
        loadPage(1);
    }

    @Override
    public void onListResult(List<ColumnManagerData.ArticlesList> items, int type) {
        setRefreshCompleted();
        hideLoading();
        hideLoading2();
        switch (type) {
            case -1:
                hideLoading2();
                showSearchFailed();
                if (adapter != null) {
                    adapter.setItems(items);
                }
                break;
            case 1:
                if (adapter != null) {
                    adapter.setItems(items);
                }
                break;
            case 2:
                showEmpty();
                if (adapter != null) {
                    adapter.setItems(items);
                }
                break;
            case 3:
                showState(2);
                break;
            case 4:
                hideLoading2();
                if (adapter != null) {
                    adapter.addItems(items);
                }
                break;
            case 5:
                showState(3);
                break;
        }
    }

    @Override
    public void onItemResult(Object object, int type) {
        switch (type) {
            case 1://删除
                if (object == null) {
                    ToastUtils.showShort(getContext(), ColumnRes.StringRes2.column_mananger_bottom_delete_error);
                } else {
                    ToastUtils.showShort(getContext(), ColumnRes.StringRes2.column_mananger_bottom_delete_suc);
                    int articleId = (Integer) object;
                    adapter.removeItem(articleId);
                }
                break;
            case 2://撤回
                if (object == null) {
                    ToastUtils.showShort(getContext(), ColumnRes.StringRes2.column_mananger_bottom_recall_error);
                } else {
                    ToastUtils.showShort(getContext(), ColumnRes.StringRes2.column_mananger_bottom_recall_suc);
                    int articleId = (Integer) object;
                    adapter.removeItem(articleId);
                }
                break;
        }
    }

    /**
     * The page size of 10 matches the presenter's hasMore threshold; no request is sent while the
     * presenter is null.
     */
    private void requestPage(int next, int sort, int group) {
        if (presenter == null) {
            return;
        }
        String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
        presenter.loadArticleList(accessKey, next, 10, sort, group);
    }

    private void loadPage(int next) {
        if (filterView != null) {
            requestPage(next, filterView.getSort(), filterView.getGroup());
        } else {
            // Before the filter view is bound, sort 1 and group 0 are used.
            requestPage(next, 1, 0);
        }
    }

    /**
     * Drives paging: once the last visible child holds the last position of the list's adapter and
     * no request is running, showState(1) requests the next page.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (presenter == null || adapter == null) {
                return;
            }
            // Upward scrolls and downward moves under 20 pixels return early, so the paging checks
            // below run only on clear downward scrolling.
            if (dy < 20) {
                return;
            }
            final int itemCount = adapter.getItemCount();
            int childCount = recyclerView.getChildCount();

            if (itemCount == 0) {
                hideLoading2();
                return;
            } else if (!(childCount > 0 && presenter.hasMore())) {
                showState(2);
                return;
            }

            View lastChildView = recyclerView.getChildAt(childCount - 1);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            int lastPosition = recyclerView.getChildAdapterPosition(lastChildView);
            // The position is compared with the count of the adapter set on the list, which is
            // footerAdapter and not the item adapter.
            if (lastPosition != adapter.getItemCount() - 1) {
                return;
            }

            // canLoadMore is false while a request is in flight, so repeated scroll events do not
            // send the same page request twice.
            if (presenter.canLoadMore()) {
                showState(1);
            }
        }
    };

    /**
     * Hides the spinner and the whole footer, and drops any retry click listener left by state 3.
     */
    private void hideLoading2() {
        if (loadingView4 != null) {
            loadingView4.findViewById(ColumnRes.IdRes2.loading).setVisibility(View.GONE);
            loadingView4.setOnClickListener(null);
            loadingView4.setVisibility(View.GONE);
        }
    }

    // 1: loading the next page, 2: no more data, 3: load failed, tap to retry
    private void showState(int type) {
        // Resetting first clears the spinner and any retry listener from an earlier state before
        // the new one is applied.
        hideLoading2();

        if (loadingView4 != null) {
            loadingView4.setVisibility(View.VISIBLE);
            switch (type) {
                case 1:
                    loadingView4.findViewById(ColumnRes.IdRes2.loading).setVisibility(View.VISIBLE);
                    ((TextView) loadingView4.findViewById(ColumnRes.IdRes2.text1)).setText(ColumnRes.StringRes2.column_loading);
                    // Requests the page after the last completed one; for example, when page 2 has
                    // finished, page 3 is requested.
                    loadPage(presenter.getPage() + 1);
                    break;
                case 2:
                    ((TextView) loadingView4.findViewById(ColumnRes.IdRes2.text1)).setText(ColumnRes.StringRes2.column_list_no_data_tips);
                    break;
                case 3:
                    loadingView4.setOnClickListener(view -> {
                        if (presenter != null) {
                            // Retries the same page: onError records the failed page number, so
                            // after page 3 fails getPage returns 3 and page 3 is requested again.
                            loadPage(presenter.getPage());
                        }
                    });
                    ((TextView) loadingView4.findViewById(ColumnRes.IdRes2.text1)).setText(ColumnRes.StringRes2.column_load_failed_with_click);
                    break;
            }
        }
    }

    public String getRouteUrl() {
        return ColumnEventBus.ColumnUrls.FROM_MANAGER;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the re-edit launch in setupDialogActions uses code 17; a true reedit_success extra
        // shows the refresh indicator and reloads page 1.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK && data != null) {
            boolean result = data.getBooleanExtra("reedit_success", false);
            if (result) {
                setRefreshStart();
                loadPage(1);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.removeAllViews();
            // Cleared so that the next onViewCreated builds a new footer row and wrapper instead
            // of reusing ones tied to the destroyed list.
            loadingView4 = null;
            footerAdapter = null;
        }
    }
    /**
     * Route action that builds this fragment from the request extras, using mid 0 when there are
     * no extras.
     */
    public static class ColumnManagerRouter implements  Action{

        @Override
        public Object act(RouteRequest2 request) {
            return createFragment(request);
        }

        public Fragment createFragment(RouteRequest2 request) {
            Bundle extras = request.extras;
            long mid = extras != null ? extras.getLong("mid") : 0;
            return ColumnManagerFragment.newInstance(mid);
        }
    }
}
