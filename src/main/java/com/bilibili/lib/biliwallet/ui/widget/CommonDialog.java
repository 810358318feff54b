/*
 * Wraps an Android Dialog whose layout holds an image, a message, an optional sub-message and a
 * cancel and an ok button. The nested Builder writes straight into the fields of one CommonDialog,
 * and show() then copies those fields into the views, sets the listeners and displays the dialog.
 * The Context is held weakly. Views are created once, in the constructor, so field values set
 * before any call to show() are applied by that show() call.
 */
package com.bilibili.lib.biliwallet.ui.widget;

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

import app.player.AppResources19;
import app.player.ThemePreferences;

import java.lang.ref.WeakReference;

public class CommonDialog {
    /**
     * Weak so that the dialog object does not keep the Context alive; isContextAlive() checks it
     * before the dialog is displayed.
     */
    private WeakReference<Context> contextRef;
    private Dialog dialog;
    private String message;
    private String subMessage;
    private String okText;
    private String cancelText;
    private boolean okSelected;
    private boolean cancelSelected;
    private DialogInterface.OnDismissListener dismissListener;

    private View contentView;
    private ImageView imageView;
    private TextView messageView;
    private TextView subMessageView;
    private LinearLayout buttonLayout;
    private FrameLayout cancelLayout;
    private TextView cancelButton;
    private FrameLayout okLayout;
    private TextView okButton;

    /**
     * By default a tap on either button and a cancel all just dismiss; the ok and cancel listeners
     * start as this same instance until replaced.
     */
    private View.OnClickListener dismissClickListener = v -> dismiss();
    private View.OnClickListener okClickListener = dismissClickListener;
    private View.OnClickListener cancelClickListener = dismissClickListener;
    private DialogInterface.OnCancelListener cancelListener = dialog -> dismiss();
    private boolean cancelVisible = true;
    private boolean cancelOnTouchOutside = true;

    public CommonDialog(Context context) {
        contextRef = new WeakReference<>(context);
        initViews();
    }

    /**
     * If the Context has already been collected this returns early, leaving the dialog and every
     * view field null.
     */
    private void initViews() {
        if (contextRef.get() == null) {
            return;
        }
        dialog = new Dialog(contextRef.get(), AppResources19.style.PayCommonDialog);
        contentView = LayoutInflater.from(contextRef.get()).inflate(AppResources19.layout.bilipay_common_dialog, null);
        dialog.setContentView(contentView);
        imageView = (ImageView) contentView.findViewById(AppResources19.id.dialog_img);
        messageView = (TextView) contentView.findViewById(AppResources19.id.dialog_msg);
        subMessageView = (TextView) contentView.findViewById(AppResources19.id.dialog_sub_msg);
        buttonLayout = (LinearLayout) contentView.findViewById(AppResources19.id.dialog_btn_view);
        cancelLayout = (FrameLayout) contentView.findViewById(AppResources19.id.dialog_btn_cancel_layout);
        cancelButton = (TextView) contentView.findViewById(AppResources19.id.dialog_btn_cancel);
        okLayout = (FrameLayout) contentView.findViewById(AppResources19.id.dialog_btn_ok_layout);
        okButton = (TextView) contentView.findViewById(AppResources19.id.dialog_btn_ok);

        // In the light theme the image is drawn at 70% opacity.
        if (ThemePreferences.isLightTheme(contextRef.get())) {
            imageView.setAlpha(0.7f);
        }
    }

    public void show() {
        // Null or empty texts leave whatever text the inflated layout already provides, so a
        // default label is kept unless a value is set.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(subMessage)) {
            subMessageView.setText(subMessage);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        // The sub-message row is removed from layout when it has no text, rather than left as an
        // empty line.
        subMessageView.setVisibility(TextUtils.isEmpty(subMessage) ? View.GONE : View.VISIBLE);
        cancelLayout.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        cancelLayout.setSelected(cancelSelected);
        okLayout.setSelected(okSelected);

        // Listeners are attached on every call, so values set through the Builder before show()
        // take effect.
        cancelLayout.setOnClickListener(cancelClickListener);
        okLayout.setOnClickListener(okClickListener);

        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);

        // Text and listeners are reapplied even when the dialog is already showing, but show() on
        // the Dialog is skipped in that case and when the Context is gone.
        if (isContextAlive() && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Does nothing when the dialog is already hidden or was never created.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean isContextAlive() {
        if (contextRef.get() == null) {
            return false;
        }
        return true;
    }


    /**
     * Every setter mutates the one CommonDialog made in the constructor, and build() returns that
     * same instance each time.
     */
    public static class Builder {
        private CommonDialog dialog;

        public Builder(Context context) {
            dialog = new CommonDialog(context);
        }

        public Builder setMessage(String msg) {
            dialog.message = msg;
            return this;
        }

        public Builder setOkText(String okText) {
            dialog.okText = okText;
            return this;
        }

        /**
         * This replaces the default dismiss action, so the ok button closes the dialog only if the
         * given listener calls dismiss() itself.
         */
        public Builder setOkListener(View.OnClickListener clickListener) {
            dialog.okClickListener = clickListener;
            return this;
        }

        public Builder setCancelVisible(boolean visiable) {
            dialog.cancelVisible = visiable;
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            dialog.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        public CommonDialog build() {
            return dialog;
        }
    }


}
