/*
 * Base fragment for a category's video list: it pairs a horizontal bar of similar tags above the
 * list with a full tag panel that slides open and closed over the content. Subclasses supply both
 * tag adapters, fill similarTags and call updateTagsBar, and get tag picks from the bar or the
 * panel through onSimilarTagSelected. The panel is inflated from a ViewStub on the first
 * showFilter, and its content height is measured on a pre-draw pass. That height then drives the
 * expand and collapse animations. The chosen tag index is kept across recreation through the saved
 * state bundle.
 */
package com.bilibili.pegasus.category;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.player.AppResources4;
import app.player.BaseFragment3;

import com.bilibili.lib.image.ImageScrollListener;
import com.bilibili.pegasus.category.api.RegionApiManager;
import com.bilibili.pegasus.category.api.SimilarTag;

import java.util.ArrayList;

import tv.danmaku.bili.category.CategoryMeta;
import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.TagsView;
import tv.danmaku.bili.widget.recycler.HLinearLayoutManager;

public abstract class BaseTagVideoListFragment extends BaseFragment3 {
    protected RecyclerView recyclerView;
    protected FrameLayout tagsBar;
    protected RecyclerView tagsRecycler;
    protected LoadingImageView loadingView;

    protected BaseCategoryAdapter<SimilarTag> adapter;
    protected TagsView.TagsAdapter tagsAdapter;
    protected TagsView verticalTagsView;
    /**
     * Index of the chosen tag; -1 means none. It is restored in onCreate and applied to the bar in
     * initTagList and to the panel in showFilter.
     */
    protected int selectedIndex;

    protected CategoryMeta categoryMeta;
    protected ArrayList<SimilarTag> similarTags;

