/*
 * Slides a header view out of sight while a nested list scrolls down and back into view while it
 * scrolls up. When a nested scroll starts, onStartNestedScroll finds the RecyclerView inside the
 * scrolling target and attaches scrollListener. The listener sums dy, and once the sum passes half
 * the header height in either direction it animates the header hidden or shown and resets the sum.
 * The container never consumes the scroll itself. Below Lollipop the other nested-scroll callbacks
 * fall back to a NestedScrollingParentHelper or do nothing.
 */
package tv.danmaku.bili.ui.author.pages;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import tv.danmaku.bili.R;

public class SpaceContributeContainer extends FrameLayout implements NestedScrollingParent {

    private View scrollTarget;
    private RecyclerView recyclerView;
    private View header;
    private ViewPropertyAnimator headerAnimator;
    /**
     * Header translation last requested: 0 when shown, minus the header height when hidden.
     */
    private int headerOffset;
    /**
     * Vertical scroll summed since the last slide; reset after each slide and whenever the scroll
     * target changes.
     */
    private int scrollDistance;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int headerHeight = header.getMeasuredHeight();
            // For a 200 px header, offset is 100: dy of 60 then 50 sums to 110 and hides the
            // header, and a later sum below -100 shows it again.
            int offset = headerHeight / 2;

            scrollDistance = scrollDistance + dy;
            if (scrollDistance > offset) {
                slideHeader(-headerHeight);
                scrollDistance = 0;
            } else if (scrollDistance < -offset) {
                slideHeader(0);
                scrollDistance = 0;
            }
        }
    };
    private NestedScrollingParentHelper parentHelper;

    public SpaceContributeContainer(Context context) {
        super(context, null);
    }

    public SpaceContributeContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SpaceContributeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // The header is looked up by R.id.container among the inflated children; without it
        // slideHeader does nothing.
        header = findViewById(R.id.container);
    }

    /**
     * Returns early when the header is already headed to this offset, so steady scrolling in one
     * direction does not restart the animation. A running animation is cancelled first, so only
     * one animation drives translationY at a time.
     */
    private void slideHeader(int offset) {
        if (header != null && headerOffset != offset) {
            headerOffset = offset;
            if (headerAnimator != null) {
                headerAnimator.cancel();
            }
            headerAnimator = header.animate()
                    .setDuration(250)
                    .setInterpolator(new AccelerateInterpolator())
                    .translationY(offset);
            headerAnimator.start();
        }
    }

    /**
     * Checks the parent itself, then its direct children, then searches each child ViewGroup in
     * order and returns the first match. A direct child RecyclerView therefore wins over a deeper
     * one in an earlier sibling; null comes back when parent is null or nothing is found.
     */
    public static RecyclerView findRecyclerView(ViewGroup parent) {
        RecyclerView found = null;
        if (parent == null) {
            found = null;
        } else if (parent instanceof RecyclerView) {
            found = (RecyclerView) parent;
        } else {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof RecyclerView) {
                    return (RecyclerView) child;
                }
            }

            count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ViewGroup) {
                    found = findRecyclerView((ViewGroup) child);
                    if (found != null) {
                        break;
                    }
                }
            }
        }
        return found;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only a new target resets state: the old list loses the listener, the new list is found,
        // and the header is snapped back to shown so a previous page's hidden state does not carry
        // over.
        if (scrollTarget != target) {
            scrollTarget = target;
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            // The cast requires the nested scrolling target to be a ViewGroup.
            recyclerView = findRecyclerView((ViewGroup) target);

            if (header != null) {
                header.setTranslationY(0);
            }

            headerOffset = 0;
            scrollDistance = 0;
        }

        // Removing before adding keeps a single registration of the listener even though this runs
        // at the start of every nested scroll on the same target.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
        // Declining the nested scroll lets the list scroll on its own; the header reacts only
        // through the scroll listener.
        return false;
    }

    @Override public void onNestedScrollAccepted(View child, View target, int axes) {
        // Below Lollipop the framework ViewGroup has no nested-scroll parent methods to call
        // through to, so the helper records the accepted axes instead.
        if (!isLegacyDevice()) {
            super.onNestedScrollAccepted(child, target, axes);
        } else {
            getParentHelper().onNestedScrollAccepted(child, target, axes);
        }
    }

    @Override public void onStopNestedScroll(View target) {
        if (!isLegacyDevice()) {
            super.onStopNestedScroll(target);
        } else {
            getParentHelper().onStopNestedScroll(target);
        }
        // The listener stays detached until the next onStartNestedScroll adds it back.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (!isLegacyDevice()) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (!isLegacyDevice()) {
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
    }

    @Override public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return !isLegacyDevice() ? super.onNestedFling(target, velocityX, velocityY, consumed) : false;
    }

    @Override public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return !isLegacyDevice() ? super.onNestedPreFling(target, velocityX, velocityY) : false;
    }

    @Override public int getNestedScrollAxes() {
        return !isLegacyDevice() ? super.getNestedScrollAxes() : getParentHelper().getNestedScrollAxes();
    }

    /**
     * Created on first use; only the pre-Lollipop branches call this.
     */
    private NestedScrollingParentHelper getParentHelper() {
        if (parentHelper == null) {
            parentHelper = new NestedScrollingParentHelper(this);
        }
        return parentHelper;
    }

    private static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
