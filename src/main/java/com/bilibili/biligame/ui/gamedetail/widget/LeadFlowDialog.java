package com.bilibili.biligame.ui.gamedetail.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import shared.R;

/**
 * Offered on the detail page: the game's title with one action (book, update or download) and a
 * box to be asked no more.
 */
public class LeadFlowDialog extends AlertDialog {

    private final CheckBox noMoreBox;
    private View.OnClickListener confirmListener;
    private View.OnClickListener closeListener;

    public LeadFlowDialog(Context context, String title, String buttonText) {
        super(context);
        setTitle(title);
        noMoreBox = new CheckBox(context);
        noMoreBox.setText(R.string.biligame_lead_flow_no_more);
        setView(noMoreBox);
        setButton(BUTTON_POSITIVE, buttonText, (dialog, which) -> {
            if (confirmListener != null) confirmListener.onClick(getButton(which));
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.biligame_common_cancel), (dialog, which) -> {
            if (closeListener != null) closeListener.onClick(getButton(which));
        });
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    public boolean isChecked() {
        return noMoreBox.isChecked();
    }
}
