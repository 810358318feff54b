/*
 * Builds a general alert dialog with an optional image, a title and one or two buttons, set up
 * either through its own setters or through the nested Builder. The constructor inflates the
 * layout, binds the views and tints the button backgrounds with the current theme style. Both
 * button containers share one click listener that routes by view id to onLeftClick or
 * onRightClick, each of which calls its OnButtonClickListener or, when none is set, just
 * dismisses. setRightButton is the only code here that makes the right button and divider visible.
 * PortraitImageView is an image view shown only in portrait orientation that updates itself on
 * configuration changes.
 */
package com.bilibili.bilibililive.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ImageLoaderFacade;
import app.player.ResourceIds3;
import app.player.ThemeManager;
import app.player.TintHelper;

import com.bilibili.lib.image.ScalableImageView;

public class NorrariaAlertDialog extends Dialog {
    /**
     * Marker for "no resource"; Builder fields left at their default 0 equal it and are skipped in
     * build().
     */
    public static final int NO_RES = 0;
    protected ViewGroup rootView;
    protected TextView titleView;
    protected TextView leftButton, rightButton;
    protected View buttonLayout, leftButtonLayout, rightButtonLayout;
    /**
     * Every method that touches the image view checks it for null first.
     */
    @Nullable
    protected ImageView imageView;
    protected View divider;

    private OnButtonClickListener leftListener, rightListener;
    private Context context;

    /**
     * Set on the two button layouts, so the ids compared are the layout ids rather than those of
     * the text views inside them.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ResourceIds3.ViewIds.left_button_layout) {
                onLeftClick();
            } else if (id == ResourceIds3.ViewIds.right_button_layout) {
                onRightClick();
            }
        }
    };

    public NorrariaAlertDialog(Context context) {
        super(context, ResourceIds3.StyleIds.LiveStreaming_AppTheme_Dialog_NoTitle);
        setContentView(ResourceIds3.LayoutIds.dialog_norraria_alert);
        this.context = context;
        setupWindow();
        bindViews();
        // Runs after bindViews(), since it tints the layouts that bindViews() looks up.
        applyTheme();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null)
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void bindViews() {
        rootView = (ViewGroup) findViewById(ResourceIds3.ViewIds.root);
        imageView = (ImageView) findViewById(ResourceIds3.ViewIds.image);
        titleView = (TextView) findViewById(ResourceIds3.ViewIds.text);
        buttonLayout = findViewById(ResourceIds3.ViewIds.button_layout);
        leftButton = (TextView) findViewById(ResourceIds3.ViewIds.left_button);
        divider = findViewById(ResourceIds3.ViewIds.line);
        rightButton = (TextView) findViewById(ResourceIds3.ViewIds.right_button);
        leftButtonLayout = findViewById(ResourceIds3.ViewIds.left_button_layout);
        rightButtonLayout = findViewById(ResourceIds3.ViewIds.right_button_layout);

        rightButtonLayout.setOnClickListener(clickListener);
        leftButtonLayout.setOnClickListener(clickListener);
    }

    private void applyTheme() {
        int styleId = ThemeManager.getStyleId();
        TintHelper.tintBackground(buttonLayout, styleId);
        TintHelper.tintBackground(leftButtonLayout, styleId);
        TintHelper.tintBackground(rightButtonLayout, styleId);
    }



    public void setImageRes(@DrawableRes int resId) {
        // A resource id of NO_RES is ignored, leaving the layout's image in place.
        if (imageView != null && resId != NO_RES) imageView.setImageResource(resId);
    }

    public void setImageUrl(String url) {
        // Builder calls this only for non-empty URLs; direct callers get no such check.
        if (imageView != null)
            ImageLoaderFacade.display(context, imageView, Uri.parse(url), ResourceIds3.DrawableIds.ic_noface);
    }

    public void removeImage() {
        // Detaches the view from rootView, but the field still refers to it, so later image
        // setters change nothing on screen.
        if (imageView != null) rootView.removeView(imageView);
    }

    public void setTitleText(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setLeftButton(@StringRes int resId, OnButtonClickListener listener) {
        // Changes only text and listener; unlike setRightButton it touches no visibility.
        leftButton.setText(resId);
        leftListener = listener;
    }

    public void setRightButton(@StringRes int resId, OnButtonClickListener listener) {
        rightButton.setText(resId);
        rightListener = listener;
        rightButtonLayout.setVisibility(View.VISIBLE);
        // The divider becomes visible together with the right button, so a one-button dialog keeps
        // whatever divider state the layout gives it.
        divider.setVisibility(View.VISIBLE);
    }


    /**
     * Public so code can trigger the left action; with a listener set the dialog stays open unless
     * the listener dismisses it.
     */
    public void onLeftClick() {
        if (leftListener == null) {
            dismiss();
        } else {
            leftListener.onClick(this);
        }
    }

