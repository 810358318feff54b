/*
 * Shows a download confirmation dialog with an app title, file size, message, icon, optional hint
 * and two buttons. The setters only store values, and onCreate inflates the layout, finds the
 * views, copies the stored values into them and then wires the buttons. Values set after the
 * dialog has been created therefore never reach the screen. Button clicks and the back key are
 * passed to the caller's listeners, which decide whether the dialog closes.
 */
package com.bilibili.adcommon.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AdResources;

import com.bilibili.lib.image.ImageLoader;

public class AdDownloadDialog extends AlertDialog {
    private TextView hintView;
    private Button yesButton;
    private Button noButton;
    private TextView titleView;
    private TextView sizeView;
    private TextView messageView;
    private ImageView iconView;
    private boolean hintVisible = false;
    private String positiveText;
    private String negativeText;
    private AdDownloadPositiveListener positiveListener;
    private AdDownloadNegativeListener negativeListener;
    private String title;
    /**
     * Defaults to 0, which still passes the non-negative check in bindData, so the size line is
     * filled unless a negative size is set.
     */
    private long fileSize;
    private String message;
    private String iconUrl;

    public AdDownloadDialog(Context context) {
        super(context, AdResources.StyleIds.AdDownLoadDialog);
    }

    /**
     * A null text keeps the earlier or layout label, but the listener is always replaced, so
     * passing null clears it.
     */
    public void setNegativeButton(String negativeText, AdDownloadNegativeListener listener) {
        if (negativeText != null) {
            this.negativeText = negativeText;
        }
        negativeListener = listener;
    }

    public void setPositiveButton(String positiveText, AdDownloadPositiveListener listener) {
        if (positiveText != null) {
            this.positiveText = positiveText;
        }
        positiveListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AdResources.LayoutIds.bili_ad_dialog_download);
        // Outside touches do nothing; only the buttons and the back key react.
        setCanceledOnTouchOutside(false);
        // Must run before bindData and bindClickListeners, which dereference the view fields it
        // fills.
        findViews();
        bindData();
        bindClickListeners();
    }

    private void bindClickListeners() {
        // A click only calls the listener; the dialog stays open unless the listener dismisses it.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onNegativeClick();
                }
            }
        });
    }

    private void bindData() {
        if (title != null) {
            titleView.setText(title);
        }
        // Formatter turns the byte count into a unit string, which is inserted into the localized
        // size template.
        if (fileSize >= 0) {
            sizeView.setText(
                    getContext().getString(AdResources.StringRes2.ad_apk_size,
                            Formatter.formatFileSize(getContext(), fileSize)));
        }
        if (message != null) {
            messageView.setText(message);
        }
        if (iconUrl != null) {
            // Without a URL the layout's own icon stays in place.
            ImageLoader.getInstance().loadImage(iconUrl, iconView);
        }
        if (positiveText != null) {
            yesButton.setText(positiveText);
        }
        if (negativeText != null) {
            noButton.setText(negativeText);
        }
        if (hintVisible) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        yesButton = (Button) findViewById(AdResources.ViewIds.yes);
        noButton = (Button) findViewById(AdResources.ViewIds.no);
        titleView = (TextView) findViewById(AdResources.ViewIds.tv_title);
        sizeView = (TextView) findViewById(AdResources.ViewIds.tv_size);
        messageView = (TextView) findViewById(AdResources.ViewIds.tv_message);
        iconView = (ImageView) findViewById(AdResources.ViewIds.iv_icon);
        hintView = (TextView) findViewById(AdResources.ViewIds.tv_hint);
    }

    public void setAdTitle(String title) {
        this.title = title;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setAdMessage(String message) {
        this.message = message;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setHintVisible(boolean hintVisible) {
        this.hintVisible = hintVisible;
    }

    public interface AdDownloadPositiveListener {
        void onPositiveClick();
    }

    public interface AdDownloadNegativeListener {
        void onNegativeClick();
    }

    @Override
    public void onBackPressed() {
        // With a negative listener set, back counts as a negative click and the default cancel is
        // skipped, so the listener must dismiss; without one the dialog cancels normally.
        if (negativeListener != null) {
            negativeListener.onNegativeClick();
        } else {
            super.onBackPressed();
        }
    }
}
