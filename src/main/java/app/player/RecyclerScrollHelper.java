/*
 * Small scroll helpers for the feed list. One moves the list past its first item when that item
 * sits at the top, one checks whether a top card of a given type is at the top, and one jumps
 * straight to an index.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerScrollHelper {
    public interface ScrollCallback {
        void onComplete();
    }

    /**
     * Both entry points are static synchronized, so calls from either one are serialized on the
     * class.
     */
    public synchronized static void scrollToTopAndRun(final RecyclerView recyclerView, final ScrollCallback callback, String position) {
        doScrollToTop(recyclerView, callback, position);
    }

    public synchronized static void scrollToTop(final RecyclerView recyclerView, String position){
        doScrollToTop(recyclerView, null, position);
    }

    private static void doScrollToTop(final RecyclerView recyclerView, ScrollCallback callback, String position) {
        // when the first item sits at the top, scroll so the second item's top lines up with the list top
        try {
            final RecyclerView.ViewHolder topHolder = recyclerView.findViewHolderForLayoutPosition(0);
            final RecyclerView.ViewHolder secondHolder = recyclerView.findViewHolderForLayoutPosition(1);
            // A top of 0 or -1 counts as aligned. A holder that is not laid out throws inside the
            // try block, and the exception is reported instead of scrolled.
            if ((topHolder.itemView.getTop() == 0) || (topHolder.itemView.getTop() == -1)) {
                recyclerView.stopScroll();
                recyclerView.scrollBy(0, secondHolder.itemView.getTop());
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        // The callback runs even when the scroll was skipped or failed.
        if (null != callback) {
            callback.onComplete();
        }
    }

    public static boolean hasTopCardAtTop(FollowingCardAdapter2 adapter, RecyclerView recyclerView) {
        // Card type -10087 must be in the adapter; a result of -1 means it was not found.
        int topAdsPosition = adapter.findPositionByCardType(-10087);
        return topAdsPosition != -1 && isTopItemVisible(adapter, recyclerView);
    }

    private static boolean isTopItemVisible(FollowingCardAdapter2 adapter, RecyclerView recyclerView) {
        try {
            // Checks the item at layout position 1, not position 0. A holder that is not laid out
            // throws, and the catch turns that into false.
            View view = recyclerView.findViewHolderForLayoutPosition(1).itemView;
            if (view.getTop() == 0 || view.getTop() == -1) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean scrollToIndex(final RecyclerView recyclerView, final int index) {
        recyclerView.scrollToPosition(index);
        return false;
    }
}
