package com.bilibili.lib.biliwallet.ui.walletv2;

import android.app.Activity;

import app.BasePresenter;
import app.BaseView;

import com.bilibili.lib.biliwallet.domain.bean.walletv2.QueryMineWalletPanelParam;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.ResultMineWalletPanelBean;

public class MineWalletContract
{
    public interface MineWalletPresenter extends BasePresenter
    {
        /**
         * The implementation calls setupToolbar on the view before each query, then hideLoading
         * when the query succeeds or fails.
         */
        void queryPanel(QueryMineWalletPanelParam param);
        /**
         * An empty url is logged and ignored.
         */
        void openSchema(Activity activity, String url);
    }

    public interface MineWalletView extends BaseView<MineWalletPresenter>
    {
        void showPanel(ResultMineWalletPanelBean bean);
        void showError(Throwable t);

        void setupToolbar();
        void hideLoading();
    }
}
