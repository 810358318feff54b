package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * The toast list's animator: a toast row that changes in place (the list's transition to the
 * final look) and whose holder is an AnimatorHost runs the holder's own animation; every other
 * change, add, move and removal animates as the default animator does.
 */
public class ToastItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(holder, payloads);
    }

    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull final RecyclerView.ViewHolder newHolder,
                                 @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
        if (oldHolder != newHolder || !(newHolder instanceof AnimatorHost)) {
            return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
        }
        final AnimatorHost host = (AnimatorHost) newHolder;
        ValueAnimator animator = host.getAnimator();
        animator.setDuration(host.getDuration());
        animator.addUpdateListener(host::setAnimator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                host.addAnimator(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                host.removeAnimator(animation);
                dispatchAnimationFinished(newHolder);
            }
        });
        animator.start();
        return false;
    }
}
