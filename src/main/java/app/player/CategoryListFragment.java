/*
 * Shows one category's recommended articles in a paged list, filtered by a sub-tag and a sort
 * order, with a sort panel that opens and closes by animating its height. onCreate builds the tag
 * list, onLayoutReady wires the RecyclerView with the order row as header and a status footer, and
 * becoming visible calls loadFirstPage. Scrolling calls loadNextPage through loadMore, while tag
 * or order changes and pull-to-refresh go through refreshList. The two callbacks own the shared
 * flags loading, dataLoaded and hasData and the page counter, which gate every further request.
 * Visible-range changes and tab selection hand the visible articles' URLs to a preload service.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bilibili.api.BiliApiException;
import com.bilibili.column.api.response.Column;
import com.bilibili.column.api.response.ColumnRecommendData;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ColumnExposureTracker;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.base.BaseTagColumnListFragment;
import com.bilibili.column.ui.base.TagAdapter;
import com.bilibili.column.ui.home.ColumnHomeActivity;
import com.bilibili.column.ui.home.ColumnTabCallback;
import com.bilibili.column.ui.widget.RadioGridGroup;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.TagsView;

/**
 * Category fragment; the adapter, footer view and order header are created once and reused when
 * the view is recreated.
 */
public class CategoryListFragment extends BaseTagColumnListFragment implements ColumnExposureTracker.ExposureListener, ColumnTabCallback {

    /**
     * Id of the category this fragment was created for, read from the arguments; -1 if the
     * argument is absent.
     */
    public int categoryId;
    /**
     * Tag choices: index 0 is a synthetic "all" entry whose id is categoryId, followed by the
     * category's children.
     */
    private ArrayList<Column.Category> tags;
    protected Column.Category category;
    private Column.Category selectedTag;
    /**
     * Sort order picked in the panel; null until a radio button is checked, and requests then fall
     * back to a default order type.
     */
    private Order selectedOrder;

    public static CategoryListFragment newInstance(Column.Category category) {
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(createArgs(category));
        return fragment;
    }

    /**
     * Stores the id narrowed to int alongside the whole parcelable category, and onCreate reads
     * both back.
     */
    private static Bundle createArgs(Column.Category category) {
        Bundle bundle = new Bundle();
        bundle.putInt("arg_id", (int) category.id);
        bundle.putParcelable("arg_category", category);
        return bundle;
    }

    @Override
    public TagAdapter createAdapter() {
        return new CategoryListAdapter();
    }

    @Override
    public TagsView.TagsAdapter createTagsAdapter() {
        return new CategoryTagsAdapter(tags);
    }

    @Override
    public void onTagsInflated() {
        // The tags adapter may not exist yet when this is called, so the list is only pushed when
        // it does.
        if (tagAdapter != null) {
            tagAdapter.setItems(tags);
        }
    }

    @Override
    public void loadMore() {
        loadNextPage();
    }

    @Override
    public boolean hasMore() {
        // More pages are offered only after the first page has succeeded and the last response was
        // not empty.
        return hasData && dataLoaded;
    }

