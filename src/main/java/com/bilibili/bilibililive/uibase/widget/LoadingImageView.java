/*
 * Inflates a small placeholder made of an image, a progress bar and a tip text, and switches
 * between loading, error, image and tip states by changing which children are visible. Each show
 * method first calls hideAll, so only the children it turns on stay visible, and then sets the
 * image and text. create adds a centred instance to a parent.
 */
package com.bilibili.bilibililive.uibase.widget;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.DensityUtils;
import app.player.ImageLoaderFacade;
import common.R;
import app.player.TintHelper;

import com.bilibili.magicasakura.widgets.TintProgressBar;

public class LoadingImageView extends RelativeLayout {
    private ImageView imageView;
    private TintProgressBar progressBar;
    private TextView tipView;

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingImageView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Runs from both constructors. The layout must contain children with the image, progress_bar
     * and text ids, and progress_bar must be a TintProgressBar or the casts fail.
     */
    void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_clip_loading_view, this);
        imageView = (ImageView) findViewById(R.id.image);
        progressBar = (TintProgressBar) findViewById(R.id.progress_bar);
        tipView = (TextView) findViewById(R.id.text);
        TintHelper.tintView(progressBar);
    }

    public void showLoading() {
        imageView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        tipView.setVisibility(GONE);
    }

    public void hideAll() {
        imageView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        tipView.setVisibility(GONE);
    }

    public void showLoadError() {
        hideAll();
        imageView.setImageResource(R.drawable.img_tips_error_load_error);
        imageView.setVisibility(VISIBLE);
        showTip(R.string.tips_load_error);
    }

    /**
     * tipText is a string resource id. textColor is a resolved colour value, not a colour
     * resource, because it goes straight to setTextColor.
     */
    public void showError(int tipText, int textColor) {
        hideAll();
        imageView.setImageResource(R.drawable.img_tips_error_load_error);
        imageView.setVisibility(VISIBLE);
        showTipWithColor(tipText, textColor);
    }

    /**
     * The spannable replaces the tip text that showError set but keeps its colour. The link
     * movement method lets clickable spans in it respond to taps.
     */
    public void showErrorText(int tipText, int textColor, SpannableStringBuilder string) {
        showError(tipText, textColor);
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        tipView.setText(string);
    }

    public void showImage(int imageResId, int tipText, int textColor) {
        hideAll();
        imageView.setImageResource(imageResId);
        imageView.setVisibility(VISIBLE);
        showTipWithColor(tipText, textColor);
    }


    public void showImageUrl(String url, int tipText, int textColor) {
        hideAll();
        imageView.setVisibility(VISIBLE);
        // The URL string is parsed as it is, and the image view is made visible before display is
        // requested.
        ImageLoaderFacade.display(getContext(), imageView, Uri.parse(url));
        showTipWithColor(tipText, textColor);
    }

    public void showSizedImageUrl(String url, int tipText, int textColor, int width, int height) {
        hideAll();
        imageView.setVisibility(VISIBLE);
        // width and height are in dp. The image view's layout params are changed in place and the
        // same pixel sizes go to the loader. getLayoutParams is non-null here because the view was
        // inflated into this layout.
        imageView.getLayoutParams().width = DensityUtils.dpToPx(getContext(), width);
        imageView.getLayoutParams().height = DensityUtils.dpToPx(getContext(), height);
        ImageLoaderFacade.display(getContext(), imageView, Uri.parse(url), DensityUtils.dpToPx(getContext(), width), DensityUtils.dpToPx(getContext(), height));
        showTipWithColor(tipText, textColor);
    }

    public void hideContent() {
        hideAll();
        imageView.setVisibility(GONE);
        tipView.setVisibility(GONE);
    }

    /**
     * Unlike the show methods, this leaves the progress bar and the tip as they are.
     */
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
        imageView.setVisibility(VISIBLE);
    }

    public void showTip(@StringRes int tipText) {
        tipView.setText(tipText);
        tipView.setVisibility(VISIBLE);
    }

    public void showTipWithColor(@StringRes int tipText, int color) {
        tipView.setText(tipText);
        tipView.setTextColor(color);
        tipView.setVisibility(VISIBLE);
    }

    public void hideTip() {
        tipView.setVisibility(GONE);
    }

    /**
     * Builds a wrap-content view, centres it and adds it as the parent's last child. The centre
     * rule takes effect only when the parent is a RelativeLayout.
     */
    public static LoadingImageView create(ViewGroup parent) {
        LoadingImageView loadingImage = new LoadingImageView(parent.getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingImage.setLayoutParams(lp);
        parent.addView(loadingImage);
        return loadingImage;
    }
}