    private ViewStub tagsFilterStub;
    private View filterView;
    private View contentView;
    /**
     * Measured height of the panel's content; 0 means not yet measured, which makes showFilter
     * wait for a pre-draw pass before animating.
     */
    private int filterHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedIndex = savedInstanceState != null ?
                savedInstanceState.getInt("selectedPosition") : -1;
        // The adapter is built here so that it exists when onViewCreated later attaches it to the
        // tag bar.
        adapter = createAdapter();
        // The fragment arguments must carry a "category" parcelable; its type name is used when
        // the expand button is tracked.
        categoryMeta = getArguments().getParcelable("category");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedPosition", selectedIndex);
        // Records whether the tag panel was open at save time.
        outState.putBoolean("showTags", isFilterShown());
    }

    protected boolean isFilterShown() {
        return filterView != null && filterView.getVisibility() == View.VISIBLE;
    }

    protected abstract BaseCategoryAdapter<SimilarTag> createAdapter();

    protected abstract TagsView.TagsAdapter createTagsAdapter();

    @Override
    protected View onCreateView(LayoutInflater inflater, SwipeRefreshLayout container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources4.layout.bili_app_fragment_subcategory, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(AppResources4.id.recycler);
        recyclerView.addOnScrollListener(new ImageScrollListener());
        tagsBar = (FrameLayout) view.findViewById(AppResources4.id.tags_bar);
        tagsRecycler = (RecyclerView) view.findViewById(AppResources4.id.tags);
        loadingView = (LoadingImageView) view.findViewById(AppResources4.id.loading_layout);
        // initTagList runs first because it attaches the adapter and may show the bar.
        // onListAttached is the subclass hook that runs after the bar is set up. The filter stub
        // is added last.
        initTagList(view);
        onListAttached();
        addTagsFilterStub(view);
    }

    private void addTagsFilterStub(View view) {
        RelativeLayout content = (RelativeLayout) view.findViewById(AppResources4.id.frame);
        // The stub is created in code and added to the frame at full width and wrap-content
        // height, so the panel layout is inflated only when it is first opened.
        ViewStub stub = new ViewStub(view.getContext());
        stub.setLayoutResource(AppResources4.layout.bili_app_layout_tags_filter);
        content.addView(stub, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tagsFilterStub = stub;
        // A recreated view gets a new stub, so the panel from an earlier view is not reused.
        filterView = null;
        // Clearing the height forces the panel that a new stub inflates to be measured again.
        filterHeight = 0;
    }

    private void initFilterView() {
        verticalTagsView = (TagsView) filterView.findViewById(AppResources4.id.tags_vertical);
        // One listener serves both the collapse control and taps on the panel's own background, so
        // either of them closes the panel.
        TagsView.OnCollapseClickListener listener = new TagsView.OnCollapseClickListener() {
            @Override
            public void onClick(View view) {
                hideFilter();
            }
        };
        verticalTagsView.setOnCollapseClickListener(listener);
        filterView.setOnClickListener(listener);
        tagsAdapter = createTagsAdapter();
        verticalTagsView.setTagsAdapter(tagsAdapter);
        verticalTagsView.setOnTagSelectedListener(new TagsView.OnTagSelectedListener() {
            @Override
            public void onTagSelected(TagsView view, int position) {
                // The panel closes before the pick is passed on. The panel's position goes to the
                // same hook that the bar's picks use.
                hideFilter();
                onSimilarTagSelected(position);
            }
        });
        contentView = filterView.findViewById(AppResources4.id.content);
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs once: it removes itself, stores the laid-out height and returns false so
                // this frame is not drawn.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                filterHeight = contentView.getHeight();
                return false;
            }
        });
    }

    protected void onListAttached() {
    }

    private void initTagList(View view) {
        LinearLayoutManager layoutManager = new HLinearLayoutManager(view.getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setSmoothScrollbarEnabled(true);
        tagsRecycler.setLayoutManager(layoutManager);
        // The bar shares the adapter built in onCreate, and its picks go to onSimilarTagSelected.
        tagsRecycler.setAdapter(adapter);
        adapter.setListener(new BaseCategoryAdapter.OnTagSelectedListener() {
            @Override
            public void onTagSelected(int id) {
                onSimilarTagSelected(id);
            }
        });
        tagsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Puts half the spacing on each inner side and none on the outer edges. With 16 px
                // spacing the first item gets left 0 and right 8, middle items get 8 and 8, and
                // the last gets left 8 and right 0, so each gap between neighbours is 16 px. A
                // single item takes the first branch.
                final int spacing = view.getResources().getDimensionPixelSize(AppResources4.dimen.item_spacing);
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    // the first
                    outRect.left = 0;
                    outRect.right = spacing / 2;
                } else if (position == state.getItemCount() - 1) {
                    // the last
                    outRect.right = 0;
                    outRect.left = spacing / 2;
                } else {
                    outRect.left = spacing / 2;
                    outRect.right = spacing / 2;
                }
            }
        });
        tagsRecycler.setHasFixedSize(true);
        // On recreation the saved choice is highlighted and scrolled into view; -1 skips both.
        if (selectedIndex >= 0) {
            adapter.selectPosition(selectedIndex);
            layoutManager.scrollToPosition(selectedIndex);
        }
        ((ImageView) view.findViewById(AppResources4.id.more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
                // Each open of the panel from the expand button is reported with the category's
                // type name.
                CategoryTracker.trackSubdirectoryTagExpansionClick(categoryMeta.mTypeName);
            }
        });
        // Shows the bar at once if similarTags was filled before the view existed.
        updateTagsBar();
    }

    protected void onSimilarTagSelected(int id) {
    }

    protected void updateTagsBar() {
        // tagsBar is null until onViewCreated, so calls before that change nothing. A null or
        // empty tag list hides the bar instead of filling the adapter.
        if (tagsBar != null) {
            if (similarTags != null && !similarTags.isEmpty()) {
                adapter.setItems(similarTags);
                tagsBar.setVisibility(View.VISIBLE);
            } else {
                tagsBar.setVisibility(View.GONE);
            }
        }
    }

    private void showFilter() {
        // The swipe-to-refresh layout is hidden while the panel is open and shown again in
        // hideFilter.
        hideSwipeRefreshLayout();
        // After the first inflate the same panel is made visible again. Otherwise the stub is
        // inflated and wired, and that can happen only once per stub.
        if (filterView != null && verticalTagsView != null) {
            filterView.setVisibility(View.VISIBLE);
        } else {
            filterView = tagsFilterStub.inflate();
            initFilterView();
        }
        // Keeps the panel's highlighted tag in step with the bar's.
        verticalTagsView.setSelectedPosition(selectedIndex);
        // A height of 0 means the panel was never measured, so the expand waits for the next
        // pre-draw pass. Later opens animate straight away from the stored height.
        if (filterHeight == 0) {
            contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                    filterHeight = contentView.getHeight();
                    animateFilterExpand();
                    return false;
                }
            });
        } else {
            animateFilterExpand();
        }
    }

    private void hideFilter() {
        animateFilterCollapse();
        showSwipeRefreshLayout();
    }

    private void animateFilterCollapse() {
        // Collapses from whatever height the content has now, so a close during an expand starts
        // from the partly open height.
        ValueAnimator animator = createHeightAnimator(contentView.getHeight(), 0);
        animator.setTarget(contentView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Set to GONE only after the animation ends, so the panel stays on screen while it
                // shrinks and then stops taking up layout or taps.
                filterView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    private void animateFilterExpand() {
        // Each open grows the content from 0 back to the stored full height.
        ValueAnimator animator = createHeightAnimator(0, filterHeight);
        animator.setTarget(contentView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    private ValueAnimator createHeightAnimator(int from, int to) {
        final int distance = to - from;
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        // Both directions last 200 ms and ease in and out.
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int height = (int) animation.getAnimatedValue();
                // Background alpha follows the share of the distance covered. Expanding 0 to 400
                // at a value of 100 gives 100/400*255 = 63. Collapsing 400 to 0 at 300 gives
                // 300/-400*255 = -191, which Math.abs turns into 191, so the backdrop fades as the
                // panel shrinks.
                int alpha = (int) ((float) height / distance * 255);//curVal / total * deltaAlpha
                // mutate gives this view's background its own state, so the alpha change does not
                // reach other views that share the drawable.
                filterView.getBackground().mutate().setAlpha(Math.abs(alpha));
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                // The height is written into the layout params on each frame, and requestLayout
                // applies it.
                params.height = height;
                contentView.requestLayout();
            }
        });
        return animator;
    }

    public void hideLoading() {
        // The loading view exists only while the fragment's view does, so these calls do nothing
        // before onViewCreated.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            // isShown also checks ancestors, so the view is set to VISIBLE only when it is not
            // already on screen.
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.startLoading();
        }
    }

    public void showEmpty() {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // The same view serves as both loader and empty state: here it swaps to the empty
            // image and shows its empty tips.
            loadingView.setImageResource(AppResources4.drawable.ic_load_empty);
            loadingView.showEmptyTips();
        }
    }

    /**
     * Sort choices for the list. Each pairs a header string and a label string with the API sort
     * key. DEFAULT has a null key.
     */
    protected enum Order {
        DEFAULT(AppResources4.string.list_order_by_default, AppResources4.string.list_order_default, null),
        NEWEST(AppResources4.string.list_order_by_new, AppResources4.string.list_order_new, RegionApiManager.ListOrder.SENDDATE),
        HOT(AppResources4.string.list_order_by_hot, AppResources4.string.list_order_hot, RegionApiManager.ListOrder.VIEW),
        COMMENT(AppResources4.string.list_order_by_comment, AppResources4.string.list_order_comment, RegionApiManager.ListOrder.REPLY),
        DM(AppResources4.string.list_order_by_dm, AppResources4.string.list_order_dm, RegionApiManager.ListOrder.DANMAKU),
        STOW(AppResources4.string.list_order_by_stow, AppResources4.string.list_order_stow, RegionApiManager.ListOrder.FAVORITE);

        public int header;
        public int text;
        public RegionApiManager.ListOrder order;

        Order(int header, int text, RegionApiManager.ListOrder order) {
            this.header = header;
            this.text = text;
            this.order = order;
        }
    }
}
