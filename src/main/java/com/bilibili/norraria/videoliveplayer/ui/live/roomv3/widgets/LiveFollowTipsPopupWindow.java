/*
 * A popup tip bubble placed beside an anchor view and animated in and out. show positions it from
 * the anchor's screen location, fades the tip in, then loops a small vertical float. It also
 * schedules a fade-out after six seconds that ends by dismissing the window. Taps on the tip,
 * outside dismiss calls and the timed fade-out all end in dismissInternal on the main thread. That
 * method cancels the float and closes the window. A TipsListener, if set, hears when the tip is
 * shown, tapped or faded out.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.player.ErrorReporter2;
import app.player.LiveLog;
import app.player.ResourceIds6;

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;

public class LiveFollowTipsPopupWindow extends PopupWindow {

    private View contentView;
    private PlayerScreenMode screenMode;
    private View followTip;
    /**
     * Holds only the looping float animation, so it can be cancelled later; the fade animators are
     * locals.
     */
    @Nullable
    private ObjectAnimator translationAnimator;
    @Nullable
    private TipsListener listener;

    /**
     * onShown fires after the window is shown, and onClicked fires just before the dismissal a tap
     * triggers. onDismissed fires only after the timed fade-out, not on a tap or an outside
     * dismiss call.
     */
    public interface TipsListener {

        void onShown();

        void onClicked();

        void onDismissed();
    }


    public LiveFollowTipsPopupWindow(Context context, PlayerScreenMode screenMode) {
        super(context);
        LiveLog.logDebug("LiveFollowTipsPopupWindow", () -> "LiveFollowTipsPopupWindow(), screenModel:" + screenMode);
        this.screenMode = screenMode;
        // Thumb mode uses its own layout; every other mode shares the full layout, and safetyShow
        // positions the two differently.
        if (screenMode == PlayerScreenMode.VERTICAL_THUMB) {
            contentView = LayoutInflater.from(context).inflate(ResourceIds6.layout.bili_live_popu_follow_tip_thumb, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(ResourceIds6.layout.bili_live_popu_follow_tip_full, null);
        }
        // Inflating with a null root leaves the view without layout params, so on API 18 and below
        // they are supplied before measuring.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            contentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Measuring with no constraints gives the content's natural size. safetyShow needs that
        // width for the thumb-mode x offset before the window has laid anything out.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        followTip = contentView.findViewById(ResourceIds6.id.follow_tip);
        setContentView(contentView);
        // A transparent background leaves only the bubble content visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        followTip.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClicked();
            }
            dismiss();
        });
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Neither focusable nor outside-touchable, so the tip stays until its timer runs out or it
        // is tapped.
        setFocusable(false);
        setOutsideTouchable(false);
        // Turns off the window animation; the alpha animators supply the fades instead.
        setAnimationStyle(0);
    }

    @Override
    public void dismiss() {
        // Outside dismiss calls go through the internal path, so the float animation is cancelled
        // and the auto-dismiss removal is attempted here too.
        LiveLog.logDebug("LiveFollowTipsPopupWindow", () -> "dismiss()");
        dismissWindowInternal();
    }

    public void show(View view) {
        LiveLog.logDebug("LiveFollowTipsPopupWindow", () -> "show()");
        safetyShow(view);
    }

    public void setListener(@Nullable TipsListener listener) {
        this.listener = listener;
    }

    private void animateIn(View view) {
        LiveLog.logDebug("LiveFollowTipsPopupWindow", () -> "animationIn");
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(500);
        translationAnimator.setInterpolator(new LinearInterpolator());
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startFloatAnimation(view);
                LiveLog.logDebug("LiveFollowTipsPopupWindow", () -> "animationIn() -> onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if (screenMode == PlayerScreenMode.VERTICAL_THUMB) {
            // In thumb mode the fade-in waits 1.5 s after showing, and the tip sits at zero alpha
            // until then.
            translationAnimator.setStartDelay(1500);
        }
        translationAnimator.start();
    }

    private void safetyShow(View view) {
        try {
            if (view != null) {
                // When the anchor's activity is finishing, nothing is shown and no listener is
                // called.
                if (view.getContext() instanceof Activity && ((Activity) view.getContext()).isFinishing()) {
                    return;
                }
                int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                int x;
                int y;
                if (screenMode == PlayerScreenMode.VERTICAL_THUMB) {
                    // Thumb mode right-aligns the bubble with the anchor and puts it 20 px below.
                    // An anchor at (500, 300) sized 100x40 with content 250 wide gives x=350,
                    // y=360. Other modes place it 30 px right of the anchor and 10 px above its
                    // top.
                    x = loc[0] + view.getWidth() - contentView.getMeasuredWidth();
                    y = loc[1] + view.getHeight() + 20;
                } else {
                    x = loc[0] + view.getWidth() + 30;
                    y = loc[1] - 10;
                }
                showAtLocation(view, Gravity.START | Gravity.TOP, x, y);
                // Set before the fade-in starts so the tip does not flash at full opacity, notably
                // during the thumb-mode delay.
                followTip.setAlpha(0f);
                animateIn(followTip);
                // Auto-dismiss after 6 s; the runnable then fades out for another second before
                // closing.
                contentView.postDelayed(dismissRunnable, 6000);
                if (listener != null) {
                    listener.onShown();
                }
            }
        } catch (Exception ex) {
            // Failures while positioning or showing are logged and swallowed instead of reaching
            // the caller.
            LiveLog.logError("LiveFollowTipsPopupWindow", ex, () -> "safetyShow error");
        }

    }

    private Runnable dismissRunnable = () -> animateOutAndDismiss(followTip);

    private void animateOutAndDismiss(View view) {
        LiveLog.logDebug("LiveFollowTipsPopupWindow", () -> "animationOutAndDismiss()");
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(1000);
        translationAnimator.setInterpolator(new LinearInterpolator());
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LiveLog.logDebug("LiveFollowTipsPopupWindow", () -> "animationOutAndDismiss -> onAnimationEnd");
                if (listener != null) {
                    listener.onDismissed();
                }
                dismissWindowInternal();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The float animation is cancelled after the fade starts, so the tip stops bobbing while
        // it fades.
        translationAnimator.start();
        if (this.translationAnimator != null && this.translationAnimator.isRunning()) {
            this.translationAnimator.cancel();
        }
    }

    private void startFloatAnimation(View view) {
        // Moves the tip 15 px down and back every 1.4 s, repeating until it is cancelled.
        translationAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, 15, 0).setDuration(1400);
        translationAnimator.setInterpolator(new LinearInterpolator());
        translationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationAnimator.start();
    }

    private void dismissWindowInternal() {
        LiveLog.logDebug("LiveFollowTipsPopupWindow", () -> "dismissWindowInternal()");
        // A PopupWindow is dismissed on the main thread. From other threads the work is posted to
        // followTip, and nothing happens if followTip is null.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissInternal();
        } else {
            if (followTip != null) {
                followTip.post(() -> dismissInternal());
            }
        }
    }

    private void dismissInternal() {
        try {
            if (translationAnimator != null && translationAnimator.isRunning()) {
                translationAnimator.cancel();
            }
            // Cleared so a later animateOutAndDismiss finds nothing to cancel.
            translationAnimator = null;
            if (followTip != null) {
                followTip.removeCallbacks(dismissRunnable);
            }
            super.dismiss();
        } catch (Exception e) {
            // Errors from dismissing are reported rather than thrown.
            ErrorReporter2.report(e);
        }
    }
}
