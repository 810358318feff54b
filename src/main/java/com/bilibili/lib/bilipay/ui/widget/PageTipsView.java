/*
 * Full-page tip view with an image, a text and a button. It switches between loading, error and
 * empty states and is hidden with hide(). Each show method makes the view visible, sets the image
 * and text, styles the text and sets top margins from dimension resources. The loading state
 * starts an animated drawable, which the error, empty and hide paths stop if it is running. Button
 * clicks go to a single ButtonClickListener, and the error and empty states tag the button so the
 * listener can tell them apart.
 */
package com.bilibili.lib.bilipay.ui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.lib.bilipay.R;

public class PageTipsView extends RelativeLayout implements View.OnClickListener {

    private ImageView tipImage;
    private TextView tipText;
    private TextView tipButton;

    /**
     * Set only by showLoading and kept so the other states can stop the animation.
     */
    private Animatable loadingAnimation;

    public interface ButtonClickListener {
        void onClick(View view);
    }

    private ButtonClickListener buttonClickListener;

    public PageTipsView(Context context) {
        super(context);
        initView(context);
    }

    public PageTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PageTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    protected void initView(Context context) {
        // Inflated into this view, so the layout's children become children of this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.bilipay_tips_view, this);
        tipImage = findViewById(R.id.tips_img);
        tipText = findViewById(R.id.tips_text);
        tipButton = findViewById(R.id.tips_btn);
        // Only the button gets a click listener; its clicks are routed through onClick below.
        if (tipButton!=null){
            tipButton.setOnClickListener(this);
        }
    }

    public void setImageView(@DrawableRes int imageResId) {
        if (tipImage != null)
            tipImage.setImageResource(imageResId);

    }

    public void setTips(@StringRes int tipsResId) {
        if (tipText != null)
            tipText.setText(tipsResId);
    }

    public void setTips(String tipString) {
        // A null string leaves the current text unchanged.
        if (tipText != null && tipString != null)
            tipText.setText(tipString);
    }


    public void showLoading() {
        setVisibility(View.VISIBLE);
        setImageView(R.drawable.bilipay_tipsview_loading_anim);
        // The loading drawable must implement Animatable, because it is cast directly and started.
        loadingAnimation = (Animatable) tipImage.getDrawable();
        loadingAnimation.start();
        setTips(R.string.pay_tips_loading);
        tipText.setTextColor(getResources().getColor(R.color.daynight_color_text_supplementary_dark));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTipTopMargin((int) getResources().getDimension(R.dimen.pay_loading_tips_margin_top));
        setImageTopMargin((int) getResources().getDimension(R.dimen.pay_loading_img_margin_top));
        // The button stays hidden while loading, so no click can happen in this state.
        tipButton.setVisibility(View.GONE);
    }

    public void showError() {
        // The "ERROR" tag lets the click listener read which state the button belongs to;
        // showEmpty sets "EMPTY".
        tipButton.setTag("ERROR");
        setVisibility(View.VISIBLE);
        if (loadingAnimation != null && loadingAnimation.isRunning())
            loadingAnimation.stop();
        setImageView(R.drawable.bilipay_common_error_tip);
        setTips(R.string.pay_server_error);
        // The error state is the only one that shows the button, labelled with the retry string.
        setTipsBtnText(R.string.pay_tipsview_retry);
        tipText.setTextColor(getResources().getColor(R.color.daynight_color_text_supplementary_dark));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTipTopMargin((int) getResources().getDimension(R.dimen.pay_error_tips_margin_top));
        setImageTopMargin((int) getResources().getDimension(R.dimen.pay_error_img_margin_top));
        tipButton.setVisibility(View.VISIBLE);
    }

    public void showEmpty(final String emptyTips) {
        tipButton.setTag("EMPTY");
        setVisibility(View.VISIBLE);
        if (loadingAnimation != null && loadingAnimation.isRunning())
            loadingAnimation.stop();
        setImageView(R.drawable.bilipay_tip_empty);

        // A null or empty message falls back to the default empty text.
        if (TextUtils.isEmpty(emptyTips)) setTips(R.string.pay_tips_empty);
        else setTips(emptyTips);

        tipText.setTextColor(getResources().getColor(R.color.daynight_color_text_supplementary_dark));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTipTopMargin((int) getResources().getDimension(R.dimen.pay_empty_tips_margin_top));
        setImageTopMargin((int) getResources().getDimension(R.dimen.pay_empty_img_margin_top));
        tipButton.setVisibility(View.GONE);
    }

    public void hide() {
        // Stops the animation before hiding so it does not keep running while the view is gone.
        if (loadingAnimation != null && loadingAnimation.isRunning())
            loadingAnimation.stop();
        setVisibility(GONE);
    }

    public void setTipsBtnText(String text) {
        if (tipButton != null && text != null)
            tipButton.setText(text);
    }

    public void setTipsBtnText(@StringRes int textResId) {
        if (tipButton != null)
            tipButton.setText(textResId);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setRetryBtnVisiable(int visiable) {
        if (tipButton != null)
            tipButton.setVisibility(visiable);
    }

    public void setTipTopMargin(int topMargin) {
        if (tipText == null) return;
        // The cast requires the tip text's parent in the layout to be a LinearLayout;
        // setImageTopMargin has the same requirement for the image.
        LinearLayout.LayoutParams tipTextParams = (LinearLayout.LayoutParams) tipText.getLayoutParams();
        tipTextParams.topMargin = topMargin;
        tipText.setLayoutParams(tipTextParams);
    }

    public void setImageTopMargin(int topMargin) {
        if (tipImage == null) return;
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) tipImage.getLayoutParams();
        imageParams.topMargin = topMargin;
        tipImage.setLayoutParams(imageParams);
    }

    @Override
    public void onClick(View view) {
        // Forwards only clicks from the tip button, and only once a listener has been set.
        if (view == tipButton && buttonClickListener != null)
            buttonClickListener.onClick(tipButton);
    }

    public void setOnButtonClick(ButtonClickListener listener) {
        buttonClickListener = listener;
    }
}
