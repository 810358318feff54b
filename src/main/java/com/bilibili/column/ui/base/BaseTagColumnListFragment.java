/*
 * List fragment with a horizontal tag strip, an expandable tag filter overlay, a loading overlay
 * and load-more on scroll. The selected tag index is shared by the strip and the filter. It is
 * saved with the filter's open state and restored on recreation. The filter is either inflated at
 * once when restored open, or left as a stub until showTags first opens it. Its content then
 * animates in and out by height. Subclasses supply both adapters and the onTagsInflated,
 * onPositionChanged and load-more hooks; the Order enum maps list order codes to string resources.
 */
package com.bilibili.column.ui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.BaseFragment3;
import app.player.ColumnResources;

import com.bilibili.column.ui.widget.HLinearLayoutManager;

import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.TagsView;

public abstract class BaseTagColumnListFragment extends BaseFragment3 {

    /**
     * Created in onCreate, before any view, so onViewCreated can rely on it and it survives view
     * recreation.
     */
    public TagAdapter tagAdapter;
    public RecyclerView recyclerView;
    private RecyclerView tagRecyclerView;
    private LoadingImageView loadingView;
    private TagsView.TagsAdapter tagsAdapter;

    /**
     * Index of the selected tag, shared by strip and filter; it is saved and restored through the
     * instance state.
     */
    private int selectedPosition;
    /**
     * Placeholder that showTags inflates on the first open when the filter was not restored.
     */
    private ViewStub tagsViewStub;
    private ImageView moreButton;
    /**
     * Root of the filter overlay; it is null until inflated and reset in onDestroyView.
     */
    private View tagsFilterView;
    private TagsView tagsView;
    private View tagsContent;
    /**
     * Natural height of the filter content and the target of the expand animation; 0 means not yet
     * measured.
     */
    private int tagsContentHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state, or without the key, the first tag (0) is selected.
        selectedPosition = savedInstanceState != null ? savedInstanceState.getInt("selectedPosition") : 0;
        tagAdapter = createAdapter();
    }

    /**
     * Each order has a short header string, a full text string and a numeric code. The codes do
     * not follow declaration order: READ is 5 and LIKE is 2.
     */
    public enum Order {
        DEFAULT(ColumnResources.string.column_list_order_by_default_s, ColumnResources.string.column_list_order_by_default, 0),
        SUBMIT_TIME(ColumnResources.string.column_list_order_by_submission_time_s, ColumnResources.string.column_list_order_by_submission_time, 1),
        READ(ColumnResources.string.column_list_order_by_read_s, ColumnResources.string.column_list_order_by_read, 5),
        REPLY(ColumnResources.string.column_list_order_by_reply_s, ColumnResources.string.column_list_order_by_reply, 3),
        LIKE(ColumnResources.string.column_list_order_by_like_s, ColumnResources.string.column_list_order_by_like, 2),
        COLLECTION(ColumnResources.string.column_list_order_by_collection_s, ColumnResources.string.column_list_order_by_collection, 4);

        @StringRes
        public int header;
        @StringRes
        public int text;
        public int orderType;

        Order(@StringRes int header, @StringRes int text, int orderType) {
            this.header = header;
            this.text = text;
            this.orderType = orderType;
        }

        /**
         * Reverse lookup by code: 3 gives REPLY. Any unknown code, such as 7 or -1, falls back to
         * DEFAULT.
         */
        public static Order findOrderType(int type) {
            Order order;
            switch (type) {
                case 1:
                    order = SUBMIT_TIME;
                    break;
                case 2:
                    order = LIKE;
                    break;
                case 3:
                    order = REPLY;
                    break;
                case 4:
                    order = COLLECTION;
                    break;
                case 5:
                    order = READ;
                    break;
                case 0:
                default:
                    order = DEFAULT;
                    break;
            }
            return order;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back: the position in onCreate and the open flag in onViewCreated.
        outState.putInt("selectedPosition", selectedPosition);
        outState.putBoolean("showTags", isTagsShowing());
    }

    public boolean isTagsShowing() {
        // Still true while the collapse animation runs, because the view becomes GONE only when it
        // ends.
        return tagsFilterView != null && tagsFilterView.getVisibility() == View.VISIBLE;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable SwipeRefreshLayout parent,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ColumnResources.layout.bili_column_fragment_subcategory, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Steps run in a fixed order: list and scroll listener, loading view, tag strip, the
        // onLayoutReady hook, reapplying the selection, then the filter or its stub.
        recyclerView = view.findViewById(ColumnResources.id.recycler);
        recyclerView.addOnScrollListener(scrollListener);
        tagRecyclerView = view.findViewById(ColumnResources.id.tags);
        ViewGroup loadingLayout = view.findViewById(ColumnResources.id.loading_layout);

        // loading_layout must be a FrameLayout; otherwise no loading view is made and the show and
        // hide methods do nothing.
        addLoadingView(loadingLayout);

        setupTagList(view);

        onLayoutReady();

        tagAdapter.setSelectedPosition(selectedPosition);

        FrameLayout frameLayout = view.findViewById(ColumnResources.id.frame);
        // A filter restored open is inflated and set up at once with no animation; its height is
        // still unmeasured at this point.
        if (savedInstanceState != null && savedInstanceState.getBoolean("showTags")) {
            tagsFilterView = LayoutInflater.from(view.getContext())
                    .inflate(ColumnResources.layout.bili_column_layout_tags_filter, frameLayout, false);
            frameLayout.addView(tagsFilterView);
            setupTagsView();
            tagsView.setSelectedPosition(selectedPosition);
        } else {
            // The tags filter is inflated lazily the first time it is shown.
            ViewStub viewStub = new ViewStub(view.getContext());
            viewStub.setLayoutResource(ColumnResources.layout.bili_column_layout_tags_filter);
            frameLayout.addView(viewStub);
            // Kept so showTags can inflate the filter later.
            tagsViewStub = viewStub;
        }
    }

    /**
     * Called once per fragment instance, from onCreate.
     */
    public abstract TagAdapter createAdapter();

    /**
     * Called each time a filter is inflated and set up.
     */
    public abstract TagsView.TagsAdapter createTagsAdapter();

    public abstract void onTagsInflated();

    public void addLoadingView(ViewGroup parent) {
        if (parent instanceof FrameLayout) {
            if (loadingView == null) {
                loadingView = new LoadingImageView(parent.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                loadingView.setLayoutParams(params);
                loadingView.setVisibility(View.GONE);
                parent.addView(loadingView);
            } else {
                if (loadingView.getParent() != null) {
                    ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                }
                parent.addView(loadingView);
            }
        }
    }

    /**
     * Runs once per inflated tags filter: the subclass hook first, then the shared set-up.
     */
    private void setupTagsView() {
        onTagsInflated();
        tagsView = tagsFilterView.findViewById(ColumnResources.id.tags_vertical);
        TagsView.OnCollapseClickListener collapseClickListener = new TagsView.OnCollapseClickListener() {
            @Override
            public void onClick(View v) {
                hideTags();
            }
        };
        tagsView.setOnCollapseClickListener(collapseClickListener);
        // Tapping the overlay outside the tag grid collapses it, just like the collapse button.
        tagsFilterView.setOnClickListener(collapseClickListener);
        tagsAdapter = createTagsAdapter();
        tagsView.setTagsAdapter(tagsAdapter);
        tagsView.setOnTagSelectedListener(new TagsView.OnTagSelectedListener() {
            @Override
            public void onTagSelected(TagsView tagsView, int position) {
                // The filter closes first, then the selection is applied, which also scrolls the
                // strip to the tag.
                hideTags();
                selectPosition(position);
            }
        });
        // The part whose height is animated when the filter opens and closes.
        tagsContent = tagsFilterView.findViewById(ColumnResources.id.content);
    }

    public void onLayoutReady() {
    }

    private void setupTagList(View view) {
        LinearLayoutManager layoutManager = new HLinearLayoutManager(view.getContext());
        // Children are recycled on detach, and the size is fixed because tags never change the
        // strip's own size.
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setItemPrefetchEnabled(true);
        tagRecyclerView.setLayoutManager(layoutManager);
        tagRecyclerView.setAdapter(tagAdapter);
        tagAdapter.setSelectListener(new TagAdapter.OnTagSelectListener() {
            @Override
            public void onTagSelected(int position) {
                selectPosition(position);
            }
        });
        // Inner edges get half the spacing and the outer edges get none. With 16px spacing, the
        // first item is 0/8, middle items are 8/8 and the last is 8/0, giving 16px between
        // neighbours.
        tagRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int spacing = view.getResources().getDimensionPixelSize(ColumnResources.dimen.item_spacing);
                int pos = parent.getChildLayoutPosition(view);
                if (pos == 0) {
                    outRect.left = 0;
                    outRect.right = spacing / 2;
                } else if (pos == state.getItemCount() - 1) {
                    outRect.right = 0;
                    outRect.left = spacing / 2;
                } else {
                    outRect.left = spacing / 2;
                    outRect.right = spacing / 2;
                }
            }
        });
        tagRecyclerView.setHasFixedSize(true);
        // Position 0 needs no scroll; other restored positions are scrolled into view.
        if (selectedPosition > 0) {
            tagAdapter.setSelectedPosition(selectedPosition);
            layoutManager.scrollToPosition(selectedPosition);
        }
        moreButton = view.findViewById(ColumnResources.id.more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button opens the full filter.
                showTags();
            }
        });
    }

    /**
     * Hides the more button when every tag fits. The strip must be laid out, since the cast needs
     * the LinearLayoutManager set in setupTagList.
     */
    public void updateMoreButtonVisibility() {
        if (tagRecyclerView != null) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) tagRecyclerView.getLayoutManager();
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == RecyclerView.NO_POSITION) {
                // Not laid out yet; check again shortly.
                moreButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with 5 tags, first fully visible 0 and last 4 give INVISIBLE; a
                        // last of 3 gives VISIBLE. If still not laid out after 200 ms, the first
                        // is -1, so the button shows.
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && layoutManager.getItemCount() - 1 <= layoutManager.findLastCompletelyVisibleItemPosition()) {
                            moreButton.setVisibility(View.INVISIBLE);
                        } else {
                            moreButton.setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);
            } else if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && layoutManager.getItemCount() - 1 <= layoutManager.findLastCompletelyVisibleItemPosition()) {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                moreButton.setVisibility(View.INVISIBLE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The strip is always updated and scrolled, even for the same tag, but onPositionChanged fires
     * only when the index changes. Both the strip and the filter route selections here.
     */
    protected void selectPosition(int position) {
        tagAdapter.setSelectedPosition(position);
        tagRecyclerView.smoothScrollToPosition(position);
        if (selectedPosition != position) {
            selectedPosition = position;
            onPositionChanged(position);
        }
    }

    public void onPositionChanged(int position) {
    }

    public void showTags() {
        // The swipe-to-refresh layout is hidden while the filter is open and restored by hideTags.
        hideSwipeRefreshLayout();
        if (tagsFilterView != null && tagsView != null) {
            tagsFilterView.setVisibility(View.VISIBLE);
        } else {
            // First open without a restored filter: the stub is replaced by the real layout, which
            // is then set up.
            tagsFilterView = tagsViewStub.inflate();
            setupTagsView();
        }
        tagsView.setSelectedPosition(selectedPosition);

        // On first open the content is measured just before drawing. The listener removes itself
        // so it runs once, and returning false cancels that frame so the full-height content never
        // flashes before the animation starts at 0.
        if (tagsContentHeight == 0) {
            // Measure the content once before the first expand animation.
            tagsContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tagsContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    tagsContentHeight = tagsContent.getHeight();
                    animateShowTags();
                    return false;
                }
            });
        } else {
            animateShowTags();
        }
    }

    public void hideTags() {
        animateHideTags();
        showSwipeRefreshLayout();
    }

    /**
     * Records the height if it was never measured, for example for a filter restored open, so a
     * later expand has a target. It then shrinks from the current height to 0 and sets the overlay
     * GONE at the end.
     */
    private void animateHideTags() {
        if (tagsContent != null) {
            if (tagsContentHeight == 0) {
                tagsContentHeight = tagsContent.getHeight();
            }
            ValueAnimator animator = createHeightAnimator(tagsContent.getHeight(), 0);
            animator.setTarget(tagsContent);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (tagsFilterView != null) {
                        tagsFilterView.setVisibility(View.GONE);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Expands from 0 to the measured height; the overlay is already visible, so the end listener
     * only confirms that.
     */
    private void animateShowTags() {
        if (tagsContent != null) {
            ValueAnimator animator = createHeightAnimator(0, tagsContentHeight);
            animator.setTarget(tagsContent);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (tagsFilterView != null) {
                        tagsFilterView.setVisibility(View.VISIBLE);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * 200 ms with ease in and out. Each frame sets the content height and fades the overlay
     * background in proportion to it.
     */
    private ValueAnimator createHeightAnimator(final int start, final int end) {
        final int distance = end - start;
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                // Fade the background along with the height change.
                int alpha = (int) (((float) height / (float) distance) * 255.0f);
                if (tagsFilterView != null && tagsFilterView.getBackground() != null) {
                    // mutate keeps the alpha change from reaching other views that share the same
                    // drawable state.
                    tagsFilterView.getBackground().mutate().setAlpha(Math.abs(alpha));
                }
                tagsContent.getLayoutParams().height = height;
                tagsContent.requestLayout();
            }
        });
        return animator;
    }

    /**
     * Each loading-view method does nothing when no loading view was created.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showEmpty() {
        if (loadingView != null) {
            // Shows the overlay only if needed, then switches it to the empty image and tips.
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.setImageResource(ColumnResources.drawable.img_holder_empty_style2);
            loadingView.showEmptyTips();
        }
    }

    public void showError() {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showError();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Filter references are dropped so the next view creates a new filter or stub; the scroll
        // listener is removed from the old list.
        tagsFilterView = null;
        tagsView = null;
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    // to override
    public abstract void loadMore();

    public abstract boolean hasMore();

    public abstract boolean canLoadMore();

    /**
     * Runs on scroll state changes rather than on each scrolled pixel. When the last attached
     * child is the adapter's last item, hasMore is checked before the child lookup and canLoadMore
     * after it, and loadMore runs only if both are true.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int visibleCount = recyclerView.getChildCount();
            if (visibleCount > 0 && hasMore()) {
                View lastVisibleItem = recyclerView.getChildAt(visibleCount - 1);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                int position = recyclerView.getChildAdapterPosition(lastVisibleItem);
                boolean isTail = position == adapter.getItemCount() - 1;
                if (isTail && canLoadMore()) {
                    loadMore();
                }
            }
        }
    };

}
