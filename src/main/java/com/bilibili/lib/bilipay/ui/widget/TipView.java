/*
 * Small state view that shows either a progress bar while loading, or an image with text for
 * errors and other tips. Its image, progress bar and text views are looked up by ids from
 * PreferenceResources rather than from the bilipay R class. Each show method sets this view
 * visible, while hideAll changes only the children.
 */
package com.bilibili.lib.bilipay.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.PreferenceResources;

import com.bilibili.lib.bilipay.R;

public class TipView extends RelativeLayout {

    protected ImageView imageView;
    protected ProgressBar progressBar;
    protected TextView textView;
    private int errorImageRes = R.drawable.bilipay_common_error_tip;
    private int emptyImageRes = R.drawable.bilipay_common_empty_tip;

    public TipView(Context context) {
        super(context);
        init(context);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bilipay_view_layout_tip_view, this);
        imageView = findViewById(PreferenceResources.id.image);
        progressBar = findViewById(PreferenceResources.id.progress_bar);
        textView = findViewById(PreferenceResources.id.text);
    }

    public void showLoading() {
        // Hides image and text first, so only the progress bar stays visible in the loading state.
        hideImageAndText();
        //激活Visibility
        setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
    }

    /**
     * Hides the children only; this view's own visibility stays as it is.
     */
    public void hideAll() {
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
    }

    public void showError(String text) {
        // Clears the progress bar before the error image and text are shown.
        hideAll();
        setVisibility(View.VISIBLE);
        imageView.setImageResource(errorImageRes);
        imageView.setVisibility(View.VISIBLE);
        setText(text);
    }

    public void hideImageAndText() {
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
    }

    public void setTipImage(int resId) {

        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
    }

    public void setText(String text) {
        // Setting text also makes the image visible, so text always appears together with the
        // current image.
        imageView.setVisibility(VISIBLE);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }
}
