/*
 * An overlay that switches between an animated loading image, a clickable retry image with text,
 * and a hidden state. Both images are loaded through Fresco from drawable resources. Each state
 * method sets the visibility of the container and both children together, along with whether the
 * view is clickable.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ColumnRes.DrawableRes2;
import app.player.ColumnRes.IdRes2;
import app.player.ColumnRes.LayoutRes2;
import com.facebook.drawee.backends.pipeline.Fresco;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageViewerLoadingView extends LinearLayout {

    private SimpleDraweeView imageView;
    private TextView textView;

    public ImageViewerLoadingView(Context context) {
        this(context, null);
    }

    public ImageViewerLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewerLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains into this one, so the layout is always inflated and both views
        // are found.
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, LayoutRes2.bili_column_layout_viewer_loading, this);
        imageView = (SimpleDraweeView) findViewById(IdRes2.loading);
        textView = (TextView) findViewById(IdRes2.text);
    }

    public void showRetry() {
        // The retry image is loaded with animation playback off, and this is the only state that
        // makes the view clickable.
        loadImage(DrawableRes2.img_column_image_viewer_retry, false);

        setVisibility(VISIBLE);
        imageView.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
        setClickable(true);
    }

    public void showLoading() {
        loadImage(DrawableRes2.img_column_img_loading, true);
        setVisibility(VISIBLE);
        textView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        setClickable(false);
    }

    private void loadImage(@DrawableRes int res, boolean autoPlay) {
        Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/" + res);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(autoPlay).setUri(uri).build();
        imageView.setController(controller);
    }

    public void hide() {
        // INVISIBLE rather than GONE keeps the overlay's layout space.
        setVisibility(INVISIBLE);
        textView.setVisibility(GONE);
        imageView.setVisibility(GONE);
        setClickable(false);
    }
}
