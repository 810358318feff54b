/*
 * Dialog with an indeterminate progress ring and an optional message, resized to 300 by 100 dp
 * each time it starts.
 */
package com.bilibili.music.app.ui.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.AppResources;

import app.player.DensityUtils;

public class LoadingDialog extends AppCompatDialog {

    private ProgressBar progressBar;
    private TextView messageView;

    private CharSequence message;

    public LoadingDialog(@NonNull Context context) {
        this(context, 0);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.music_down_ring_progress_bar);
        progressBar = (ProgressBar)findViewById(AppResources.Id.pb_down_ring);
        messageView = (TextView) findViewById(AppResources.Id.tv_loading_txt);
        progressBar.setIndeterminate(true);

        // The text is applied only at creation, so setMessage has to come before the first show; a
        // later call just stores the value.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Size is applied in onStart, once the window exists, using dp values converted for the
        // screen's density.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = DensityUtils.dpToPx(getContext(), 100.0f);
            params.width = DensityUtils.dpToPx(getContext(), 300.0f);
            window.setAttributes(params);
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }
}
