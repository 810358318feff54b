/*
 * A CoordinatorLayout that inflates a bottom-sheet layout, lets subclasses fill a flexible area
 * and a fixed area inside the sheet, and adds itself over the window's content view when shown.
 * Once the fixed area is first laid out, the flexible area gets bottom padding equal to the fixed
 * area's height. After that, the sheet behavior's callbacks re-lay the fixed area whenever the
 * sheet slides or changes state, so its bottom edge follows the visible part of the sheet. onShow
 * adds the view and slides the sheet in. onDismiss can be triggered by a tap outside the sheet, by
 * the hidden state or by a caller; it slides the sheet out, then removes the view and reports to
 * the listener. SlideAnimator runs an optional enter animation followed by an optional exit
 * animation on one target view.
 */
package com.bilibili.lib.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.player.StatusBarUtils;

import tv.danmaku.bili.widget.PinnedBottomSheetBehavior;

/**
 * T is the listener type that is told when the slide-in has finished and when the layout has been
 * removed after the slide-out.
 */
public abstract class BottomSheetLayout<T extends BottomSheetLayout.BottomSheetListener> extends CoordinatorLayout {
    protected View touchOutside;
    protected ViewGroup bottomSheet, fixedContainer, flexibleContainer;
    /**
     * Set true at the start of onShow and false on detach and at the end of a dismiss; isShown2
     * reports it.
     */
    private boolean shown;
    private T listener;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // onShow looks for this id in the window's content view, so an instance that is already
        // added there is not added a second time.
        setId(R.id.coordinator_design_bottom_sheet);
        // Inflating with this layout as the root attaches the inflated views to it, so the lookups
        // below search this layout's own children.
        final View view = LayoutInflater.from(context).inflate(R.layout.bili_app_layout_video_download_sheet_view, this);

