/*
 * Shows a comment's card briefly, then removes it again. For an expanded comment, show inflates
 * the stub if needed, re-adds the card to the parent it was last removed from, fades it in, and
 * posts a delayed task that fades it out, collapses the comment and detaches the card. hide
 * collapses the comment and detaches the card at once. pendingHide and detachedParent are kept per
 * instance, and each holder creates its own.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.databinding.ViewStubProxy;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;

public class VisibilityAnimator {
    /**
     * The last posted hide task, kept so a later show or reset can cancel it before it fires.
     */
    private Runnable pendingHide = null;
    /**
     * The parent the card was last removed from; it stays null until the first removal and is
     * cleared once the card is shown again.
     */
    private ViewGroup detachedParent = null;
    public void show(ViewStubProxy stub, CommentItemViewModel comment) {
        updateVisibility(stub, comment);
    }

    public void hide(ViewStubProxy stub, CommentItemViewModel comment) {
        // Collapsing first means a later show on this model finds it not expanded and leaves the
        // card hidden.
        comment.collapse();
        View view = stub.getRoot();
        if (view != null) {
            resetView(view);
        }
    }

    private void updateVisibility(ViewStubProxy stub, CommentItemViewModel comment) {
        // Not expanded: hide any already inflated card without inflating the stub.
        if (!comment.isExpandedState()) {
            View expandableCardView = stub.getRoot();
            if (expandableCardView != null) {
                expandableCardView.setVisibility(View.GONE);
            }
        } else {
            if (!stub.isInflated()) {

                stub.getViewStub().inflate();
            }
            View expandableCardView = stub.getRoot();
            if (expandableCardView != null) {
                // A card detached by resetView has no parent, so it is added back to its old
                // parent; addView puts it after that parent's existing children.
                if (detachedParent != null && expandableCardView.getParent() == null) {
                    detachedParent.addView(expandableCardView);
                }
                detachedParent = null;
                expandableCardView.setVisibility(View.VISIBLE);
                // Timeline: the alpha fades from 0 to 0.14 over 300 ms. The hide task fires 1700
                // ms after posting and fades to 0 over 300 ms, so the card is collapsed and
                // detached about 2000 ms after show.
                expandableCardView.setAlpha(0f);
                expandableCardView.animate().alpha(0.14f).setDuration(300).start();

                // Cancels an earlier hide task, so a new bind restarts the 1700 ms wait instead of
                // the old task cutting it short.
                if (pendingHide != null) {
                    expandableCardView.removeCallbacks(pendingHide);
                }
                expandableCardView.postDelayed(pendingHide = () -> {
                    fadeOutAndRemove(expandableCardView, comment);
                }, 1700);
            }
        }
    }

    /**
     * Collapse and removal happen in onAnimationEnd, so they run only after the 300 ms fade-out
     * finishes.
     */
    private void fadeOutAndRemove(View expandableCardView, CommentItemViewModel comment) {
        expandableCardView.animate().alpha(0f).setDuration(300).setInterpolator(
                new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                comment.collapse();
                resetView(expandableCardView);
            }
        }).start();
    }

    private void resetView(View expandableCardView) {
        expandableCardView.setVisibility(View.GONE);
        expandableCardView.clearAnimation();
        // Drops a hide task that has not fired yet, so it cannot run after the card is reset.
        if (pendingHide != null) {
            expandableCardView.removeCallbacks(pendingHide);
        }
        ViewParent parent = expandableCardView.getParent();
        // Removing the card from its parent takes it out of the row until a later expansion adds
        // it back.
        if (parent instanceof ViewGroup) {
            // Remembering the parent lets the next expanded show put the card back.
            detachedParent = (ViewGroup) parent;
            ((ViewGroup) parent).removeView(expandableCardView);
        }
    }
}
