/*
 * A RelativeLayout that inflates a layout holding an image, a progress bar and a line of text, and
 * switches among them for loading and error states. The static attachTo builds one and adds it
 * centered in a FrameLayout. Callers then pick a state with showProgress, showError or hideAll, or
 * combine showImage and showText. Image sizes are given in dp and converted to pixels before they
 * are written into the image's layout params.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ResourceIds4;
import app.player.DensityUtils2;
import app.player.TintHelper;

import com.bilibili.magicasakura.widgets.TintProgressBar;

public class ClipLoadingView extends RelativeLayout {

    private ImageView imageView;
    private TintProgressBar progressBar;
    private TextView textView;

    public ClipLoadingView(Context context) {
        super(context);
        initView(context);
    }

    void initView(Context context) {
        // Inflates into this view itself, so the three children looked up below are part of its
        // own content.
        LayoutInflater.from(context).inflate(ResourceIds4.layout.layout_clip_loading_view, this);
        imageView = findViewById(ResourceIds4.id.image);
        progressBar = findViewById(ResourceIds4.id.progress_bar);
        textView = findViewById(ResourceIds4.id.text);

        // Replaces whatever params the layout gave the progress bar with wrap-content centered in
        // this RelativeLayout, so the spinner is centered whatever the XML says.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        // setTextSize(float) takes scaled pixels, so this is 14sp.
        textView.setTextSize(14.f);
        TintHelper.tintView(progressBar);
    }

    public void showProgress() {
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(VISIBLE);
        textView.setVisibility(View.GONE);
    }

    public void hideAll() {
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
    }

    public void showError(int width, int height) {
        // Hiding everything first keeps the spinner from staying visible behind the error image
        // and text.
        hideAll();
        imageView.setImageResource(ResourceIds4.drawable.img_tips_error_load_error);
        // width and height are in dp and go through DensityUtils2.dpToPx before they become pixel
        // sizes in the image's existing layout params.
        imageView.getLayoutParams().width = DensityUtils2.dpToPx(getContext(), width);
        imageView.getLayoutParams().height = DensityUtils2.dpToPx(getContext(), height);
        imageView.setVisibility(View.VISIBLE);
        showText(ResourceIds4.string.tips_load_error);
    }

    /**
     * Unlike showImage, this keeps the image's current size and leaves the other two children as
     * they are.
     */
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
    }

    public void showImage(int resId, int width, int height) {
        imageView.setImageResource(resId);
        imageView.getLayoutParams().width = DensityUtils2.dpToPx(getContext(), width);
        imageView.getLayoutParams().height = DensityUtils2.dpToPx(getContext(), height);
        imageView.setVisibility(View.VISIBLE);
    }

    public void showText(@StringRes int textId) {
        textView.setText(textId);
        textView.setVisibility(VISIBLE);
    }

    /**
     * The returned view is already a wrap-content child of rootFrameLayout, centered by gravity.
     * Each child keeps the visibility the inflated layout gives it, so callers choose a state
     * afterwards.
     */
    public static ClipLoadingView attachTo(FrameLayout rootFrameLayout) {
        ClipLoadingView clipLoadingView = new ClipLoadingView(rootFrameLayout.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        clipLoadingView.setLayoutParams(params);
        rootFrameLayout.addView(clipLoadingView);
        return clipLoadingView;
    }
}