    @Override
    public boolean canLoadMore() {
        // Blocks a second page request while any request is in flight.
        return !loading;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getArguments().getInt("arg_id", -1);
        category = getArguments().getParcelable("arg_category");

        // tag
        tags = new ArrayList<>();
        // The local category here is the synthetic "all" tag, separate from the field
        // this.category.
        Column.Category category = new Column.Category();
        category.name = getString(ColumnRes.StringRes2.column_tag_all);
        category.id = categoryId;
        // Defaults the filter to "all", so the first request asks for the whole category unless
        // saved state restores another tag.
        selectedTag = category;
        tags.add(category);
        if (this.category != null && this.category.children != null) {
            tags.addAll(this.category.children);
        }
        tagAdapter.setItems(tags);

        // helper
        statsHelper = ColumnEventBus.getInstance();
        // 曝光
        exposureTracker = ColumnExposureTracker.create();
        exposureTracker.setListener(this);

        // saved instance state
        if (savedInstanceState != null) {
            // A restored tag replaces the default; only selectedTag is read back here.
            selectedTag = savedInstanceState.getParcelable("selectedTag");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedTag", selectedTag);
        outState.putSerializable("arg_selectedOrder", selectedOrder);
        outState.putParcelableArrayList("hotTags", tags);
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        // Items are recycled when the list is detached, so their views can be reused after the
        // view is recreated.
        LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
        manager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(manager);

        // Both values go through dpToPx; the insets applied below are their difference, 12dp minus
        // 2dp, i.e. 10dp.
        int space1 = ColumnUtils.dpToPx(getApplicationContext(), 12);
        final int space2 = ColumnUtils.dpToPx(getApplicationContext(), 2);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The footer and the order header get no insets; for any other item, adapter
                // position 1 gets only side insets, and every other position also gets a 10dp top
                // inset.
                if (view != loadingView9 && view != orderHolder.itemView) {
                    int pos = parent.getChildAdapterPosition(view);
                    if (pos == 1) {
                        outRect.left = -space2 + space1;
                        outRect.right = -space2 + space1;
                    } else {
                        outRect.left = -space2 + space1;
                        outRect.right = -space2 + space1;
                        outRect.top = -space2 + space1;
                    }
                }
            }
        });
        // Lazy creation keeps the footer, header, adapter and concat adapter alive across
        // onDestroyView and onLayoutReady pairs, so loaded items survive a view rebuild.
        if (loadingView9 == null) {
            loadingView9 = (ViewGroup) LayoutInflater.from(recyclerView.getContext())
                    .inflate(ColumnRes.LayoutRes2.bili_app_layout_loading_view, recyclerView, false);
            loadingView9.setVisibility(View.GONE);
        }

        if (orderHolder == null) {
            orderHolder = OrderHeaderHolder.create(recyclerView, orderClickListener);
        }
        if (adapter == null) {
            adapter = new ColumnAdapter(getActivity(), this) {
                @Override
                public int getFromType() {
                    // Tells the adapter which tag is active, falling back to the category id
                    // before a tag is set.
                    return selectedTag != null ? (int) selectedTag.id : categoryId;
                }

                @Override
                public String getSourceTag() {
                    return ColumnEventBus.ColumnUrls.categoryPage;
                }
            };
        }
        if (concatAdapter == null) {
            // Wraps the article adapter with the order row above and the status footer below; the
            // footer starts hidden.
            concatAdapter = new HeaderAdapter2(adapter);
            concatAdapter.addHeaderView(orderHolder.itemView);
            concatAdapter.addFooterView(loadingView9);

            hideLoadingView();
        }

        recyclerView.setAdapter(concatAdapter);
        if (exposureTracker != null) {
            exposureTracker.attach(recyclerView);
        }
        // On first layout, or after a rebuild that happened before any success, the full loading
        // state is shown.
        if (!dataLoaded) {
            showLoading();
        }
    }

    /**
     * Current page number; incremented before a next-page request, reset to 1 on each first-page
     * success and rolled back on a next-page error.
     */
    protected int page = 1;
    /**
     * Count sent to getRecentIds for next-page requests; taken from the aidsLen of the last
     * non-empty response.
     */
    private int aidsLength;
    /**
     * True while a request is in flight; cleared by success, error and isCancel in both callbacks.
     */
    protected boolean loading;
    /**
     * Set after the first page succeeds; tag and order changes only trigger a reload once it is
     * true.
     */
    protected boolean dataLoaded = false;
    private ViewGroup loadingView9;
    protected ColumnAdapter adapter;

    protected com.bilibili.column.helper.ColumnEventBus statsHelper;
    private ColumnExposureTracker exposureTracker;


    private OrderHeaderHolder orderHolder;
    /**
     * Clicking the order label toggles the sort panel: it collapses it when open, otherwise opens
     * it below the clicked view. The offset is measured against the home activity's tab strip,
     * e.g. label at screen y 400 and strip at y 150 gives a top margin of 250.
     */
    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() instanceof ColumnHomeActivity) {
                if (orderFrame.getVisibility() == View.VISIBLE) {
                    setupTagsView();
                } else {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int[] loc2 = new int[2];
                    ((ColumnHomeActivity) getActivity()).tabStrip.getLocationOnScreen(loc2);
                    int top = location[1] - loc2[1];
                    showOrderPanel(top);
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTagList(view);
        // Pre-selects the tag whose id matches the category's selectedTagId; nothing is selected
        // when no child matches.
        if (this.category.children != null) {
            int find = -1;
            for (int i = 0; i < this.category.children.size(); i++) {
                if (this.category.selectedTagId == this.category.children.get(i).id) {
                    find = i;
                    break;
                }
            }
            if (find >= 0) {
                selectPosition(find + 1); // 所有 的 index -> 0, 所以 +1
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter and the tracker lets the view be released while the fragment keeps
        // both for reuse.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        if (exposureTracker != null) {
            exposureTracker.detach();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ColumnRouter.requestCode && resultCode == Activity.RESULT_OK) {
            handleResultIntent(data);
        }
    }

    private void handleResultIntent(Intent data) {
        // The -1 defaults mark missing extras; the like count is updated only when both the
        // article id and the count are present.
        int likeCount = data.getIntExtra(ColumnRouter.likeCountKey, -1);
        long articleId = data.getLongExtra(ColumnRouter.articleIdKey, -1);
        if (articleId > -1 && likeCount > -1 && adapter != null) {
            adapter.updateLikeCount(articleId, likeCount, true);
        }
    }

    /**
     * Holds the order row shown as the list header: one text view shows the active tag name, the
     * other the sort order and opens the panel.
     */
    private static class OrderHeaderHolder extends RecyclerView.ViewHolder {

        private TextView orderSelectView;
        private TextView orderHeaderView;

        public OrderHeaderHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            orderSelectView = (TextView) itemView.findViewById(ColumnRes.IdRes2.order_select);
            orderHeaderView = (TextView) itemView.findViewById(ColumnRes.IdRes2.order_header);

            if (listener != null) {
                orderSelectView.setOnClickListener(listener);
            }
        }

        public static OrderHeaderHolder create(ViewGroup parent, View.OnClickListener listener) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    ColumnRes.LayoutRes2.bili_column_layout_region_tag_order_header, parent, false);
            return new OrderHeaderHolder(v, listener);
        }
    }

    private HeaderAdapter2 concatAdapter;
    private View orderFrame;
    private View orderContent;
    private View orderShadow;
    private RadioGridGroup radioGroup;
    private int orderHeight;

    /**
     * Binds the sort panel's views; must run before showOrderPanel, setupTagsView or
     * animateShowTags touch them.
     */
    public void setupTagList(View container) {
        orderFrame = container.findViewById(ColumnRes.IdRes2.order_frame);
        // Tapping the dimmed area around the panel closes it.
        orderFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupTagsView();
            }
        });
        orderContent = container.findViewById(ColumnRes.IdRes2.order_content);
        orderShadow = container.findViewById(ColumnRes.IdRes2.order_shadow);
        radioGroup = (RadioGridGroup) orderContent.findViewById(ColumnRes.IdRes2.radio_group);
    }

    public void showOrderPanel(int top) {
        orderFrame.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) orderContent.getLayoutParams();
        // A negative offset, e.g. when the label is above the tab strip, is clamped to 0.
        lp.topMargin = top < 0 ? 0 : top;

        orderContent.setLayoutParams(lp);

        // height 0
        if (orderHeight == 0) {
            radioGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the measurement run once; returning false
                    // skips this frame so the panel does not flash at full height before animating
                    // from 0.
                    radioGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                    orderHeight = radioGroup.getHeight();

                    ValueAnimator animator = createHeightAnimator2(0, orderHeight);
                    animator.setTarget(radioGroup);
                    animator.start();
                    return false;
                }
            });
        } else {
            ValueAnimator animator = createHeightAnimator2(0, orderHeight);
            animator.setTarget(radioGroup);
            animator.start();
        }
    }

    public void setupTagsView() {
        // Closing only happens when the panel is showing; the frame is hidden after the collapse
        // animation ends, so it stays tappable until then.
        if (orderFrame.isShown()) {
            ValueAnimator animator = createHeightAnimator2(orderHeight, 0);
            animator.setTarget(radioGroup);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    orderFrame.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    private ValueAnimator createHeightAnimator2(int start, int end) {
        // d is the signed distance, negative when collapsing, and drives the shadow alpha
        // alongside the height.
        final int d = end - start;
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Shadow alpha tracks progress, e.g. 0 to 300 at value 150 gives 127; collapsing
                // 300 to 0 gives -127 at 150, which abs turns into 127.
                int alpha = (int) ((value / (float) d) * 255);
                orderShadow.getBackground().mutate().setAlpha(Math.abs(alpha));
                // Writes the animated height straight into the layout params and asks for a new
                // layout on every frame.
                radioGroup.getLayoutParams().height = value;
                radioGroup.requestLayout();
            }
        });
        return animator;
    }

    @Override
    public void onPositionChanged(int position) {
        super.onPositionChanged(position);
        // Positions outside the tag list are ignored.
        if (tags == null || tags.isEmpty() || position < 0 || position >= tags.size()) {
            return;
        }

        if (orderHolder != null && orderHolder.orderHeaderView != null) {
            // Switching tags updates the header label, reloads when data is already shown, and
            // reports a "category_" event with the new tag id.
            selectedTag = tags.get(position);
            if (selectedTag != null) {
                orderHolder.orderHeaderView.setText(selectedTag.name);

                if (dataLoaded) {
                    refreshList(false);
                }

                if (getActivity() instanceof ColumnHomeActivity) {
                    String from = ((ColumnHomeActivity) getActivity()).getFrom();
                    long categoryId = selectedTag != null ? selectedTag.id : 0;
                    ColumnEventBus.reportEvent(getActivity(), "category_" + categoryId, from);
                }
            }
        }
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        if (isVisibleToUser) {
            // While visible, a listener reports a category page view and, inside the home
            // activity, a "category_" event with this fragment's category id; hiding the fragment
            // unregisters it.
            statsHelper.register(new ColumnEventBus.Listener() {
                @Override
                public void onEvent() {
                    ColumnEventBus.report(ColumnEventBus.ColumnUrls.categoryPage, String.valueOf(categoryId), "0", "0");

                    if (getActivity() instanceof ColumnHomeActivity) {
                        String from = ((ColumnHomeActivity) getActivity()).getFrom();
                        long categoryId = CategoryListFragment.this.category != null ? CategoryListFragment.this.category.id : 0;
                        ColumnEventBus.reportEvent(getActivity(), "category_" + categoryId, from);
                    }
                }
            });

            // Wires the sort radio group each time the fragment becomes visible.
            animateShowTags();
            updateMoreButtonVisibility();
            if (!dataLoaded) {
                if (selectedTag != null) {
                    loadFirstPage();
                } else {
                    // With no tag selected, the first request is delayed 300ms.
                    radioGroup.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFirstPage();
                        }
                    }, 300);
                }
            }
        } else {
            statsHelper.unregister();
        }
    }

    private void loadFirstPage() {
        // hasData is set before the reply so hasMore stays true across the first load; the footer
        // is hidden while the full-screen loading state shows.
        loading = true;
        hasData = true;
        hideLoadingView();
        showLoading();
        String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
        // animateHideTags returns the API service; the first page is page 1 with 20 items and no
        // recent-id list, and order type 0 is sent when no order is selected.
        animateHideTags().getArticleRecommends(accessKey, selectedTag == null ? categoryId : (int) selectedTag.id,
                1, 20, null,
                selectedOrder == null ? 0 : selectedOrder.orderType, 2).enqueue(firstPageCallback);

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshList(true);
    }

    private void loadNextPage() {
        loading = true;
        // The page is bumped before sending; nextPageCallback's onError steps it back, so a retry
        // asks for the same page.
        page++;
        showLoadingView();
        String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
        // Sends the ids of recent items, limited by aidsLength from the previous response.
        String indices = adapter == null ? null : adapter.getRecentIds(aidsLength);
        animateHideTags().getArticleRecommends(accessKey, selectedTag == null ? categoryId : (int) selectedTag.id,
                page, 20, indices,
                selectedOrder == null ? Order.DEFAULT.orderType : selectedOrder.orderType, 2).enqueue(nextPageCallback);
    }

    private void refreshList(boolean userRefresh) {
        // Pull-to-refresh passes true and skips the full-screen loading state; tag and order
        // changes pass false.
        if (!userRefresh) {
            showLoading();
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        // While a request is in flight, no second one is sent; the refresh indicator is just
        // stopped.
        if (loading) {
            setRefreshCompleted();
        } else {
            hasData = true;
            loading = true;
            String accessKey = BiliAccount.getInstance(getApplicationContext()).getAccessKey();
            // Requests page 1 with an empty recent-id string, and the result goes through
            // firstPageCallback, which replaces the list.
            animateHideTags().getArticleRecommends(accessKey, selectedTag == null ? categoryId : (int) selectedTag.id,
                    1, 20, "",
                    selectedOrder == null ? Order.DEFAULT.orderType : selectedOrder.orderType, 2).enqueue(firstPageCallback);
        }
    }

    /**
     * False after an empty or failed response, which stops hasMore from offering further pages.
     */
    protected boolean hasData;
    private OkRetroGeneralCallback<ColumnRecommendData> firstPageCallback = new OkRetroGeneralCallback<ColumnRecommendData>() {
        @Override
        public void onSuccess(ColumnRecommendData data) {
            // A reply with a non-zero code is treated like a network failure.
            if (data.code != 0) {
                onError(new BiliApiException(data.code, data.message));
            } else {
                loading = false;
                dataLoaded = true;
                hideLoading();
                setRefreshCompleted();
                if (data.data != null && !data.data.isEmpty()) {
                    hasData = true;
                    aidsLength = data.aidsLen;
                    page = 1;
                    // Replaces all items, unlike the next-page path, which appends.
                    adapter.setColumns(data.data);
                    // After 150ms, if the activity is still alive, preloads articles from index 0
                    // up to the last visible position minus the footer position, e.g. footer at 2
                    // and last visible at 7 preloads columns 0 to 5.
                    HandlerFactory.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            if (activityDie()) {
                                return;
                            }
                            if (exposureTracker != null) {
                                int baseIndex = exposureTracker.findFooterPosition();
                                if (baseIndex != -1) {
                                    int max = exposureTracker.getLastVisiblePosition();
                                    openArticlesInRange(0, max - baseIndex);
                                }
                            }
                        }
                    }, 150);
                } else {
                    // An empty first page clears the list and shows the empty state instead of the
                    // footer.
                    adapter.clearColumns();
                    hasData = false;
                    hideLoadingView();
                    showEmpty();
                }
            }
        }

        @Override
        public boolean isCancel() {
            // Any cancelled reply clears the in-flight flag; the reply counts as cancelled when
            // the activity is gone.
            loading = false;
            return activityDie();
        }

        @Override
        public void onError(Throwable t) {
            // A failed first page clears the list and shows the error state.
            setRefreshCompleted();
            loading = false;
            hasData = false;
            adapter.clearColumns();
            hideLoadingView();
            showError();
        }
    };
    private OkRetroGeneralCallback<ColumnRecommendData> nextPageCallback = new OkRetroGeneralCallback<ColumnRecommendData>() {
        @Override
        public void onSuccess(ColumnRecommendData data) {
            if (data.code != 0) {
                onError(new BiliApiException(data.code, data.message));
            } else {
                loading = false;
                // A non-empty page is appended; an empty one ends paging and the footer shows the
                // no-data text.
                if (data.data != null && !data.data.isEmpty()) {
                    hasData = true;
                    aidsLength = data.aidsLen;
                    adapter.insertColumns(data.data, true);
                } else {
                    hasData = false;
                    showNoDataView();
                }
            }
        }

        @Override
        public boolean isCancel() {
            loading = false;
            return activityDie();
        }

        @Override
        public void onError(Throwable t) {
            loading = false;
            page--;
            showLoadFailedView();
        }
    };

    public ColumnApiService animateHideTags() {
        // Returns the API service from ServiceLocator, used by every request in this fragment.
        return ServiceLocator.getService(ColumnApiService.class);
    }

    private void hideLoadingView() {
        if (loadingView9 != null) {
            loadingView9.setVisibility(View.GONE);
        }
    }

    private void showLoadingView() {
        if (loadingView9 != null) {
            // The loading and no-data states remove the footer's click listener; the failed state
            // installs one.
            loadingView9.setOnClickListener(null);
            loadingView9.setVisibility(View.VISIBLE);
            loadingView9.findViewById(ColumnRes.IdRes2.loading).setVisibility(View.VISIBLE);
            ((TextView) loadingView9.findViewById(ColumnRes.IdRes2.text1)).setText(ColumnRes.StringRes2.column_loading);
        }
    }

    private void showNoDataView() {
        if (loadingView9 != null) {
            loadingView9.setOnClickListener(null);
            loadingView9.setVisibility(View.VISIBLE);
            loadingView9.findViewById(ColumnRes.IdRes2.loading).setVisibility(View.GONE);
            ((TextView) loadingView9.findViewById(ColumnRes.IdRes2.text1)).setText(ColumnRes.StringRes2.column_list_no_data_tips);
        }
    }

    private void showLoadFailedView() {
        if (loadingView9 != null) {
            loadingView9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击无操作
                }
            });
            loadingView9.setVisibility(View.VISIBLE);
            loadingView9.findViewById(ColumnRes.IdRes2.loading).setVisibility(View.GONE);
            ((TextView) loadingView9.findViewById(ColumnRes.IdRes2.text1)).setText(ColumnRes.StringRes2.column_load_failed_with_click);
        }
    }

    public void animateShowTags() {
        if (radioGroup != null) {
            // Reads the order type saved on the home activity, so the checked button reflects it
            // when this tab becomes visible.
            int orderType = ((ColumnHomeActivity) getActivity()).getSavedPosition();
            radioGroup.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged2(RadioGridGroup group, int i) {
                    setupTagsView();
                    selectedOrder = (Order) group.findViewById(i).getTag();
                    if (orderHolder != null && orderHolder.orderSelectView != null && selectedOrder != null) {
                        orderHolder.orderSelectView.setText(selectedOrder.header);
                    }

                    if (dataLoaded) {
                        refreshList(false);
                    }
                    ((ColumnHomeActivity) getActivity()).setSavedPosition(selectedOrder.orderType);
                }
            });
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                // Buttons are tagged in child order with these six orders, and the tag is set
                // before check() so the listener can find it.
                Order[] orders = new Order[]{Order.DEFAULT, Order.SUBMIT_TIME, Order.LIKE, Order.REPLY, Order.COLLECTION, Order.READ};
                View item = radioGroup.getChildAt(i);
                item.setTag(orders[i]);

                if (orderType == orders[i].orderType) {
                    radioGroup.check(item.getId());
                }

            }
        }
    }

    /**
     * The home's pager selected this tab: the articles it shows are preloaded, as after a load.
     */
    public void onTabSelected() {
        // Preloads only when the tracker reports it should, using the same footer-relative range
        // as the first-page callback.
        if (exposureTracker != null && exposureTracker.shouldReport()) {
            int baseIndex = exposureTracker.findFooterPosition();
            if (baseIndex != -1) {
                openArticlesInRange(0, exposureTracker.getLastVisiblePosition() - baseIndex);
            }
        }
    }

    @Override
    public void onVisibleRangeChanged(int start, int end) {
        openArticlesInRange(start, end);
    }

    private void openArticlesInRange(int start, int end) {
        if (adapter != null) {
            List<Column> columns = adapter.getColumns();
            ArrayList<String> preloadUrlList = new ArrayList<>();
            int size = columns.size();
            // The range is inclusive; indices outside the loaded columns are skipped, so a
            // negative end yields an empty list, which is still sent to the preload service.
            for (int i = start; i <= end; i++) {
                if (i < 0 || i >= size) {
                    continue;
                }
                // Each URL is a fixed prefix followed by the column id.
                preloadUrlList.add("https://www.reader.example/read/app/" + columns.get(i).id);
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("extra_key_url_list", preloadUrlList);
            ColumnUtils.startPreloadService(getActivity(), bundle);
        }
    }

    @Override
    public void onColumnTabVisible() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
                // When scrolled past item 5, jumps to 5 first, so the smooth scroll back to the
                // top covers at most five items.
                if (lm.findFirstVisibleItemPosition() > 5) {
                    recyclerView.scrollToPosition(5);
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        }
    }

    /**
     * Feeds the tag strip with the same list as tags, labelling each entry by name.
     */
    static class CategoryTagsAdapter extends TagsView.TagsAdapter<Column.Category> {
        public CategoryTagsAdapter(List<Column.Category> tags) {
            super(tags);
        }

        @Override
        public CharSequence toText(Column.Category data) {
            return data.name;
        }
    }
}
