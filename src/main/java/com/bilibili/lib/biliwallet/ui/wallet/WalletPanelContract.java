/*
 * Defines the two interfaces that link the wallet panel screen to its presenter. The presenter
 * loads the panel data and opens the records screen. The view receives the data or an error, sets
 * up its toolbar, hides progress, and gets the presenter through Callback3.
 */
package com.bilibili.lib.biliwallet.ui.wallet;

import android.app.Activity;

import app.player.Callback3;
import app.player.Cancellable2;

import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletPanelParam;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultWalletPanelBean;

/**
 * 钱包的契约类
 */

public class WalletPanelContract {

    public interface WalletPanelPresenter extends Cancellable2 {

        /***
         * 加载钱包数据
         */
        void loadPanel(QueryWalletPanelParam param);

        /***
         * 查看明细
         */
        void openRecords(Activity activity, String userInfo);
    }

    public interface WalletPanelView extends Callback3<WalletPanelPresenter> {

        /**
         * 显示钱包数据
         * @param resultWalletPanel
         */
        void showPanel(ResultWalletPanelBean resultWalletPanel);

        /**
         * 出现异常时显示异常
         */
        void showError(Throwable error);

        /**
         * WalletPanelPresenterImpl.loadPanel calls this before it sends the query.
         */
        void setupToolbar();

        /**
         * 隐藏 进度框
         */
        void hideProgress();
    }

}
