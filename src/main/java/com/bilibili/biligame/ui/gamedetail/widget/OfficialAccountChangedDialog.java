package com.bilibili.biligame.ui.gamedetail.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.bilibili.biligame.api.OfficialAccountDialogue;

import shared.R;

/**
 * Offers to follow the game's official account; following is the confirm listener's work.
 */
public class OfficialAccountChangedDialog extends AlertDialog {

    private View.OnClickListener confirmListener;

    public OfficialAccountChangedDialog(Context context, OfficialAccountDialogue account, String gameTitle) {
        super(context);
        setMessage(context.getString(R.string.biligame_official_account_follow, gameTitle));
        setButton(BUTTON_POSITIVE, context.getString(R.string.biligame_follow), (dialog, which) -> {
            if (confirmListener != null) confirmListener.onClick(getButton(which));
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.biligame_common_cancel), (dialog, which) -> dismiss());
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }
}
