/*
 * Shows an author's space modules in a six-column grid, taking each item's width from the
 * adapter's span for its view type, and reports module exposure while the page is visible on the
 * main tab. Data lives in the hosting activity, which must implement AuthorSpaceDataSource. The
 * adapter is refreshed on resume and again when the activity signals through onLoaded. The scroll
 * listener reports each module type at most once per fragment instance, recording it in
 * reportedTypes. When the page becomes visible, ensureScrollable nudges the list by one pixel so
 * the listener runs even before the user scrolls.
 */
package tv.danmaku.bili.ui.author.pages;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import app.player.ItemPagerAdapter2;
import app.player.TrackablePage;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.HashSet;
import java.util.Set;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.RecyclerFragment;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.SpaceStatsReporter;
import tv.danmaku.bili.widget.LoadingImageView;

public class AuthorSpaceFragment extends RecyclerFragment implements TrackablePage, SpaceLoadListener {

    /**
     * Author id read from the "mid" argument; passed to every exposure report and to the page
     * params.
     */
    private long mid;
    /**
     * Read from the "anchor_tab" argument; exposure reporting and page tracking run only while it
     * equals "main", and it is set to "main" once the page is hidden.
     */
    private String anchorTab;
    private LoadingImageView imageView;

    private GridLayoutManager layoutManager;
    private AuthorPagesAdapter adapter;
    /**
     * Last value given to setUserVisibleCompat; the scroll listener reports nothing while it is
     * false.
     */
    private boolean userVisible;
    /**
     * Module types already reported; nothing in this class clears it, so a type is reported once
     * per fragment instance, and ensureScrollable only nudges while it is empty.
     */
    private Set<String> reportedTypes = new HashSet<>();
    /**
     * Screen height in pixels; it stays 0 if there was no activity when the list was created, and
     * then isItemVisible rejects every item.
     */
    private int screenHeight;
    /**
     * Reused by isItemVisible and created on first use, so scrolling does not allocate a new Rect
     * for each check.
     */
    private Rect visibleRect;

    /**
     * Walks the visible positions, maps each view type to a report type and reports a type the
     * first time one of its items is really on screen.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (!isMainTab()) return;
            if (!userVisible || layoutManager == null || adapter == null) return;

            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            String type = null;
            for (int i = start; i <= end; i++) {
                // View types for which spaceModeToType gives empty text are not reported modules
                // and are skipped.
                type = SpaceReportHelper.spaceModeToType(adapter.getItemViewType(i));
                if (!TextUtils.isEmpty(type) && !reportedTypes.contains(type)) {
                    // 确保itemView可见
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
                    // A position without a bound holder is skipped without recording its type, so
                    // a later scroll can still report it.
                    if (viewHolder == null) continue;
                    if (!isItemVisible(viewHolder.itemView)) continue;

                    // Shop and live types are reported as bars; every other type is reported as a
                    // module.
                    if (TextUtils.equals(type, SpaceReportHelper.SpaceModeEnum.SHOP.type) || TextUtils.equals(type, SpaceReportHelper.SpaceModeEnum.LIVE.type)) {
                        SpaceReportHelper.reportBarShow(mid, type);
                    } else {
                        SpaceReportHelper.reportModuleShow(mid, type);
                    }

                    BLog.d("AuthorSpaceFragment", "addtype= " + type);
                    // Recorded only after a report, so items that failed the visibility checks
                    // stay eligible.
                    reportedTypes.add(type);
                }
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments come from newInstance or the route handler; without them getArguments returns
        // null and this line throws.
        mid = args.getLong("mid");
        anchorTab = args.getString("anchor_tab");
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onRecyclerViewCreated(recyclerView, savedInstanceState);
        // Seven density-independent pixels of side padding; for example, density 3.0 gives 21 px
        // on each side.
        int paddingValue = (int) (getResources().getDisplayMetrics().density * 7);
        recyclerView.setPadding(paddingValue, 0, paddingValue, 0);
        if (getActivity() != null) {
            screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
        }

        // The activity must implement AuthorSpaceDataSource, or this cast throws
        // ClassCastException.
        adapter = new AuthorPagesAdapter(getActivity(), (AuthorSpaceDataSource) getActivity());
        // Six columns, so spans divide a row evenly: an item with span 3 takes half a row and one
        // with span 2 takes a third.
        layoutManager = new GridLayoutManager(getActivity(), 6);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(adapter.createItemDecoration(getActivity()));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                return adapter.spanForType(viewType);
            }
        });

        recyclerView.addOnScrollListener(scrollListener);
    }

    // 曝光上报 所需
    private boolean isItemVisible(@NonNull View view) {
        if (!view.isShown() || screenHeight == 0) {
            return false;
        }
        if (visibleRect == null) {
            visibleRect = new Rect();
        }
        view.getGlobalVisibleRect(visibleRect);
        return visibleRect.top < screenHeight;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
    }


    /*SpaceLoadListener的回调方法*/
    @Override
    public void onLoaded(AuthorSpaceDataSource dataSource) {
        refreshAdapter();
    }

