/*
 * Presenter for the wallet panel. The constructor hands the presenter to the view through
 * onResult. loadPanel sets up the toolbar, queries the WalletPanelSource, and on success or
 * failure hides progress before showing the data or the error. openRecords starts
 * BcoinRecordActivity with the user info, always on tabIndex 0.
 */
package com.bilibili.lib.biliwallet.ui.wallet;

import android.app.Activity;
import android.content.Intent;

import app.player.FlagState;
import app.player.WalletPanelSource;
import app.player.WeakCallback;

import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletPanelParam;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultWalletPanelBean;

public class WalletPanelPresenterImpl extends FlagState implements WalletPanelContract.WalletPanelPresenter {

    private WalletPanelContract.WalletPanelView view;

    private WalletPanelSource repository;

    public WalletPanelPresenterImpl(WalletPanelContract.WalletPanelView view,
                                    WalletPanelSource repository
    ) {
        super(view);
        this.view = view;
        this.repository = repository;
        // The presenter registers with the view during construction, so the view holds it as soon
        // as the constructor returns and can then call loadPanel.
        this.view.onResult(this);
    }

    @Override
    public void loadPanel(QueryWalletPanelParam queryWalletPanelParam) {
        view.setupToolbar();
        // The callback is a WeakCallback tied to this presenter. Both outcomes hide progress
        // first, then pass on the data or the error.
        repository.queryWalletPanel(queryWalletPanelParam,
                new WeakCallback<ResultWalletPanelBean>(WalletPanelPresenterImpl.this) {

                    @Override
                    public void handleSuccess(ResultWalletPanelBean resultWalletPanel) {
                        view.hideProgress();
                        view.showPanel(resultWalletPanel);
                    }

                    @Override
                    public void handleError(Throwable error) {
                        view.hideProgress();
                        view.showError(error);
                    }
                });
    }

    @Override
    public void openRecords(Activity activity, String userInfo) {
        // Nothing is started for a null activity or one that is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, BcoinRecordActivity.class);
        intent.putExtra("userInfo", userInfo);
        intent.putExtra("tabIndex", 0);
        activity.startActivity(intent);
    }
}
