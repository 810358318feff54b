/*
 * Adapts ProgressDialog2 to the upload contract. It supplies the painting upload image and labels,
 * treats a dialog that is not showing as cancelled, and shows result codes and messages as short
 * toasts. The listener passed in is the presenter, which reacts to cancel, confirm and complete.
 */
package com.bilibili.bplus.painting.edit;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import app.player.R2;
import app.player.ToastHelper;

import com.bilibili.bplus.painting.widget.dialog.ProgressDialog2;

public class UploadProgressDialog extends ProgressDialog2 implements PaintingPublishContract.UploadView {
    private Context activity;

    public UploadProgressDialog(Context activity, ProgressDialog2.ProgressDialogListener listener) {
        super(activity);
        this.activity = activity;
        setListener(listener);
        setAnimationDuration(1000);
    }

    @Override
    protected int getImageRes() {
        return R2.DrawableRes2.ic_painting_upload;
    }

    @Override
    protected int getConfirmLabelRes() {
        return R2.StringRes2.painting_continues_upload;
    }

    @Override
    protected int getProgressLabelRes() {
        return R2.StringRes2.painting_uploading_label;
    }

    @Override
    protected int getFailedLabelRes() {
        return R2.StringRes2.painting_upload_failed;
    }

    @Override
    public boolean isCancelled() {
        // A dialog that was closed or never shown both count as cancelled; the presenter uses this
        // to skip success handling.
        return !isShowing();
    }

    @Override
    public void startNextAnimation() {
     // Casts the stored context to Activity, so the dialog must be built with an Activity. Below
     // API 17 it never shows, since isDestroyed is unavailable there.
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !((Activity) activity).isDestroyed()) {
         super.show();
     }
    }

    @Override
    public void onResultCode(int resId) {
        // Results appear as short toasts rather than in the dialog's own content.
        ToastHelper.showShort(getContext(), resId);
    }

    @Override
    public void onResultMessage(String message) {
        ToastHelper.showShort(getContext(), message);
    }
}
