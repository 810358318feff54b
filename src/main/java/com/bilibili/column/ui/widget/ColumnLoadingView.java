/*
 * A pull-to-load footer that scales and animates a frame-animated image with the pull distance and
 * can switch to a "no more" state. The constructor builds the image, inflates the loading layout
 * on top of it and then sizes the view with both children invisible. Callers feed the pull
 * distance to updateProgress, call showNoMore when the list is exhausted, or call hide to collapse
 * it.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ColumnRes;

import com.bilibili.column.helper.ColumnUtils;

public class ColumnLoadingView extends FrameLayout {
    private ViewGroup loadingView;
    private ImageView imageView;
    private AnimationDrawable animation;

    public ColumnLoadingView(@NonNull Context context) {
        super(context);
        // The image is added before the layout is inflated, so the inflated content sits above it
        // in the frame; initLayout must run last because it uses both fields.
        initImageView();
        initLoadingView();
        initLayout();
    }

    private void initImageView() {
        imageView = new ImageView(getContext());
        ViewGroup.LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(layoutParams);
        // The drawable is cast to AnimationDrawable, so the resource must be a frame animation.
        animation = (AnimationDrawable) ColumnUtils.getDrawableCompat(ColumnRes.DrawableRes2.column_anim_common_no_more);
        imageView.setImageDrawable(animation);
        addView(imageView, layoutParams);
    }

    private void initLoadingView() {
        inflate(getContext(), ColumnRes.LayoutRes2.bili_column_view_loading_with_no_more_anim, this);
        loadingView = (ViewGroup) findViewById(ColumnRes.IdRes2.loading_view);
    }

    private void initLayout() {
        // Full width and a fixed 122 dp height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ColumnUtils.dpToPx(getContext(), 122)));
        loadingView.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
    }

    private void startAnimation() {
        if (!animation.isRunning()) {
            animation.start();
        }
    }

    private void stopAnimation() {
        if (animation.isRunning()) {
            animation.stop();
        }
    }

    /**
     * The animation runs only once progress passes a tenth of the height, and the image scale is
     * progress over height, capped at 1. With a height of 300, progress 30 stops the animation and
     * progress 150 runs it at scale 0.5.
     */
    public void updateProgress(int progress) {
        if (progress > getHeight() / 10) {
            startAnimation();
        } else {
            stopAnimation();
        }

        // Before layout the height is 0, so any positive progress starts the animation and gives
        // scale 1.
        float scale = Math.min(progress * 1.0f / getHeight(), 1);
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * The spinner is hidden and the tip text set inside the loading view, but that view then goes
     * GONE, so only the image shows.
     */
    public void showNoMore() {
        setVisibility(VISIBLE);
        loadingView.setOnClickListener(null);
        loadingView.findViewById(ColumnRes.IdRes2.loading).setVisibility(GONE);
        ((TextView) loadingView.findViewById(ColumnRes.IdRes2.text1))
                .setText(ColumnRes.StringRes2.column_list_no_data_tips);
        hideLoadingView();
        showImage();
    }

    private void hideLoadingView() {
        loadingView.setVisibility(GONE);
    }

    private void showImage() {
        imageView.setVisibility(VISIBLE);
    }
}
