/*
 * Pairs the wallet home presenter and view: the presenter queries the panel and opens links, and
 * the view receives loading, panel and error calls and gets the presenter via onResult.
 */
package com.bilibili.lib.biliwallet.ui.walletv2;

import android.app.Activity;

import app.player.Callback3;
import app.player.Cancellable2;

import com.bilibili.lib.biliwallet.domain.bean.walletv2.QueryMineWalletPanelParam;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.ResultMineWalletPanelBean;

public class MineWalletContract
{
    public interface MineWalletPresenter extends Cancellable2
    {
        void queryPanel(QueryMineWalletPanelParam param);
        void openSchema(Activity activity, String url);
    }

    public interface MineWalletView extends Callback3<MineWalletPresenter>
    {
        void showPanel(ResultMineWalletPanelBean bean);
        void showError(Throwable t);

        /**
         * Called at the start of each query to begin the loading state.
         */
        void setupToolbar();
        void hideLoading();
    }
}
