package com.bilibili.biligame.ui.gamedetail.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import shared.R;

/**
 * Told when the detail page's game is gone (code -703): one button closes it; the page finishes
 * when it is dismissed.
 */
public class GameOfflineDialog extends AlertDialog {

    public GameOfflineDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.biligame_game_offline));
        setButton(BUTTON_POSITIVE, context.getString(R.string.biligame_common_confirm), (dialog, which) -> dismiss());
    }
}
