package tv.danmaku.bili.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrolling view's behaviour under an app bar whose pinned views (a bottom bar inside the
 * scrolling view) stay at the bottom edge of the CoordinatorLayout while the app bar pushes the
 * scrolling view down. Listeners hear each move of the scrolling view (its first top, its top now
 * and its translation) to keep their own views at the bottom.
 */
public class PinnedBottomScrollingBehavior extends AppBarLayout.ScrollingViewBehavior {

    /** Told of each move of the scrolling view. */
    public abstract static class OffsetChangedListener {
        public void onOffsetChanged(int startTop, int top, int offset) {
        }
    }

    private final List<View> pinnedViews = new ArrayList<>();
    private final List<OffsetChangedListener> listeners = new ArrayList<>();
    private int offset;
    private int startTop = -1;

    public PinnedBottomScrollingBehavior() {
    }

    public PinnedBottomScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean changed = super.onDependentViewChanged(parent, child, dependency);
        // how far the scrolling view reaches below the parent's bottom edge
        offset = Math.min(0, parent.getHeight() - child.getBottom());
        for (View view : pinnedViews) {
            view.setTranslationY(offset);
        }
        if (startTop < 0) {
            startTop = child.getTop();
        }
        for (OffsetChangedListener listener : new ArrayList<>(listeners)) {
            listener.onOffsetChanged(startTop, child.getTop(), (int) child.getTranslationY());
        }
        return changed;
    }

    public void addPinnedView(View view) {
        if (view != null && !pinnedViews.contains(view)) {
            pinnedViews.add(view);
            view.setTranslationY(offset);
        }
    }

    public void removePinnedView(View view) {
        if (pinnedViews.remove(view)) {
            view.setTranslationY(0);
        }
    }

    public void addDependentViewChangedListener(OffsetChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDependentViewChangedListener(OffsetChangedListener listener) {
        listeners.remove(listener);
    }
}
