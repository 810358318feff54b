/*
 * Shows a paged list of deleted-comment log entries for one target, identified by oid and type
 * from the fragment arguments. Loading starts at page 1 once the activity is created and continues
 * as the user scrolls near the end. The fields loading, hasMore and page are shared by the scroll
 * listener, loadPage and the API callback, so only one request runs at a time and paging stops
 * after the last page. Each response sets or appends rows in DeleteLogAdapter and passes on the
 * reply and report counts. Meanwhile the loading view and the column titles switch between the
 * loading, content, empty and error states.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources2.ColorResources;
import app.player.AppResources2.DrawableResources;
import app.player.AppResources2.Id;
import app.player.AppResources2.LayoutIds;
import app.player.AppResources2.StringResources;
import app.player.ToastHelper;

import com.bilibili.app.comm.comment2.model.BiliCommentDeleteHistory;
import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.lib.image.ImageScrollListener;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.okretro.ApiCallback;

import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public final class CommentDeleteHistoryFragment extends BaseFragment {
    private View title1;
    private View title2;
    private View title3;
    private View divider;
    private LoadingImageView loadingView;
    private RecyclerView recyclerView;
    private DeleteLogAdapter adapter;

    /**
     * Page most recently requested; it is set before the response arrives and stepped back if a
     * later page fails.
     */
    private int page;
    /**
     * Becomes false once the server reports the last page. Nothing sets it back, so from then on
     * loadPage does nothing.
     */
    private boolean hasMore = true;
    /**
     * True while a request is in flight, so overlapping loads are blocked.
     */
    private boolean loading;
    private long oid;
    private int type;
    private String upperDesc;
    private boolean showAdmin;
    private ImageScrollListener scrollListener = new ImageScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Scrolls with no vertical movement are ignored.
            if (dy == 0) return;

            int childCount = recyclerView.getChildCount();

            if (childCount <= 0) return;

            int lastItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1));
            int total = recyclerView.getAdapter().getItemCount();

            // Loads when the last attached child is within two of the end and the scroll is
            // downward. Example: with 20 items, a last child at position 18 triggers a load, but
            // one at 17 does not.
            if (lastItem >= total - 2) {
                if (!loading && dy > 0) {
                    loadNextPage();
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, oid and type stay 0, upperDesc stays null and showAdmin stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            oid = bundle.getLong("oid");
            upperDesc = bundle.getString("upperDesc");
            showAdmin = bundle.getBoolean("showAdmin");
        }

        getActivity().setTitle(StringResources.comment2_delete_history_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.bili_app_fragment_comment2_delete_history,
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title1 = view.findViewById(Id.title1);
        title2 = view.findViewById(Id.title2);
        title3 = view.findViewById(Id.title3);
        divider = view.findViewById(Id.divider);
        loadingView = (LoadingImageView) view.findViewById(Id.loading_view);
        recyclerView = (RecyclerView) view.findViewById(Id.recycler);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new DeleteLogAdapter(getActivity(), upperDesc, showAdmin);

        recyclerView.setAdapter(adapter);

        // Converts 0.5dp to pixels and truncates: density 2 gives 1px, density 1 gives 0.
        int dividerHeight = (int) (0.5f * getResources().getDisplayMetrics().density);
        recyclerView.addItemDecoration(new DividerItemDecoration(ColorResources.daynight_color_divider_line_for_white, dividerHeight) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                // Only the row of the last log entry is drawn with the divider; the footer and the
                // other rows are not.
                return holder.getAdapterPosition() == adapter.getLogCount() - 1;
            }
        });

        // Titles stay hidden until a response arrives that contains logs.
        hideTitles();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadPage(1);
    }

    private void loadNextPage() {
        // page starts at 0, so the first call from the scroll listener requests page 1.
        if (page < 1) {
            loadPage(1);
        } else {
            loadPage(page + 1);
        }
    }

    private void loadPage(int pageId) {
        // Keeps at most one request in flight and none past the last page.
        if (loading || !hasMore) {
            return;
        }

        loading = true;
        page = pageId;

        final boolean firstPage = page == 1;
        // Only a first-page load clears the header and shows the full loading view; later pages
        // load silently.
        if (firstPage) {
            hideTitles();
            showLoading();
        }

        CommentApi.fetchDeleteHistory(oid, type, page, new ApiCallback<BiliCommentDeleteHistory>() {
            @Override
            public void onSuccess(@Nullable BiliCommentDeleteHistory data) {
                loading = false;
                // A null body changes the view only on page 1. On later pages it is ignored, and
                // hasMore keeps its old value.
                if (data == null) {
                    if (firstPage) {
                        hideTitles();
                        showEmpty();
                    }
                } else {
                    hideLoading();

                    // Example: num 2 of 3 pages keeps paging, while num 3 of 3 stops it.
                    hasMore = data.page.num < data.page.pages;

                    boolean hasLogs = data.logs != null && !data.logs.isEmpty();
                    // Both counts must be positive, which matches the adapter's footer rule apart
                    // from showAdmin.
                    boolean hasCounts = data.replyCount > 0 && data.reportCount > 0;

                    if (hasLogs) {
                        showTitles();
                        if (!firstPage) {
                            adapter.appendLogs(data.logs);
                        } else {
                            adapter.setLogs(data.logs);
                        }
                    }

                    // Counts are passed on every response, so the footer can appear or disappear
                    // even when this page brings no logs.
                    adapter.setCounts(data.replyCount, data.reportCount);

                    // This check runs on every page, not only the first.
                    if (!hasLogs && !hasCounts) {
                        hideTitles();
                        showEmpty();
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                loading = false;

                if (firstPage) {
                    hideLoading();
                    showError();
                } else {
                    // Steps page back so that the next scroll near the end asks for the same page
                    // again.
                    page--;
                    ToastHelper.showShort(getContext(), StringResources.comment2_load_error);
                }
            }

            @Override
            public boolean isCancel() {
                // Drops the result once the fragment has no activity or has been detached.
                return getActivity() == null || isDetached();
            }
        });
    }

    public void showLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
    }

    public void hideLoading() {
        if (null != loadingView) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showError() {
        if (loadingView != null) {
            // Makes the view visible first if it is not showing, then switches it to the error
            // display.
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
            loadingView.setImageResource(DrawableResources.ic_holder_empty);
            loadingView.showEmptyTips();
        }
    }

    private void showTitles() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        // A top margin of 36dp leaves room for the titles; at density 3 that is 108px.
        lp.topMargin = (int) (36 * getResources().getDisplayMetrics().density);
        title1.setVisibility(View.VISIBLE);
        title2.setVisibility(View.VISIBLE);
        title3.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    private void hideTitles() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        lp.topMargin = 0;
        title1.setVisibility(View.GONE);
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    public static final class OpenHistoryRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return startHistoryPage(request);
        }

        /**
         * Starts the stub toolbar activity for this fragment with the request extras. onCreate
         * reads type, oid, upperDesc and showAdmin from the fragment arguments. Returns null,
         * which act passes back to the router.
         */
        public Void startHistoryPage(RouteRequest2 request) {
            Context context = request.context;
            context.startActivity(StubSingleFragmentWithToolbarActivity.createIntent(context,
                    CommentDeleteHistoryFragment.class,
                    request.extras
            ));
            return null;
        }
    }
}