        touchOutside = view.findViewById(R.id.touch_outside);
        bottomSheet = (ViewGroup) view.findViewById(R.id.design_bottom_sheet);
        fixedContainer = (ViewGroup) view.findViewById(R.id.design_bottom_fixed);
        flexibleContainer = (ViewGroup) view.findViewById(R.id.design_bottom_flexible);
        // A tap on the area outside the sheet starts the same slide-out as any other dismiss.
        touchOutside.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        });

        // The containers are filled before setupBehaviors runs, so the one-shot layout listeners
        // read the heights of filled containers.
        inflateFlexibleView(flexibleContainer);
        inflateFixedView(fixedContainer);
        setupBehaviors();
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the flag whenever the view leaves the window by any path, not only through
        // onDismiss.
        shown = false;
        super.onDetachedFromWindow();
    }

    protected void setupBehaviors() {
        // One-shot listener: after the first layout, the flexible area reserves space at its
        // bottom equal to the fixed area's height. For example, a 120 px fixed area gives a bottom
        // padding of 120. It removes itself, so later changes to the fixed area's height are not
        // reapplied.
        fixedContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fixedContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                flexibleContainer.setPadding(0, 0, 0, fixedContainer.getHeight());
                flexibleContainer.requestLayout();
            }
        });

        // The cast fails with a ClassCastException if the sheet's behavior is of another type.
        final PinnedBottomSheetBehavior behavior = (PinnedBottomSheetBehavior) PinnedBottomSheetBehavior.from(bottomSheet);
        behavior.addPinnedView(fixedContainer);
        // Setting the peek height and the callback waits until the sheet has been laid out once,
        // and this happens only once.
        bottomSheet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomSheet.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setupBottomBehavior(behavior);
            }
        });
    }

    /**
     * Applies the subclass's peek height, then keeps the fixed area in step with the sheet. The
     * hidden state dismisses the layout. The expanded state puts the fixed area's bottom at the
     * full sheet height. The collapsed state and sliding put it at the height of the part of the
     * sheet that is currently visible.
     */
    private void setupBottomBehavior(final BottomSheetBehavior behavior) {
        if (behavior != null) {
            behavior.setPeekHeight(getPeekHeight());
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        onDismiss();
                    } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        layoutBottomView(fixedContainer, BottomSheetLayout.this.bottomSheet.getHeight());
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        // A sheet shorter than the peek height is shown in full when collapsed.
                        // For example, with a peek of 300 and a sheet height of 200, the bottom
                        // goes to 200.
                        final int top = Math.min(behavior.getPeekHeight(), BottomSheetLayout.this.bottomSheet.getHeight());
                        layoutBottomView(fixedContainer, top);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    final int fullHeight = BottomSheetLayout.this.bottomSheet.getHeight();
                    // Clamped at 0 so that a sheet shorter than the peek height adds no negative
                    // travel.
                    final int offsetHeight = Math.max(fullHeight - behavior.getPeekHeight(), 0);
                    // Negative offsets, which occur while the sheet moves below its peek toward
                    // hidden, are clamped to 0, so the fixed area stays at the peek position. For
                    // example, with a height of 800, a peek of 300 and an offset of 0.5, the
                    // result is 250 + 300 = 550; with an offset of -0.3 it is 300.
                    final int top = (int) (offsetHeight * (slideOffset > 0 ? slideOffset : 0)) + Math.min(behavior.getPeekHeight(), fullHeight);
                    layoutBottomView(fixedContainer, top);
                }
            });
        }
    }

    /**
     * Moves v so that its bottom edge sits at top minus its bottom margin, keeping its left, right
     * and height. For example, with top 550, a margin of 10 and a height of 120, v spans 420 to
     * 540. The cast requires v's layout params to be MarginLayoutParams.
     */
    private void layoutBottomView(View v, int top) {
        if (v != null) {
            top -= ((MarginLayoutParams) v.getLayoutParams()).bottomMargin;
            v.layout(v.getLeft(), top - v.getHeight(), v.getRight(), top);
        }
    }

    /**
     * Reports the flag kept by onShow, onDismiss and onDetachedFromWindow, not View.isShown.
     */
    public boolean isShown2() {
        return shown;
    }

    /**
     * parent is the window whose content view receives this layout. addStatusBarHeight moves the
     * layout down by the status bar height.
     */
    public void onShow(Window parent, boolean addStatusBarHeight) {
        shown = true;
        final ViewGroup decorView = (ViewGroup) parent.findViewById(android.R.id.content);

        // When this id is already present, nothing is added or animated and onShown is not called,
        // but shown has still been set to true.
        if (decorView != null && decorView.findViewById(R.id.coordinator_design_bottom_sheet) == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (addStatusBarHeight) {
                params.topMargin = StatusBarUtils.getStatusBarHeight(getContext());
            }
            decorView.addView(this, params);
            // The outside area fades in over 140 ms while the sheet slides in.
            ObjectAnimator.ofFloat(touchOutside, "alpha", 0f, 1f).setDuration(140).start();

            // Enter-only animator: listener.onShown fires when the slide-in ends, and no exit
            // phase follows.
            SlideAnimator.create(getActivity().getApplicationContext(), R.anim.design_bottom_sheet_slide_in, 0)
                    .setTarget(bottomSheet)
                    .setListener(new SlideAnimator.SlideListener() {
                        @Override
                        public void onEnter(View v) {
                            if (listener != null) {
                                listener.onShown();
                            }
                        }

                        @Override
                        public void onExit(View v) {
                        }
                    }).start6();
        }
    }

    /**
     * Exit-only animator: SlideAnimator starts the slide-out at once, and its onExit posts the
     * removal of this layout, followed by onDismissed.
     */
    public void onDismiss() {
        SlideAnimator.create(getActivity().getApplicationContext(), 0, R.anim.design_bottom_sheet_slide_out)
                .setTarget(bottomSheet)
                .setListener(new SlideAnimator.SlideListener() {
                    @Override
                    public void onEnter(View v) {

                    }

                    @Override
                    public void onExit(final View v) {
                        if (v != null) {
                            // Posting moves the removal out of the animation-end callback and into
                            // a later turn of the message loop.
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    shown = false;
                                    // v is the sheet and root is its parent layout. If this layout
                                    // has already been removed, decorView is null, the check fails
                                    // and nothing happens, so a second dismiss does not remove the
                                    // layout again or call onDismissed again.
                                    final ViewParent root = v.getParent();
                                    final ViewParent decorView = root.getParent();
                                    if (root instanceof CoordinatorLayout && decorView instanceof ViewGroup) {
                                        ((ViewGroup) getParent()).removeView((View) root);
                                        if (listener != null) {
                                            listener.onDismissed();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }).start6();
        // The outside area fades out over 140 ms while the sheet slides out.
        ObjectAnimator.ofFloat(touchOutside, "alpha", 1.0f, 0).setDuration(140).start();
    }

    public T getBottomSheetViewListener() {
        return listener;
    }

    public void setBottomSheetViewListenerCallback(T listener) {
        this.listener = listener;
    }

    /**
     * Called from the constructor to fill the container that the behavior keeps pinned.
     */
    protected abstract void inflateFixedView(ViewGroup parent);

    /**
     * Called from the constructor, before the fixed area is inflated.
     */
    protected abstract void inflateFlexibleView(ViewGroup parent);

    /**
     * Supplies the context whose application context loads the slide animations in onShow and
     * onDismiss.
     */
    protected abstract Activity getActivity();

    /**
     * Read once, after the sheet's first layout, to set the behavior's peek height.
     */
    protected abstract int getPeekHeight();

    public interface BottomSheetListener {
        void onShown();

        void onDismissed();
    }

    /**
     * Builder that plays an enter animation, then an exit animation, on one target view. A
     * resource id of 0 skips that phase. Nothing runs until start6 is called.
     */
    public static class SlideAnimator {
        private View targetView = null;
        /**
         * Applies only to the exit phase: it delays the exit animation's start and lengthens the
         * API 15 exit timer.
         */
        private long delay = 0;
        private Animation enterAnimation = null;
        private Animation exitAnimation = null;
        private SlideListener listener = null;

        /**
         * AnimationUtils loads each animation from its resource id with the given context.
         */
        private SlideAnimator(Context context, @AnimRes int enterAnimationId, @AnimRes int exitAnimationId) {
            if (enterAnimationId != 0) {
                enterAnimation = AnimationUtils.loadAnimation(context, enterAnimationId);
            }
            if (exitAnimationId != 0) {
                exitAnimation = AnimationUtils.loadAnimation(context, exitAnimationId);
            }
        }

        public static SlideAnimator create(Context context, @AnimRes int enterAnimationId, @AnimRes int exitAnimationId) {
            return new SlideAnimator(context, enterAnimationId, exitAnimationId);
        }

        public SlideAnimator setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public SlideAnimator setTarget(View target) {
            this.targetView = target;
            return this;
        }

        public SlideAnimator setListener(SlideListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing without a target or when both animations are absent. Otherwise it makes the
         * target visible first, so a previously hidden view can animate. The exit phase starts
         * only after the enter phase ends, or at once when there is no enter animation.
         */
        public void start6() {
            if (targetView != null && (enterAnimation != null || exitAnimation != null)) {
                targetView.setVisibility(View.VISIBLE);

                if (enterAnimation != null) {
                    // On API 15 the callback is posted after the animation's duration instead of using a listener
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        targetView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onEnter(targetView);
                                }
                                // The exit phase is chained after onEnter, so an animator with
                                // both animations plays them back to back.
                                runExit();
                            }
                        }, enterAnimation.getDuration());
                    } else {
                        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (listener != null) {
                                    listener.onEnter(targetView);
                                }
                                runExit();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                    // The listener is set before the animation starts, so its end callback is not
                    // missed.
                    targetView.startAnimation(enterAnimation);
                } else {
                    runExit();
                }
            }
        }

        /**
         * Without a listener, the target is set to GONE when the exit ends. With a listener,
         * onExit replaces that step and the listener decides what happens to the view.
         */
        private void runExit() {
            if (exitAnimation != null) {
                // The API 15 timer runs delay plus the duration, matching the delayed start posted
                // below.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    targetView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onExit(targetView);
                            } else {
                                targetView.setVisibility(View.GONE);
                            }
                        }
                    }, delay + exitAnimation.getDuration());
                } else {
                    exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (listener != null) {
                                listener.onExit(targetView);
                            } else {
                                targetView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                // The end callback or listener is set before the start, which is delayed by the
                // delay value (0 unless setDelay was called).
                targetView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        targetView.startAnimation(exitAnimation);
                    }
                }, delay);
            }
        }

        /**
         * onEnter fires after the enter animation and onExit after the exit animation; both
         * receive the target view.
         */
        public interface SlideListener {
            void onEnter(View target);

            void onExit(View target);
        }
    }
}
