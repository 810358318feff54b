/*
 * Hosts a RechargeController for an order passed as JSON, with an optional UI config, and hands
 * its outcome back to the caller. onCreate parses the extras and closes at once when no order is
 * given. The controller listener only reports payment success or failure, as event 259 under the
 * order's business type. onActivityResult handles request 200: RESULT_OK forwards value, method
 * and order number to the listener and returns the data, while any other result notifies a cancel
 * and returns RESULT_CANCELED. onBackPressed dismisses the controller's loading before closing.
 */
package com.bilibili.lib.pay.recharge;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.comm.charge.charge.RechargeOrderInfo;
import com.bilibili.comm.charge.charge.RechargeUiConfig;
import com.bilibili.lib.ui.BaseToolbarActivity;

public class RechargeSwitchActivity extends BaseToolbarActivity {

    private RechargeController rechargeDialog;
    private RechargeOrderInfo orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PayThemeHelper.applyAppTheme(this);
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        String json = getIntent().getStringExtra("orderInfo");
        if (!TextUtils.isEmpty(json)) orderInfo = JSON.parseObject(json, RechargeOrderInfo.class);
        json = getIntent().getStringExtra("dialogConfig");
        RechargeUiConfig uiConfig = null;
        if (!TextUtils.isEmpty(json)) uiConfig = JSON.parseObject(json, RechargeUiConfig.class);
        // Without an order the screen closes immediately; rechargeDialog is still null here, so
        // onBackPressed skips the dismiss.
        if (orderInfo == null) {
            onBackPressed();
        } else {
            rechargeDialog = new RechargeController(this, orderInfo, uiConfig, new RechargeController.OrderListenerAdapter() {
                @Override
                public void onStart(RechargeOrderInfo orderInfo) {

                }

                @Override
                public void onBalanceEnough(RechargeOrderInfo orderInfo) {

                }

                @Override
                public void onLargeAmount(RechargeOrderInfo orderInfo) {

                }

                @Override
                public void onLargeAmountCancel(RechargeOrderInfo orderInfo) {

                }

                @Override
                public void onLargeAmountConfirm(RechargeOrderInfo orderInfo) {

                }

                @Override
                public void onDirectPay(RechargeOrderInfo orderInfo) {

                }

                @Override
                public void onPaySuccess(RechargeOrderInfo orderInfo) {
                    RechargeReporter.reportByType(RechargeSwitchActivity.this, orderInfo.from, 259, "0", "0");
                }

                @Override
                public void onPayFailed(RechargeOrderInfo orderInfo, String errorMsg) {
                    RechargeReporter.reportByType(RechargeSwitchActivity.this, orderInfo.from, 259, "0", "1");
                }

                @Override
                public void onRechargeCancel(RechargeOrderInfo orderInfo) {

                }

                @Override
                public void onRechargeJump(RechargeOrderInfo orderInfo) {

                }

                @Override
                public void onRechargeResult(RechargeOrderInfo orderInfo, float rechargeValue, int payMethod, String rechargeOrderNo) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extras default to 0 when absent, e.g. a missing rechargeValue is forwarded as 0.0.
        if (resultCode == RESULT_OK && requestCode == 200) {
            float rechargeValue = data.getFloatExtra("rechargeValue", 0);
            int payMethod = data.getIntExtra("payMethod", 0);
            String rechargeOrderNo = data.getStringExtra("rechargeOrderNo");
            if (rechargeDialog != null && rechargeDialog.getListener() != null) {
                rechargeDialog.getListener().onRechargeResult(orderInfo, rechargeValue, payMethod, rechargeOrderNo);
            }
            // The same intent is passed through, so the caller sees rechargeValue, payMethod and
            // rechargeOrderNo unchanged.
            setResult(RESULT_OK, data);
            onBackPressed();
        } else {
            if (rechargeDialog != null && rechargeDialog.getListener() != null) {
                rechargeDialog.getListener().onRechargeCancel(orderInfo);
            }
            setResult(RESULT_CANCELED);
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (rechargeDialog != null) {
            rechargeDialog.dismissLoading();
        }
        super.onBackPressed();
        // Zero transition animations make this screen close without an exit animation.
        overridePendingTransition(0, 0);
    }
}
