/*
 * Wraps an Android Dialog around a fixed layout of icon, message, sub-message and two buttons. The
 * Builder writes the wrapper's fields directly, and show() applies them to the views and
 * listeners, so settings take effect when show() runs. The context is held through a
 * WeakReference, and creation and showing are both skipped once it has been cleared. By default
 * both buttons and the cancel callback only dismiss the dialog.
 */
package com.bilibili.lib.bilipay.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ThemePreferences;

import com.bilibili.lib.bilipay.R;

import java.lang.ref.WeakReference;

public class CommonDialog {
    private Dialog dialog;
    private View rootView;
    private ImageView iconView;
    private TextView messageView;
    private TextView subMessageView;
    private LinearLayout buttonContainer;
    private FrameLayout cancelContainer;
    private TextView cancelTextView;
    private FrameLayout okContainer;
    private TextView okTextView;
    private String cancelText;
    private DialogInterface.OnDismissListener dismissListener;
    private String okText;
    private String message;
    private String subMessage;
    /**
     * Shared default for both buttons. A listener passed to setOkListener or setCancelListener
     * replaces it, and the dialog then stays open unless that listener dismisses it.
     */
    private View.OnClickListener dismissClickListener = view -> dismiss();
    private View.OnClickListener okClickListener = dismissClickListener;
    private View.OnClickListener cancelClickListener = dismissClickListener;
    /**
     * Runs when the dialog is cancelled, for example by the back key or a touch outside, and only
     * dismisses.
     */
    private DialogInterface.OnCancelListener cancelListener = dialogInterface -> dismiss();
    private boolean cancelVisible = true;
    private boolean cancelSelected, okSelected;
    /**
     * Weak, so the dialog does not keep the context alive; every use rechecks get() for null.
     */
    private WeakReference<Context> contextRef;
    private boolean cancelableOnTouchOutside = true;

    public CommonDialog(Context context) {
        contextRef = new WeakReference<>(context);
        createDialog();
    }

    private void createDialog() {
        // Returns before creating anything if the context has already been collected, leaving the
        // dialog and all views null.
        if (contextRef.get() == null) return;
        dialog = new Dialog(contextRef.get(), R.style.PayCommonDialog);
        // Inflated with a null parent because the dialog itself takes the root as its content.
        rootView = LayoutInflater.from(contextRef.get()).inflate(R.layout.bilipay_common_dialog, null);
        dialog.setContentView(rootView);
        iconView = rootView.findViewById(R.id.dialog_img);
        messageView = rootView.findViewById(R.id.dialog_msg);
        subMessageView = rootView.findViewById(R.id.dialog_sub_msg);
        buttonContainer = rootView.findViewById(R.id.dialog_btn_view);
        cancelContainer = rootView.findViewById(R.id.dialog_btn_cancel_layout);
        cancelTextView = rootView.findViewById(R.id.dialog_btn_cancel);
        okContainer = rootView.findViewById(R.id.dialog_btn_ok_layout);
        okTextView = rootView.findViewById(R.id.dialog_btn_ok);

        Context context = contextRef.get();
        // In the light theme the icon is drawn at 70% opacity.
        if (ThemePreferences.isLightTheme(context)) {
            iconView.setAlpha(0.7f);
        }
    }

    public void show() {
        // Each text replaces the layout's text only when non-empty; null or an empty string keeps
        // what the layout defines.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(subMessage)) {
            subMessageView.setText(subMessage);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelTextView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(okText)) {
            okTextView.setText(okText);
        }

        // An empty sub-message hides its view with GONE, so it takes no space.
        subMessageView.setVisibility(TextUtils.isEmpty(subMessage) ? View.GONE : View.VISIBLE);
        cancelContainer.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        cancelContainer.setSelected(cancelSelected);
        okContainer.setSelected(okSelected);
        cancelContainer.setOnClickListener(cancelClickListener);
        okContainer.setOnClickListener(okClickListener);

        // Flags and listeners are applied again on every show, so field changes made before a
        // later show() are picked up.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);

        // Shows only while the context is alive and the dialog is not already up, so a second call
        // does not show it again.
        if (isContextAlive() && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Does nothing when the dialog was never created or is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean isContextAlive() {
        return contextRef.get() != null;
    }

    //Builder
    public static class Builder {

        /**
         * Created in the Builder's constructor. Each setter writes into it and build() returns
         * that same instance.
         */
        private CommonDialog dialog;

        public Builder(Context context) {
            dialog = new CommonDialog(context);
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setSubMessage(String subMessage) {
            dialog.subMessage = subMessage;
            return this;
        }

        public Builder setCancelText(String text) {
            dialog.cancelText = text;
            return this;
        }

        public Builder setOkText(String text) {
            dialog.okText = text;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener cancelListener) {
            dialog.cancelClickListener = cancelListener;
            return this;
        }

        public Builder setOkListener(View.OnClickListener okListener) {
            dialog.okClickListener = okListener;
            return this;
        }

        public Builder setCancelVisible(boolean visible) {
            dialog.cancelVisible = visible;
            return this;
        }

        public Builder setOkSelected(boolean okSelected) {
            dialog.okSelected = okSelected;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean canceledOnTouchOutside) {
            dialog.cancelableOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public CommonDialog build() {
            return dialog;
        }
    }
}
