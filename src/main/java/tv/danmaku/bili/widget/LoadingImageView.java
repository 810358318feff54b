package tv.danmaku.bili.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.danmaku.bili.R;

/**
 * The state of a page's content, over it: loading (a turning spinner), empty, or failed (tap to
 * retry), each an image with a tip below it; gone once the content is there.
 */
public class LoadingImageView extends FrameLayout {
    private final ImageView imageView;
    private final TextView tipsView;
    @DrawableRes
    private int imageRes;
    @StringRes
    private int tipsRes;

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The image (id image) with the tip (id text) below it, in a RelativeLayout whose rules the
        // screens change.
        RelativeLayout column = new RelativeLayout(context);
        imageView = new ImageView(context);
        imageView.setId(R.id.image);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        column.addView(imageView, imageParams);
        tipsView = new TextView(context);
        tipsView.setId(R.id.text);
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setVisibility(GONE);
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsParams.addRule(RelativeLayout.BELOW, R.id.image);
        tipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        column.addView(tipsView, tipsParams);
        addView(column, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** A new one, centred in the parent. */
    public static LoadingImageView create(ViewGroup parent) {
        LoadingImageView view = new LoadingImageView(parent.getContext());
        ViewGroup.LayoutParams lp;
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp = rlp;
        } else if (parent instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        parent.addView(view, lp);
        return view;
    }

    // ---- loading ----

    public void startLoading() {
        playAnimation();
        showTip(R.string.loading_image_view_loading);
    }

    /** The turning spinner alone, with no tip. */
    public void playAnimation() {
        setVisibility(VISIBLE);
        tipsView.setVisibility(GONE);
        imageView.setImageResource(R.drawable.loading_image_view_loading);
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(turn);
    }

    /** The content is there: the view goes. */
    public void stopLoading() {
        imageView.clearAnimation();
        setVisibility(GONE);
    }

    // ---- empty ----

    /** The tip below the image (the live room's dialog pages recolour it). */
    public TextView getLoadingTips() {
        return tipsView;
    }

    public void showEmptyTips() {
        showState(R.drawable.loading_image_view_empty, R.string.loading_image_view_empty);
    }

    /** The empty state's tip goes; the view stays. */
    public void hideEmptyTips() {
        tipsView.setVisibility(GONE);
    }

    // ---- error ----

    public void showError() {
        showState(R.drawable.loading_image_view_error, R.string.loading_image_view_error);
    }

    /** The error state's tip goes; the view stays. */
    public void hideErrorTips() {
        tipsView.setVisibility(GONE);
    }

    // ---- image and tips ----

    /** Shows the image now, and for the empty and error states in place of their own (0 resets it). */
    public void setImageResource(@DrawableRes int resId) {
        imageRes = resId;
        if (resId != 0) {
            imageView.clearAnimation();
            imageView.setImageResource(resId);
        }
    }

    public void resetImage() {
        imageRes = 0;
    }

    /** Shows the tip now, and for the empty and error states in place of their own (0 resets it). */
    public void setTipsText(@StringRes int resId) {
        tipsRes = resId;
        if (resId != 0) {
            showTip(resId);
        }
    }

    public void resetTipsText() {
        tipsRes = 0;
    }

    public void reset() {
        resetImage();
        resetTipsText();
    }

    public void showTips() {
        tipsView.setVisibility(VISIBLE);
    }

    private void showState(@DrawableRes int defaultImage, @StringRes int defaultTips) {
        setVisibility(VISIBLE);
        imageView.clearAnimation();
        imageView.setImageResource(imageRes != 0 ? imageRes : defaultImage);
        showTip(tipsRes != 0 ? tipsRes : defaultTips);
    }

    private void showTip(@StringRes int resId) {
        tipsView.setText(resId);
        tipsView.setVisibility(VISIBLE);
    }
}
