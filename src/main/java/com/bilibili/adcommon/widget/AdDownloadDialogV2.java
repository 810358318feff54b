/*
 * A text-only version of the download confirmation dialog, with a message, an optional hint and
 * two buttons. Setters store values that onCreate copies into the views once, after it inflates
 * the layout and finds the views. Clicks and the back key are handed to the caller's listeners,
 * which decide whether the dialog closes.
 */
package com.bilibili.adcommon.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.player.AdResources;

public class AdDownloadDialogV2 extends AlertDialog {
    private TextView hintView;
    private Button yesButton;
    private Button noButton;
    private TextView messageView;
    private boolean hintVisible = false;
    private String positiveText;
    private String negativeText;
    private AdDownloadV2PositiveListener positiveListener;
    private AdDownloadV2NegativeListener negativeListener;
    private String message;

    public AdDownloadDialogV2(Context context) {
        super(context, AdResources.StyleIds.AdDownLoadDialog);
    }

    /**
     * Null text leaves the layout's label, while the listener is always overwritten, null
     * included.
     */
    public void setNegativeButton(String negativeText, AdDownloadV2NegativeListener listener) {
        if (negativeText != null) {
            this.negativeText = negativeText;
        }
        negativeListener = listener;
    }

    public void setPositiveButton(String positiveText, AdDownloadV2PositiveListener listener) {
        if (positiveText != null) {
            this.positiveText = positiveText;
        }
        positiveListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AdResources.LayoutIds.bili_ad_dialog_download_v2);
        setCanceledOnTouchOutside(false);
        // Finds the views first because bindData and bindClickListeners use them.
        findViews();
        bindData();
        bindClickListeners();
    }

    private void bindClickListeners() {
        // A click does not dismiss the dialog; the listener must.
        yesButton.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onPositiveClick();
            }
        });
        noButton.setOnClickListener(v -> {
            if (negativeListener != null) {
                negativeListener.onNegativeClick();
            }
        });
    }

    private void bindData() {
        // Unlike a plain null check, an empty message also leaves the layout's text in place.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (positiveText != null) {
            yesButton.setText(positiveText);
        }
        if (negativeText != null) {
            noButton.setText(negativeText);
        }
        // Hides the hint outright when the flag is false, its default.
        if (hintVisible) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        yesButton = findViewById(AdResources.ViewIds.yes);
        noButton = findViewById(AdResources.ViewIds.no);
        messageView = findViewById(AdResources.ViewIds.tv_message);
        hintView = findViewById(AdResources.ViewIds.tv_hint);
    }

    public void setAdMessage(String message) {
        this.message = message;
    }

    public void setHintVisible(boolean hintVisible) {
        this.hintVisible = hintVisible;
    }

    public interface AdDownloadV2PositiveListener {
        void onPositiveClick();
    }

    public interface AdDownloadV2NegativeListener {
        void onNegativeClick();
    }

    @Override
    public void onBackPressed() {
        // Back becomes a negative click when a listener exists, replacing the default cancel;
        // otherwise the dialog cancels.
        if (negativeListener != null) {
            negativeListener.onNegativeClick();
        } else {
            super.onBackPressed();
        }
    }
}
