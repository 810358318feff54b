/*
 * Progress dialog with an optional message, created and shown in one step through the static show
 * method.
 */
package com.bilibili.lib.bilipay.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.ThemePreferences;

import com.bilibili.lib.bilipay.R;

public class LoadingDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView messageView;

    private LoadingDialog(Context context, CharSequence message, boolean cancelable) {
        super(context);
        Window window = getWindow();
        // The transparent background leaves only the inflated layout visible. Android requires
        // requestFeature to be called before any content is set, so it comes before
        // setContentView.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = LayoutInflater.from(context).inflate(R.layout.bilipay_progress_loading_layout, null);
        window.setContentView(rootView, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        progressBar = rootView.findViewById(R.id.icon);
        if (ThemePreferences.isLightTheme(context)) {
            progressBar.setAlpha(0.7f);
        }
        messageView = rootView.findViewById(R.id.message);
        // The message view changes only for a non-empty message; otherwise it keeps the visibility
        // set in the layout.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        // cancelable only controls the back key, because touches outside never dismiss this
        // dialog.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns the dialog already shown; dismissing it is up to the caller.
     */
    public static LoadingDialog show(Activity activity, CharSequence message, boolean cancelable) {
        LoadingDialog loadingDialog = new LoadingDialog(activity, message, cancelable);
        loadingDialog.show();
        return loadingDialog;
    }
}
