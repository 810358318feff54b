/*
 * Declares the view and presenter interfaces of the recharge panel. The view shows loading, empty,
 * error, retry and content states along with panel data and results. The presenter starts the
 * panel for an activity and a source string, takes panel results or errors as JSON, and supplies
 * the panel's parameters.
 */
package com.bilibili.lib.bilipay.ui.recharge;

import android.app.Activity;

import app.player.Cancellable2;
import app.player.Consumer;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.domain.bean.recharge.RechargePanelInfo;

/**
 * 充值面板认为是一个独立 MVP
 */
public class RechargePanelContract {

    /**
     * Gets its presenter through the Consumer type it extends, in the same way QuickRechargeView
     * receives one through setPresenter.
     */
    public interface RechargePanelView extends Consumer<RechargePanelPresenter> {

        void showLoading();

        void showToast(String msg);

        void showEmpty();

        void showError();

        void showRetry();

        void showNetworkError();

        void showCancel();

        void showContent();

        /**
         * 设置标题栏
         */
        void setupToolbar();

        /**
         * 展示 panel 信息.
         */
        void showPanelInfo(RechargePanelInfo result);

        /**
         * 展示页面数据
         */
        void showData(JSONObject param);

        void showStatus(int code);

        void showThrowable(Throwable throwable);

        void showPayResult();

        void dismissLoading();
    }

    public interface RechargePanelPresenter extends Cancellable2 {

        void startPanel(Activity context, String from);

        void onPanelResult(JSONObject result);

        void onPanelError(JSONObject result);

        JSONObject getPanelParams();
    }
}
