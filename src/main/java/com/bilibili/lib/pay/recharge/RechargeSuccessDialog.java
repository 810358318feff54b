package com.bilibili.lib.pay.recharge;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import app.player.R;

import com.bilibili.lib.router.Router;

/** Tells of a finished recharge; one button goes on recharging, the other opens the wallet. */
class RechargeSuccessDialog {

    private final AlertDialog dialog;

    RechargeSuccessDialog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.pay_recharge_success_dialog_title)
                .setPositiveButton(R.string.pay_recharge_success_dialog_btn_continue, null)
                .setNegativeButton(R.string.pay_recharge_success_dialog_btn_wallet,
                        (d, which) -> Router.getGlobal().withContext(activity).open("activity://bilipay/mine_wallet"))
                .create();
    }

    RechargeSuccessDialog setMessage(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    void show() {
        dialog.show();
    }
}
