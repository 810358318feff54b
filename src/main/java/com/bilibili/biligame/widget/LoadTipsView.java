/*
 * Covers the area beneath it with a panel that shows one of three modes: a progress bar, an icon
 * with no text, or an icon with a message and a retry button. Each show method sets the visibility
 * of all three parts, so the modes can be switched in any order. hide() removes the whole panel.
 */
package com.bilibili.biligame.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.R;

public class LoadTipsView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView messageText;
    private TextView retryButton;
    @Nullable
    private OnRetryListener retryListener;

    public LoadTipsView(Context context) {
        super(context);
        initViews();
    }

    public LoadTipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LoadTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoadTipsView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * The panel is built once per constructor: vertical, centered, and with the window background
     * color set.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.biligame_window_background));

        inflate(getContext(), R.layout.biligame_layout_load_tips, this);
        progressBar = findViewById(R.id.progress_bar_loading);
        messageText = findViewById(R.id.tv_load_tips);
        retryButton = findViewById(R.id.btn_load_retry);

        // The field is read when the button is clicked, so a listener set later, or cleared to
        // null, takes effect without rewiring.
        retryButton.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
        setClickable(true); //拦截底部点击事件
    }

    /**
     * The message text is hidden but not cleared; its icon and text stay until another show method
     * replaces them.
     */
    public void showLoading() {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    public void showEmpty(@DrawableRes int icon) {
        setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        // The text is cleared so that a message left by showIconWithRetry does not remain beside
        // the empty icon.
        messageText.setText("");
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public void showIconWithRetry(@DrawableRes int icon, @StringRes int message) {
        setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        messageText.setText(message);
        retryButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The message is passed on as a string resource, and the icon is fixed to the error
     * placeholder.
     */
    public void showErrorMessage(int message) {
        showIconWithRetry(R.drawable.img_holder_error_style1, message);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * isShown() also requires every ancestor to be visible, so this is false while the panel or a
     * parent is hidden.
     */
    public boolean isProgressShown() {
        return isShown() && progressBar != null && progressBar.isShown();
    }

    public boolean isRetryShown() {
        return isShown() && retryButton != null && retryButton.isShown();
    }

    public void setOnRetryListener(@Nullable OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public interface OnRetryListener {
        void onRetry();
    }

}
