package android.support.design.widget;

import android.graphics.Rect;

/**
 * The video page's floating play button behaviour: the button shows once the app bar has
 * collapsed to the height it keeps pinned. It sits in the design library's package for the app
 * bar's pinned height and the descendant bounds.
 */
public class ScaleFabBehavior extends FloatingActionButton.Behavior {

    /** Whether the app bar's visible bottom, within the parent, is down to its pinned height. */
    public static boolean shouldShowFAB(CoordinatorLayout parent, AppBarLayout appBarLayout, Rect rect) {
        if (parent == null || appBarLayout == null) {
            return false;
        }
        ViewGroupUtils.getDescendantRect(parent, appBarLayout, rect);
        return rect.bottom <= appBarLayout.getMinimumHeightForVisibleOverlappingContent();
    }
}
