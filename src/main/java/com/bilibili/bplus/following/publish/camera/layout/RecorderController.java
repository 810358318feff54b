/*
 * Custom ViewGroup that places a record button and, in its other state, a rollback and a submit
 * button by hand in one row. onMeasure measures the children, derives two horizontal offsets from
 * their widths, writes each child's rectangle into shared Rect fields and builds the
 * slide-and-fade animations. onLayout only copies those rectangles onto the children.
 * showRollbackAndSubmit and hideRollbackAndSubmit switch state between 0 and 1, swap which buttons
 * are visible and clickable, and start the matching animations, so they need a measure pass to
 * have run first.
 */
package com.bilibili.bplus.following.publish.camera.layout;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import app.player.AppResources8.LayoutRes;
import app.player.AppResources8.ViewIds;

public class RecorderController extends ViewGroup {

    private static final String TAG = RecorderController.class.getCanonicalName();

    public RecorderButton recordButton;
    public AppCompatImageView rollbackButton;
    public AppCompatImageView submitButton;

    /**
     * These sizes and offsets are all refreshed in each onMeasure and read by computeBounds and
     * initAnimations.
     */
    private int viewHeight;
    private int viewWidth;
    private int recordWidth;
    private int recordHeight;
    private int rollbackWidth;
    private int rollbackHeight;
    private int submitWidth;
    private int submitHeight;
    /**
     * Distance from the centre to the rollback and submit buttons while state is 0; also the
     * travel of fadeOutToRight and fadeOutToLeft.
     */
    private int slideOffset;
    /**
     * The same distance while state is 1, and the travel of the rollback and submit fade-in and
     * fade-out sets.
     */
    private int controlOffset;

    /**
     * Filled by computeBounds during measure and applied in onLayout, so positions follow the
     * state as it was at the last measure.
     */
    private Rect recordBounds;
    private Rect rollbackBounds;
    private Rect submitBounds;

    // 0: record button shown, 1: rollback and submit buttons shown
    private int state = 0;

    private AnimationSet fadeInFromRight;
    private AnimationSet fadeOutToRight;
    private AnimationSet fadeInFromLeft;
    private AnimationSet fadeOutToLeft;
    private AnimationSet rollbackFadeIn;
    private AnimationSet submitFadeIn;
    private AnimationSet rollbackFadeOut;
    private AnimationSet submitFadeOut;

    public RecorderController(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutRes.layout_phtongraph_group, this);

        recordButton = (RecorderButton) findViewById(ViewIds.btn_record);
        rollbackButton = (AppCompatImageView) findViewById(ViewIds.btn_rollback);
        submitButton = (AppCompatImageView) findViewById(ViewIds.btn_submit);

