/*
 * Base scroll listener that runs a subclass's checkVisibility each time the list comes to rest and
 * keeps the set of tracked values that subclasses consult. It also offers a half-height visibility
 * test on views, reusing two rects across calls.
 */
package app.player;

import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public abstract class AutoPlayScrollListener3<L extends AutoPlayCallback> extends RecyclerView.OnScrollListener {

    @Nullable
    L listener;

    /**
     * Only grows: trackPositions adds values and nothing here removes them.
     */
    private final Set<Integer> exposedPositions = new HashSet<>();

    @Nullable
    private Rect globalRect = new Rect();

    @Nullable
    private Rect drawingRect = new Rect();


    AutoPlayScrollListener3() {
    }

    public abstract void checkVisibility(RecyclerView recyclerView);

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                checkVisibility(recyclerView);
                break;
        }
    }

    public boolean isPositionTracked(int position) {
        return exposedPositions.contains(position);
    }

    public void trackPositions(int[] positions) {
        if (positions == null || positions.length <= 0) {
            return;
        }
        for (int item : positions) {
            exposedPositions.add(item);
        }
    }

    boolean isSufficientlyVisible(View itemView) {
        if (drawingRect == null || globalRect == null) {
            return false;
        }

        itemView.getDrawingRect(drawingRect);
        // True when at least half the view's height is on screen: a 400 px view passes with 200 px
        // visible (400 <= 400) and fails with 199 (400 > 398).
        return itemView.getGlobalVisibleRect(globalRect) && drawingRect.height() <= (globalRect.height() * 2);
    }

    public void setListener(L listener) {
        this.listener = listener;
    }
}
