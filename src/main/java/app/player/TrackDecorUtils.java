/*
 * View helpers for a track list: they switch off RecyclerView item animations, dim disabled views,
 * hit-test a horizontal coordinate and detach a view from its parent.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class TrackDecorUtils {


    public static void disableItemAnimations(RecyclerView trackRecyclerView) {
        // Needs a non-null animator that is a SimpleItemAnimator, because of the cast below. Zero
        // durations plus disabled change animations make every list update instant.
        trackRecyclerView.getItemAnimator().setAddDuration(0);
        trackRecyclerView.getItemAnimator().setChangeDuration(0);
        trackRecyclerView.getItemAnimator().setMoveDuration(0);
        trackRecyclerView.getItemAnimator().setRemoveDuration(0);
        ((android.support.v7.widget.SimpleItemAnimator) trackRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public static void setEnabledWithAlpha(View view, boolean enable) {
        view.setAlpha(enable ? 1.0f : 0.5f);
        view.setEnabled(enable);
    }

    public static boolean isPointInsideX(View view, float x) {
        // Compares x with getX, which includes translation, inclusive at both edges. A view that
        // is not VISIBLE never contains the point.
        return view.getVisibility() == View.VISIBLE && x >= view.getX()
                && x <= view.getX() + view.getWidth();
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }


}
