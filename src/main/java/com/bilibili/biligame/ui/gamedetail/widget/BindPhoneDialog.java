package com.bilibili.biligame.ui.gamedetail.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import app.player.CardRouter;
import shared.R;

/**
 * Asked before a comment by a user without a bound phone: binding opens the account's phone page.
 */
public class BindPhoneDialog extends AlertDialog {

    public BindPhoneDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.biligame_follow_bind_phone));
        setButton(BUTTON_POSITIVE, context.getString(R.string.biligame_bind_phone), (dialog, which) -> CardRouter.openBindPhone(context));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.biligame_common_cancel), (dialog, which) -> dismiss());
    }
}
