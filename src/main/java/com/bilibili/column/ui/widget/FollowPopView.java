/*
 * A pop-up bar with a follow button whose title depends on an action type; it slides in, can
 * switch to a followed look, and later slides away or disappears. show and hide move the view
 * vertically with ObjectAnimators on translationY. They share the animating flag, so neither
 * starts while the other runs, and both store the offset in translationOffset. showFollowedState
 * fades out the action row, then calls finishFollow and starts AutoHideTimer, whose finish calls
 * hide with the stored offset.
 */
package com.bilibili.column.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.player.ColumnRes.ColorRes2;
import app.player.ColumnRes.IdRes2;
import app.player.ColumnRes.StringRes2;
import app.player.ToastUtils;

import com.bilibili.column.helper.ColumnUtils;

public class FollowPopView extends FrameLayout {

    /**
     * True from the start to the end of a show or hide animation; both methods return without
     * acting while it is set.
     */
    private boolean animating;
    /**
     * Holds the offset from the first call that built an animator; AutoHideTimer passes it back to
     * hide.
     */
    private int translationOffset;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private OnFollowClickListener callback;

    private AutoHideTimer hideTimer;

    private View followActionLayout;
    private View followSuccessLayout;
    private TextView followButton;

    private TextView titleView;

    public FollowPopView(Context context) {
        super(context);
    }

    public FollowPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 消费点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // These views are only found after inflation, so the other methods need onFinishInflate to
        // have run first.
        followActionLayout = findViewById(IdRes2.follow_action_layout);
        followSuccessLayout = findViewById(IdRes2.follow_success_layout);
        followButton = (TextView) findViewById(IdRes2.btn_follow);
        titleView = (TextView) findViewById(IdRes2.tip_action_title);

        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the button does nothing.
                if (callback != null) {
                    callback.onFollowClick();
                }
            }
        });
    }

    public void setCallback(OnFollowClickListener callback) {
        this.callback = callback;
    }

    /**
     * Restores the unselected, not-yet-followed look and shows the action row; show calls this
     * each time its entry animation starts, so a reused pop-up does not keep the followed state.
     */
    public void resetToFollowState() {
        followActionLayout.setVisibility(VISIBLE);
        followSuccessLayout.setVisibility(GONE);

        followButton.setSelected(false);
        followButton.setTextColor(ColumnUtils.getColorCompat(ColorRes2.column_pop_follow_txt_unselected));
        followButton.setText(StringRes2.column_attention_ta);
    }

    public void showFollowedState() {
        // Does nothing unless the pop-up is visible, so a result that arrives after it is hidden
        // shows no change and no toast.
        if (getVisibility() == View.VISIBLE) {

            followButton.setSelected(true);
            followButton.setTextColor(ColumnUtils.getColorCompat(ColorRes2.column_pop_follow_txt_selected));
            followButton.setText(StringRes2.column_followed);

            // The 200 ms fade from opaque to transparent runs on the action row only; when it
            // ends, finishFollow hides that row and the whole view, and the auto-hide countdown
            // starts.
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finishFollow();
                    startAutoHideTimer();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            followActionLayout.startAnimation(animation);
        }
    }

    public void finishFollow() {
        followActionLayout.setVisibility(View.GONE);
        // The whole pop-up turns INVISIBLE at once, without the slide-out animation, before the
        // short success toast appears.
        setVisibility(View.INVISIBLE);

        ToastUtils.show(getContext(), getContext().getString(StringRes2.column_attention_follow_up_success),
                Toast.LENGTH_SHORT);
    }

    public void show(int translationOffset, final int type) {
        if (getVisibility() != View.VISIBLE && !animating) {
            // The animator is built only once, so the first call's offset fixes the path for every
            // later call; an offset of 100 moves translationY from 100 to -100 over 500 ms.
            if (showAnimator == null) {
                showAnimator = ObjectAnimator.ofFloat(this, "translationY",
                        new float[]{translationOffset, -translationOffset});
                this.translationOffset = translationOffset;
            }
            // Listeners are cleared first because each call captures its own type; otherwise older
            // listeners would also fire and set older titles.
            showAnimator.removeAllListeners();
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    // Types 0, 1 and 2 pick the title; any other value keeps the title set
                    // earlier.
                    if (type == 0) {
                        titleView.setText(StringRes2.column_favorite_success_s);
                    } else if (type == 1) {
                        titleView.setText(StringRes2.column_pay_coin_success);
                    } else if (type == 2) {
                        titleView.setText(StringRes2.column_three_combo_pop_view_title);
                    }
                    // The view becomes visible at the start so the slide-in can be seen.
                    setVisibility(View.VISIBLE);
                    resetToFollowState();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.VISIBLE);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            showAnimator.setDuration(500);
            showAnimator.start();
        }
    }

    public void hide(int translationOffset) {
        // Runs only when the view is not already INVISIBLE and no animation is in progress.
        if (getVisibility() != View.INVISIBLE && !animating) {
            if (hideAnimator == null) {
                // With a single value, the animator starts from the current translationY and ends
                // at the first call's offset; later offsets are ignored once it exists.
                hideAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{translationOffset});
                this.translationOffset = translationOffset;
            }
            hideAnimator.removeAllListeners();
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.INVISIBLE);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hideAnimator.setDuration(500);
            hideAnimator.start();
        }
    }

    public void startAutoHideTimer() {
        // One timer is reused, and each start call begins a new 1500 ms countdown.
        if (hideTimer == null) {
            hideTimer = new AutoHideTimer(1500, 1500);
        }
        hideTimer.start();
    }


    public interface OnFollowClickListener {
        void onFollowClick();
    }

    /**
     * Counts down 1500 ms with no per-tick work, then calls hide with the stored
     * translationOffset.
     */
    private class AutoHideTimer extends CountDownTimer {

        AutoHideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            hide(translationOffset);
        }
    }
}
