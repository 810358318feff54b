/*
 * Small centred status overlay that switches among a progress spinner, an image and a text
 * message, all inflated from one layout into this RelativeLayout. attachTo builds one and centres
 * it in a FrameLayout. Callers then pick a state with showLoading, showError, showImage or
 * setMessage, or clear it with hideAll. showImage, setImageResource and setMessage only turn their
 * own view on, so a caller that wants one element alone first uses hideAll or showLoading;
 * showError does this itself.
 */
package com.bilibili.bilibililive.ui.livestreaming.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.DensityUtils2;
import app.player.ResourceIds4;
import app.player.TintHelper;

import com.bilibili.magicasakura.widgets.TintProgressBar;

public class ClipLoadingView extends RelativeLayout {
    
    private ImageView imageView;
    private TintProgressBar progressBar;
    private TextView textView;
    
    public ClipLoadingView(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Inflates with this view as root, so the three child views exist before they are looked up.
     * The progress bar's params are then replaced so it stays centred whatever the layout
     * declared, and the bar is tinted.
     */
    void init(Context context) {
        LayoutInflater.from(context).inflate(ResourceIds4.Layout2.layout_clip_loading_view, this);
        imageView = (ImageView) findViewById(ResourceIds4.Id.image);
        progressBar = (TintProgressBar) findViewById(ResourceIds4.Id.progress_bar);
        textView = (TextView) findViewById(ResourceIds4.Id.text);
        
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        textView.setTextSize(14); // 14sp
        TintHelper.tintView(this.progressBar);
        
    }
    
    public void showLoading() {
        imageView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
    }
    
    public void hideAll() {
        imageView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        textView.setVisibility(GONE);
    }
    
    /**
     * width and height are in dp and are converted to pixels on the image's existing layout
     * params. hideAll runs first so the spinner does not stay visible next to the error image and
     * text.
     */
    public void showError(int width, int height) {
        hideAll();
        imageView.setImageResource(ResourceIds4.Drawable2.img_tips_error_load_error);
        imageView.getLayoutParams().width = DensityUtils2.dpToPx(getContext(), width);
        imageView.getLayoutParams().height = DensityUtils2.dpToPx(getContext(), height);
        imageView.setVisibility(VISIBLE);
        setMessage(ResourceIds4.StringRes2.tips_load_error);
    }
    
    /**
     * Unlike showImage, this leaves the image's size and the other views' visibility unchanged.
     */
    public void setImageResource(int levelResId) {
        imageView.setImageResource(levelResId);
        imageView.setVisibility(VISIBLE);
    }
    
    public void showImage(int imgId, int w, int h) {
        imageView.setImageResource(imgId);
        imageView.getLayoutParams().width = DensityUtils2.dpToPx(getContext(), w);
        imageView.getLayoutParams().height = DensityUtils2.dpToPx(getContext(), h);
        imageView.setVisibility(VISIBLE);
    }
    
    public void setMessage(@StringRes int stringId) {
        textView.setText(stringId);
        textView.setVisibility(VISIBLE);
    }
    
    /**
     * WRAP_CONTENT with centre gravity keeps the view in the middle of the frame. It is added at
     * once and returned, so the caller can switch its state right away.
     */
    public static ClipLoadingView attachTo(FrameLayout layout) {
        ClipLoadingView loadingView = new ClipLoadingView(layout.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.CENTER;
        loadingView.setLayoutParams(params);
        layout.addView(loadingView);
        return loadingView;
    }
    
}
