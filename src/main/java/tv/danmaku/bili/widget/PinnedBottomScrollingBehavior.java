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
 * scrolling view down.
 */
public class PinnedBottomScrollingBehavior extends AppBarLayout.ScrollingViewBehavior {

    private final List<View> pinnedViews = new ArrayList<>();
    private int offset;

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
}