        recordBounds = new Rect();
        rollbackBounds = new Rect();
        submitBounds = new Rect();
    }

    public boolean isIdle() {
        return state == 0;
    }

    /**
     * Each set is created only while its field is still null, so it keeps the offsets from the
     * measure pass that first built it. Each one runs 300 ms, pairs an alpha fade with a
     * horizontal translate under one shared interpolator, and holds its end transform through
     * fillAfter.
     */
    private void initAnimations() {
        if (fadeInFromRight == null) {
            fadeInFromRight = new AnimationSet(true);
            fadeInFromRight.setDuration(300);
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            TranslateAnimation translate = new TranslateAnimation(slideOffset, 0, 0, 0);
            fadeInFromRight.addAnimation(alpha);
            fadeInFromRight.addAnimation(translate);
            fadeInFromRight.setFillAfter(true);
        }

        if (fadeInFromLeft == null) {
            fadeInFromLeft = new AnimationSet(true);
            fadeInFromLeft.setDuration(300);
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            TranslateAnimation translate = new TranslateAnimation(-slideOffset, 0, 0, 0);
            fadeInFromLeft.addAnimation(alpha);
            fadeInFromLeft.addAnimation(translate);
            fadeInFromLeft.setFillAfter(true);
        }

        if (fadeOutToRight == null) {
            fadeOutToRight = new AnimationSet(true);
            fadeOutToRight.setDuration(300);
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            TranslateAnimation translate = new TranslateAnimation(0, slideOffset, 0, 0);
            fadeOutToRight.addAnimation(alpha);
            fadeOutToRight.addAnimation(translate);
            fadeOutToRight.setFillAfter(true);
        }

        if (fadeOutToLeft == null) {
            fadeOutToLeft = new AnimationSet(true);
            fadeOutToLeft.setDuration(300);
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            TranslateAnimation translate = new TranslateAnimation(0, -slideOffset, 0, 0);
            fadeOutToLeft.addAnimation(alpha);
            fadeOutToLeft.addAnimation(translate);
            fadeOutToLeft.setFillAfter(true);
        }

        if (rollbackFadeIn == null) {
            rollbackFadeIn = new AnimationSet(true);
            rollbackFadeIn.setDuration(300);
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            // Starting the rollback button controlOffset to the right of its state-1 spot puts it
            // at the centre, so it seems to slide out from the record button's place; submitFadeIn
            // mirrors this from the left.
            TranslateAnimation translate = new TranslateAnimation(controlOffset, 0, 0, 0);
            rollbackFadeIn.addAnimation(alpha);
            rollbackFadeIn.addAnimation(translate);
            rollbackFadeIn.setFillAfter(true);
        }

        if (submitFadeIn == null) {
            submitFadeIn = new AnimationSet(true);
            submitFadeIn.setDuration(300);
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            TranslateAnimation translate = new TranslateAnimation(-controlOffset, 0, 0, 0);
            submitFadeIn.addAnimation(alpha);
            submitFadeIn.addAnimation(translate);
            submitFadeIn.setFillAfter(true);
        }

        if (rollbackFadeOut == null) {
            rollbackFadeOut = new AnimationSet(true);
            rollbackFadeOut.setDuration(300);
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            TranslateAnimation translate = new TranslateAnimation(0, controlOffset, 0, 0);
            rollbackFadeOut.addAnimation(alpha);
            rollbackFadeOut.addAnimation(translate);
            rollbackFadeOut.setFillAfter(true);
        }

        if (submitFadeOut == null) {
            submitFadeOut = new AnimationSet(true);
            submitFadeOut.setDuration(300);
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            TranslateAnimation translate = new TranslateAnimation(0, -controlOffset, 0, 0);
            submitFadeOut.addAnimation(alpha);
            submitFadeOut.addAnimation(translate);
            submitFadeOut.setFillAfter(true);
        }
    }

    /**
     * rollbackFadeIn and submitFadeIn stay null until initAnimations has run in onMeasure. The
     * record button is hidden without animation.
     */
    public void showRollbackAndSubmit() {
        state = 1;
        submitButton.setAlpha(1f);
        recordButton.setVisibility(View.GONE);
        rollbackButton.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        rollbackButton.setClickable(true);
        submitButton.setClickable(true);
        rollbackButton.startAnimation(rollbackFadeIn);
        submitButton.startAnimation(submitFadeIn);
    }

    public void hideRollbackAndSubmit() {
        // The exit animation depends on the state before the reset. From 1 the buttons move
        // controlOffset toward the centre; from 0 they use the slideOffset sets.
        rollbackButton.startAnimation(state == 1 ? rollbackFadeOut : fadeOutToRight);
        submitButton.startAnimation(state == 1 ? submitFadeOut : fadeOutToLeft);
        recordButton.setVisibility(View.VISIBLE);
        rollbackButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        rollbackButton.setClickable(false);
        submitButton.setClickable(false);
        // Reset last so the ternaries above still see the previous state.
        state = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure fixes this view's width from the spec, and measureChildren sizes each
        // button so its measured size can feed the offset math.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        recordWidth = recordButton.getMeasuredWidth();
        recordHeight = recordButton.getMeasuredHeight();
        rollbackWidth = rollbackButton.getMeasuredWidth();
        rollbackHeight = rollbackButton.getMeasuredHeight();
        submitWidth = submitButton.getMeasuredWidth();
        submitHeight = submitButton.getMeasuredHeight();
        // Height follows the record button alone; rollback and submit are centred vertically
        // within it.
        viewHeight = recordHeight;
        // Example: width 1080 with record 200 and rollback and submit 150 each leaves 580 spare,
        // so slideOffset = 145 + 100 + 75 = 320 and controlOffset = (1080 - 300) / 3 = 260.
        slideOffset = (viewWidth - submitWidth - rollbackWidth - recordWidth) / 4 + recordWidth / 2 + submitWidth / 2;
        controlOffset = (viewWidth - submitWidth - rollbackWidth) / 3;
        computeBounds();
        initAnimations();
        // Replaces the size set by super.onMeasure with the full width and the record button's
        // height.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void computeBounds() {
        recordBounds.left = (viewWidth - recordWidth) / 2;
        recordBounds.right = recordBounds.left + recordWidth;
        recordBounds.top = 0;
        recordBounds.bottom = recordBounds.top + recordHeight;

        // With the example sizes, rollback's left edge is 465 - 320 = 145 in state 0 and 465 - 260
        // = 205 in state 1. Submit mirrors it right of centre, at 785 or 725.
        rollbackBounds.left = (viewWidth - rollbackWidth) / 2 - (state == 1 ? controlOffset : slideOffset);
        rollbackBounds.right = rollbackBounds.left + rollbackWidth;
        rollbackBounds.top = (viewHeight - rollbackHeight) / 2;
        rollbackBounds.bottom = rollbackBounds.top + rollbackHeight;

        submitBounds.left = (viewWidth - submitWidth) / 2 + (state == 1 ? controlOffset : slideOffset);
        submitBounds.right = submitBounds.left + submitWidth;
        submitBounds.top = rollbackBounds.top;
        submitBounds.bottom = submitBounds.top + submitHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Ignores l, t, r and b and uses only the rectangles from the last measure.
        recordButton.layout(recordBounds.left, recordBounds.top, recordBounds.right, recordBounds.bottom);
        rollbackButton.layout(rollbackBounds.left, rollbackBounds.top, rollbackBounds.right, rollbackBounds.bottom);
        submitButton.layout(submitBounds.left, submitBounds.top, submitBounds.right, submitBounds.bottom);
    }
}