    /**
     * Same rule as onLeftClick, applied to the right button and its listener.
     */
    public void onRightClick() {
        if (rightListener == null) {
            dismiss();
        } else {
            rightListener.onClick(this);
        }
    }


    public interface OnButtonClickListener {
        void onClick(NorrariaAlertDialog dialog);
    }

    /**
     * Keeps its visibility in step with orientation: VISIBLE in portrait, GONE in any other
     * orientation.
     */
    public static class PortraitImageView extends ScalableImageView {
        private int orientation;

        public PortraitImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initOrientation();
        }

        public PortraitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initOrientation();
        }

        /**
         * Reads the orientation at construction so the view has the right visibility from its
         * first layout.
         */
        protected void initOrientation() {
            orientation = getContext().getResources().getConfiguration().orientation;
            updateVisibility();
        }

        @Override
        protected void onConfigurationChanged(Configuration config) {
            // Visibility is recomputed only when the orientation value actually changes.
            if (orientation != config.orientation) {
                orientation = config.orientation;
                updateVisibility();
            }
        }

        private void updateVisibility() {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }
    }

    /**
     * Collects settings and applies them to a new dialog in build(); fields left at 0 or null are
     * skipped, and cancelable defaults to true.
     */
    public static class Builder {
        private Context context;
        private int imageRes, titleRes, leftButtonRes, rightButtonRes;
        private String title, imageUrl;
        private OnButtonClickListener leftListener, rightListener;
        private boolean imageRemoved;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setImageRes(@DrawableRes int resId) {
            this.imageRes = resId;
            return this;
        }

        public Builder setImageUrl(String url) {
            this.imageUrl = url;
            return this;
        }

        public Builder removeImage() {
            imageRemoved = true;
            return this;
        }

        public Builder setTitleRes(@StringRes int resId) {
            this.titleRes = resId;
            return this;
        }

        public Builder setLeftButton(@StringRes int resId, OnButtonClickListener listener) {
            this.leftButtonRes = resId;
            this.leftListener = listener;
            return this;
        }

        public Builder setRightButton(@StringRes int resId, OnButtonClickListener listener) {
            this.rightButtonRes = resId;
            this.rightListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * A new dialog is created on each call, so one Builder can produce several dialogs with
         * the same settings.
         */
        public NorrariaAlertDialog build() {
            NorrariaAlertDialog dialog = new NorrariaAlertDialog(context);
            // A removed image never receives imageRes; a String title, applied after titleRes,
            // would replace it.
            if (imageRemoved) dialog.removeImage();
            if (!imageRemoved && imageRes != NO_RES) dialog.setImageRes(imageRes);
            if (titleRes != NO_RES) dialog.setTitleText(titleRes);
            if (title != null) dialog.setTitleText(title);
            if (leftButtonRes != NO_RES) dialog.setLeftButton(leftButtonRes, leftListener);
            // imageUrl is applied after imageRes, so with both set the URL load is the last one
            // requested.
            if (!TextUtils.isEmpty(imageUrl)) dialog.setImageUrl(imageUrl);
            if (rightButtonRes != NO_RES) dialog.setRightButton(rightButtonRes, rightListener);
            // With cancelable false the back key no longer closes the dialog; only the buttons, or
            // their listeners, can.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
