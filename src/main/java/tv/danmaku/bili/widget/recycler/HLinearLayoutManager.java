/*
 * Horizontal, non-reversed linear layout manager whose smooth scroll brings the target item to the
 * start edge instead of the nearest edge.
 */
package tv.danmaku.bili.widget.recycler;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HLinearLayoutManager extends LinearLayoutManager {
    public HLinearLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }

    /**
     * The attributes and styles are discarded, so orientation or reverse settings from XML have no
     * effect; it is always horizontal.
     */
    public HLinearLayoutManager(Context context, AttributeSet attrs, int defStyle,
                                int defStyleRes) {
        this(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // This scroller snaps the target to the start (-1) and gets the PointF for each target
        // from this manager's computeScrollVectorForPosition().
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(
                recyclerView.getContext()) {

            @Override
            protected int getHorizontalSnapPreference() {
                return -1;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return HLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        // Starting a new smooth scroll stops one already running on this layout manager.
        startSmoothScroll(linearSmoothScroller);
    }
}
