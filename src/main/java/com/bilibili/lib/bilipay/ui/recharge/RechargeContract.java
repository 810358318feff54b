/*
 * Defines the recharge view and presenter contract: the presenter pays with a context and JSON
 * params, while the view toggles loading and shows an order.
 */
package com.bilibili.lib.bilipay.ui.recharge;

import android.content.Context;

import app.player.Cancellable2;
import app.player.Consumer;

import com.alibaba.fastjson.JSONObject;

public class RechargeContract {
    public interface View2 extends Consumer<Presenter> {
        void showLoading();

        void showOrder(JSONObject order);

        void hideLoading();
    }

    public interface Presenter extends Cancellable2 {
        void pay(Context context, JSONObject params);
    }
}
