/*
 * Connects the wallet home view to a MineWalletPanelSource. queryPanel signals loading through
 * setupToolbar, requests the panel, then hides loading and hands the result or error to the view.
 * openSchema forwards a URL to the global router's URI resolver.
 */
package com.bilibili.lib.biliwallet.ui.walletv2;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import app.player.FlagState;
import app.player.MineWalletPanelSource;
import app.player.WeakCallback;

import com.bilibili.lib.biliwallet.domain.bean.walletv2.QueryMineWalletPanelParam;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.ResultMineWalletPanelBean;
import com.bilibili.lib.router.Router;

/**
 * 「我的钱包 Presenter」
 *
 */
public class MineWalletPresenterImpl extends FlagState implements MineWalletContract.MineWalletPresenter
{
	private MineWalletContract.MineWalletView	view;
	private MineWalletPanelSource				model;

	public MineWalletPresenterImpl(@NonNull MineWalletContract.MineWalletView view, MineWalletPanelSource source)
    {
		super(view);

		this.view = view;
        this.model = source;
		this.view.onResult(this);
	}

	@Override
	public void queryPanel(QueryMineWalletPanelParam param)
	{
		// Loading starts before the request, and both callbacks call hideLoading first, so the
		// loading state ends however the query finishes.
		view.setupToolbar();
		model.queryMineWalletPanel(param, new WeakCallback<ResultMineWalletPanelBean>(this)
		{
			@Override
			public void handleSuccess(ResultMineWalletPanelBean data)
			{
				handlePanel(data);
			}

			public void handlePanel(ResultMineWalletPanelBean data)
			{
				view.hideLoading();
				view.showPanel(data);
			}

			@Override
			public void handleError(Throwable t)
			{
				view.hideLoading();
				view.showError(t);
			}
		});
	}

	@Override
	public void openSchema(@NonNull Activity activity, String url)
	{
		// Null or empty URLs are only logged, so callers may pass a missing link without checking
		// it first.
		if (TextUtils.isEmpty(url))
		{
			Log.e("Schema", "schema is empty");
		}
		else
		{
			Bundle extras = new Bundle();
			extras.putString("uri", url);
			// The URL goes in the extras under uri, with bili_only set to 1, to the resolver
			// route.
			extras.putInt("bili_only", 1);
			Router.getGlobal().withContext(activity).withExtras(extras).getInstance("action://main/uri-resolver/");
		}
	}
}
