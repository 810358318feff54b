/*
 * Shows a small action dialog offering start, delete and close, where the start entry's icon and
 * label can be customized. Setters store a drawable, a label and three listeners. onCreate
 * inflates the layout, finds the views and fills the start entry with the stored values or
 * resource defaults. It then registers the dialog itself as click handler for all three targets,
 * and onClick routes each click by view id to the matching listener. Nothing is dismissed here, so
 * callers do that from their listeners.
 */
package com.bilibili.adcommon.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AdResources;

/**
 * Implements the click interface itself so one onClick serves every clickable view.
 */
public class AdNotificationDownloadDialog extends AlertDialog implements View.OnClickListener {
    private LinearLayout startLayout;
    private LinearLayout deleteLayout;
    private TextView startText;
    private ImageView startIcon;
    private ImageView closeIcon;

    private AdNotificationStartListener startListener;
    private AdNotificationDeleteListener deleteListener;
    private AdNotificationCloseListener closeListener;

    /**
     * Read only in bindData, so it must be set before the dialog is first shown.
     */
    private Drawable startDrawable;
    private String startLabel;

    public AdNotificationDownloadDialog(Context context) {
        super(context, AdResources.StyleIds.AdDownLoadDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AdResources.LayoutIds.bili_ad_dialog_notification_download);
        // Touching outside does not cancel, while the back key keeps its default behavior because
        // it is not overridden.
        setCanceledOnTouchOutside(false);
        findViews();
        bindData();
        bindClickListeners();
    }

    private void bindClickListeners() {
        startLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    private void bindData() {
        // A null drawable falls back to the bundled start icon.
        if (startDrawable != null) {
            startIcon.setImageDrawable(startDrawable);
        } else {
            startIcon.setImageDrawable(ContextCompat
                    .getDrawable(getContext(),
                            AdResources.DrawableRes2.ic_begin_icon));
        }
        // A null or an empty label falls back to the localized default start text.
        if (!TextUtils.isEmpty(startLabel)) {
            startText.setText(startLabel);
        } else {
            startText.setText(getContext().getResources()
                    .getString(AdResources.StringRes2.ad_notification_dialog_start));
        }
    }

    private void findViews() {
        startLayout = (LinearLayout) findViewById(AdResources.ViewIds.ll_start);
        deleteLayout = (LinearLayout) findViewById(AdResources.ViewIds.ll_delete);
        startText = (TextView) findViewById(AdResources.ViewIds.tv_start);
        startIcon = (ImageView) findViewById(AdResources.ViewIds.iv_start);
        closeIcon = (ImageView) findViewById(AdResources.ViewIds.iv_close);
    }

    public void setStartDrawable(Drawable startDrawable) {
        this.startDrawable = startDrawable;
    }

    public void setStartLabel(String startLabel) {
        this.startLabel = startLabel;
    }

    public void setOnStartListener(AdNotificationStartListener listener) {
        startListener = listener;
    }

    public void setOnDeleteListener(AdNotificationDeleteListener listener) {
        deleteListener = listener;
    }

    public void setOnCloseListener(AdNotificationCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Ids are compared one by one; a view with any other id is ignored, and a missing listener
        // makes its click do nothing.
        int i = v.getId();
        if (i == AdResources.ViewIds.ll_start) {
            if (startListener != null) {
                startListener.onStart();
            }
        } else if (i == AdResources.ViewIds.ll_delete) {
            if (deleteListener != null) {
                deleteListener.onDelete();
            }
        } else if (i == AdResources.ViewIds.iv_close) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    public interface AdNotificationStartListener {
        void onStart();
    }

    public interface AdNotificationDeleteListener {
        void onDelete();
    }

    public interface AdNotificationCloseListener {
        void onClose();
    }
}
