/*
 * Shows a one-time bubble tip on the first list row that holds the action3 view. There are two
 * entry points. showBubbleDelayed waits 500 ms, then scans the attached rows and inflates the
 * tip's ViewStub in the first row whose action3 view is on screen. onHolderBound instead remembers
 * the first bound row that has action3 and registers a scroll listener, which shows the tip once
 * that view scrolls into view. The dismissed, bubbleShown, pendingHolder and visiblePosition
 * fields are shared by all of these paths. hideTips ends the feature for the lifetime of the
 * controller.
 */
package app.player;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

public class BubbleTipController {

    private RecyclerView mRecyclerView;
    private CommentCallbacks mCallback;
    private LinearLayoutManager mLayoutManager;

    /**
     * Once set by hideTips, this stops both showing paths and the scroll listener for good.
     */
    private boolean dismissed = false;
    private boolean bubbleShown;
    private RecyclerView.ViewHolder pendingHolder;   //准备显示Bubble的holder

    /**
     * The adapter position of the row carrying the tip. onHolderBound uses it to show the tip
     * again when that row is rebound after recycling. -1 means no row has been chosen yet.
     */
    private int visiblePosition = -1;
    /**
     * A scratch Rect for getLocalVisibleRect; only the method's boolean result is used.
     */
    private Rect visibleRect = new Rect();
    private long delayMs = 500;

    public BubbleTipController(RecyclerView recyclerView, LinearLayoutManager layoutManager, CommentCallbacks callback) {
        mCallback = callback;
        mRecyclerView = recyclerView;
        mLayoutManager = layoutManager;
    }

    public void hideTips() {
        if (!bubbleShown) return;
        // The flags are set inside the loop, so when no children are attached they are left
        // unchanged.
        int childCount = mLayoutManager.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View holderView = mLayoutManager.getChildAt(index);
            // This cast assumes every row's root view is a ViewGroup.
            ViewGroup vg = (ViewGroup) holderView;
            View tipView = vg.findViewById(R.id.tv_pop_tips);
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
            }
            dismissed = true;
            bubbleShown = false;
        }
    }

    public void showBubbleDelayed() {
        if (dismissed || bubbleShown) return;
        // Posting to the UI handler with a delay gives the list time to lay out its children
        // before the scan.
        HandlerFactory.getHandler(HandlerFactory.THREAD_UI).postDelayed(() -> {
            int childCount = mLayoutManager.getChildCount();
            int firstVisiblePos = mLayoutManager.findFirstVisibleItemPosition();
            for (int index = 0; index < childCount; index++) {
                View holderView = mLayoutManager.getChildAt(index);
                ViewGroup vg = (ViewGroup) holderView;
                View shareView = vg.findViewById(R.id.action3);
                // getLocalVisibleRect returns false when the view is fully clipped or off screen,
                // so only a row whose share action is actually visible gets the tip.
                if (shareView == null || !shareView.getLocalVisibleRect(visibleRect)) continue;
                // The position is taken as the first visible position plus the child index. For
                // example, a first visible position of 3 and child index 2 give position 5.
                visiblePosition = firstVisiblePos + index;
                bubbleShown = true;
                if (mCallback != null) {
                    mCallback.clear();
                }
                ViewStub inputStub = (ViewStub) vg.findViewById(R.id.stub_bubble);
                if (inputStub != null) {
                    // Inflating replaces the stub with the tip layout. Later displays in the same
                    // row are handled by showTipsFor toggling tv_pop_tips.
                    inputStub.inflate();
                }
                break;
            }
        }, delayMs);
    }

    public void onHolderBound(RecyclerView.ViewHolder holder, int position) {
        if (dismissed) return;
        // After the tip is shown, a rebind of the same position shows it again, because recycled
        // rows lose the inflated state.
        if (bubbleShown) {
            if (position != visiblePosition) return;
            showTipsFor(holder);
            mRecyclerView.removeOnScrollListener(scrollListener);
            return;
        }
        // Only the first bound row that has action3 becomes the candidate; later rows are ignored
        // while it is held.
        if (pendingHolder != null) return;
        if (holder.itemView.findViewById(R.id.action3) != null) {
            pendingHolder = holder;
            visiblePosition = position;
            //register listener
            mRecyclerView.addOnScrollListener(scrollListener);
        }
    }

    private boolean isActionVisible(RecyclerView.ViewHolder holder) {
        if (holder == null) return false;
        View shareView = holder.itemView.findViewById(R.id.action3);
        if (shareView == null) return false;
        return shareView.getLocalVisibleRect(visibleRect);
    }

    private void showTipsFor(RecyclerView.ViewHolder holder) {
        ViewStub inputStub = (ViewStub) holder.itemView.findViewById(R.id.stub_bubble);
        // A stub that still has a parent has not been inflated yet. After inflation it detaches,
        // so later calls fall through to making the existing tip visible.
        if (inputStub != null && inputStub.getParent() != null) {
            inputStub.inflate();
            return;
        }
        View tipView = holder.itemView.findViewById(R.id.tv_pop_tips);
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置滑动监听，当补获符合要求的holder后，注册监听，当holder符合要求时，显示Tips或使用ViewStud初始化Tips，并反注册滑动监听
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The listener stays registered until the tip appears. Every scroll re-checks whether
            // the candidate's action view is visible.
            if (pendingHolder == null || dismissed) return;
            if (!isActionVisible(pendingHolder)) {
                return;
            }
            showTipsFor(pendingHolder);
            bubbleShown = true;
            if (mCallback != null) {
                mCallback.clear();
            }
            // Removing the listener makes this path one-shot.
            mRecyclerView.removeOnScrollListener(scrollListener);
        }
    };
}
