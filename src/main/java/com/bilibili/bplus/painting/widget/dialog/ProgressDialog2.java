/*
 * Runs a non-cancelable alert dialog that shows progress on a ProgressView and tells a listener
 * when progress finishes or a button is tapped. Subclasses supply the image and the confirm,
 * progress and failure strings. Callers feed rising values through setProgress, which either
 * applies them at once or queues linear animations played one at a time, then call complete;
 * onComplete fires right away or when the last queued animation ends. A failure switches the view
 * to its failed look and reveals the confirm button, which is hidden otherwise.
 */
package com.bilibili.bplus.painting.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import app.player.DensityUtils2;

import java.util.LinkedList;
import java.util.Queue;

public abstract class ProgressDialog2 extends AlertDialog implements View.OnClickListener {

    protected Button cancelButton;
    private ProgressView progressView;
    protected Button confirmButton;
    private ProgressDialogListener listener;
    /**
     * Set by complete and checked when each animation ends to decide whether to report completion.
     */
    private boolean finished = false;
    /**
     * Last target accepted, not the value on screen; each animated step starts from it.
     */
    private float currentProgress;
    protected boolean animated = true;
    /**
     * Animators waiting to run, in call order; currentAnimator is the one playing, or null.
     */
    private Queue<Animator> animationQueue = new LinkedList<>();
    private Animator currentAnimator;
    /**
     * Milliseconds for a full sweep from 0 to 1; each step lasts its share of this.
     */
    private int animationDuration = 2000;

    public interface ProgressDialogListener {
        void onCancel();

        void onConfirm();

        void onComplete();
    }

    public ProgressDialog2(Context context) {
        super(context);
        setCancelable(false);
        progressView = new DefaultProgressView(context);
        progressView.setProgressLabel(getProgressLabelRes());
        progressView.setFailedLabel(getFailedLabelRes());
        // Pads the view 20 dp above and 10 dp below.
        setView(progressView, 0, DensityUtils2.dpToPx(context, 20), 0, DensityUtils2.dpToPx(context, 10));
        // Buttons are registered with null listeners here and get real handlers in onCreate, once
        // getButton can return them.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(getConfirmLabelRes()), (DialogInterface.OnClickListener) null);
    }

    @DrawableRes
    protected abstract int getImageRes();

    @StringRes
    protected abstract int getConfirmLabelRes();

    @StringRes
    protected abstract int getProgressLabelRes();

    @StringRes
    protected abstract int getFailedLabelRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting a View listener on each button replaces AlertDialog's own handler, so a tap
        // reaches onClick and does not dismiss the dialog by itself.
        cancelButton = getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(this);
        confirmButton = getButton(DialogInterface.BUTTON_POSITIVE);
        confirmButton.setOnClickListener(this);
        // Confirm stays hidden until setFailed(true); setFailed touches confirmButton, so it needs
        // onCreate to have run.
        confirmButton.setVisibility(View.GONE);
    }

    public void setListener(ProgressDialogListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        // Values not above the last accepted target are dropped, so progress only moves forward.
        if (progress <= currentProgress) {
            return;
        }
        if (!animated) {
            currentProgress = progress;
            progressView.setProgress(progress);
        } else {
            // Animations are queued and played one after another
            ObjectAnimator animator = ObjectAnimator.ofFloat(progressView, "progress", currentProgress, progress)
                    .setDuration((long) ((progress - currentProgress) * animationDuration));
            // Duration scales with the jump: from 0.2 to 0.5 with the default 2000 ms it takes 600
            // ms. currentProgress moves to the target before the animation plays, so the next call
            // queues from here rather than from the on-screen value.
            currentProgress = progress;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared first so startNextAnimation can pick up the next queued animator.
                    currentAnimator = null;
                    // Completion is reported here only once complete has been called and nothing
                    // is left queued; a listener must be set by then.
                    if (finished && animationQueue.size() == 0) {
                        listener.onComplete();
                    } else {
                        startNextAnimation();
                    }
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animationQueue.add(animator);
            // Starts it immediately only if nothing is playing; otherwise the end callback above
            // chains to it.
            startNextAnimation();
        }
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * Does nothing while an animator runs; poll returns null on an empty queue, leaving
     * currentAnimator null.
     */
    private void startNextAnimation() {
        if (currentAnimator == null) {
            currentAnimator = animationQueue.poll();
            if (currentAnimator != null) {
                currentAnimator.start();
            }
        }
    }

    /**
     * Toggles the view's failed look and the confirm button together, so confirm is visible
     * exactly while failed.
     */
    protected void setFailed(boolean failed) {
        progressView.setFailed(failed);
        confirmButton.setVisibility(failed ? View.VISIBLE : View.GONE);
    }

    public void showFailure() {
        setFailed(true);
    }


    public void complete() {
        // Set before the check so an animation that ends later still sees it and reports
        // completion.
        finished = true;
        // In animated mode, onComplete is left to the end of the last queued animation, unless
        // none is pending.
        if (!animated || (currentAnimator == null && animationQueue.isEmpty())) {
            listener.onComplete();
        }
    }

    @Override
    public void onClick(View v) {
        // Requires a listener to have been set before either button is tapped.
        if (v == cancelButton) {
            listener.onCancel();
        } else if (v == confirmButton) {
            listener.onConfirm();
        }
    }

    /**
     * Takes its image from the enclosing dialog's getImageRes; ProgressView calls getPrgressImage
     * from its constructor, so getImageRes is called while this dialog's constructor is running.
     */
    class DefaultProgressView extends ProgressView {

        public DefaultProgressView(Context context) {
            super(context);
        }

        @Override
        public int getPrgressImage() {
            return getImageRes();
        }
    }
}