    /**
     * Skipped once the activity is gone or the fragment is not attached; the adapter is refreshed
     * only when the activity is a data source.
     */
    public void refreshAdapter() {
        if (activityDie() || !isAdded() || isDetached()) {
            return;
        }
        AuthorSpaceDataSource ds = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof AuthorSpaceDataSource) {
            ds = (AuthorSpaceDataSource) activity;
        }

        if (ds != null) {
            adapter.refreshItems();
        }
    }

    @Override
    public void setUserVisibleCompat(boolean userVisible) {
        super.setUserVisibleCompat(userVisible);
        this.userVisible = userVisible;
        if (userVisible) {
            SpaceStatsReporter.reportStatus(isSpaceActive(), "space_index_show");
            ensureScrollable();
        } else {
            // After the page is hidden, anchorTab reads "main", so later visits count as the main
            // tab for tracking and exposure.
            anchorTab = "main";
        }
    }

    /**
     * At the top of the list, and with nothing yet reported, scrolling by one pixel fires
     * onScrolled so that modules already on screen are reported without user input.
     */
    public void ensureScrollable() {
        if (getRecyclerView() != null) {
            if (getRecyclerView().computeVerticalScrollOffset() == 0 && reportedTypes.isEmpty()) {
                getRecyclerView().scrollBy(0, 1);
            }
        }
    }

    /**
     * Returns false when the activity is not a data source; otherwise returns whether its data has
     * loaded.
     */
    private boolean isSpaceActive() {
        AuthorSpaceDataSource dataSource = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof AuthorSpaceDataSource) {
            dataSource = (AuthorSpaceDataSource) activity;
        }
        return dataSource == null ? false : dataSource.isLoaded();
    }

    /**
     * The title is stored under "name"; onCreate reads back only "mid" and "anchor_tab".
     */
    public static AuthorSpaceFragment newInstance(long mid, String title, String tabName) {
        AuthorSpaceFragment fragment = new AuthorSpaceFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("mid", mid);
        bundle.putString("name", title);
        bundle.putString("anchor_tab", tabName);
        fragment.setArguments(bundle);
        return fragment;
    }

    // 展示摸个rv界面state
    @Override
    public void showNoData() {
        if (imageView != null) {
            if (!imageView.isShown()) {
                imageView.setVisibility(View.VISIBLE);
            }

            imageView.showError();
            imageView.setImageResource(AppResources.AppDrawable.img_holder_error_style2);
            imageView.setTipsText(AppResources.StringRes2.br_tips_load_error);
        }

    }


    // 供ItemPagerAdapter 桥接
    @Override
    public Fragment createFragment() {
        // The pager's factory gets this instance itself, not a new one.
        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageView = null;
    }


    // 供epg上报所需
    private boolean isMainTab() {
        return TextUtils.equals(anchorTab, "main");
    }

    @Override
    public String getPageName() {
        // Fixed page id for page-view tracking; isTrackable limits tracking to the main tab.
        return "main.space.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        Bundle bundle = new Bundle();
        bundle.putString("up_mid", String.valueOf(mid));
        return bundle;
    }

    @Override
    public boolean isTrackable() {
        return isMainTab();
    }


    /**
     * Router action that builds the space page from the route's extras "mid", "name" and
     * "anchor_tab".
     */
    public static class SpaceRouteHandler implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return createFragment(request);
        }

        public ItemPagerAdapter2.FragmentFactory createFragment(RouteRequest2 request) {
            Bundle bundle = request.extras;
            return newInstance(bundle.getLong("mid"), bundle.getString("name"), bundle.getString("anchor_tab"));
        }
    }
}
