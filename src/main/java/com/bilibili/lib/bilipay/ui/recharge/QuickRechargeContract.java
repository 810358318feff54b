/*
 * Declares the view and presenter interfaces for quick recharge, which QuickRechargeViewImpl and
 * QuickRechargePresenterImpl implement in this package.
 */
package com.bilibili.lib.bilipay.ui.recharge;

import android.content.Context;
import android.content.Intent;

import app.player.Cancellable2;
import app.player.Consumer;

import com.alibaba.fastjson.JSONObject;

/**
 * 组合快捷支付提供方：MVP
 */
public class QuickRechargeContract {

    public interface QuickRechargeView extends Consumer<QuickRechargePresenter> {

        void showLoading();

        void showError(String error);

        void dismissLoading();

    }

    public interface QuickRechargePresenter extends Cancellable2 {

        void startRecharge(Context context, JSONObject params);

        /**
         * The view forwards the host's activity results here so the chosen payment channel
         * receives them.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * 检测订单状态，校验充值结果。
         */
        void queryPayResult();
    }
}
