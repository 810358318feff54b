/*
 * Drives a wallet record view from a WalletRecordSource. Each of the three queries may show
 * loading, hands the parameters to the matching source method, and on success or error hides
 * loading and forwards the result or throwable to the view. The three methods share one pattern
 * and differ only in the source call and bean type. The view is kept as a raw type, so showRecords
 * accepts any of the three result beans.
 */
package com.bilibili.lib.biliwallet.ui.wallet;

import app.player.FlagState;
import app.player.WalletRecordSource;
import app.player.WeakCallback;

import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletRecordParam;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultConsumeListBean;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultCouponListBean;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultRechargeListBean;

public class WalletRecordPresenterImpl extends FlagState implements WalletRecordContract.WalletRecordPresenter
{
	private WalletRecordContract.WalletRecordView view;
	private WalletRecordSource                    model;

	/**
	 * Registers itself with the view through onResult, so the view holds this presenter once
	 * construction returns.
	 */
	public WalletRecordPresenterImpl(WalletRecordContract.WalletRecordView view, WalletRecordSource model)
	{
		super(view);
		this.view = view;
		this.model = model;
		this.view.onResult(this);
	}

	@Override
	public void queryConsumeList(QueryWalletRecordParam param, boolean old)
	{
		// When old is true the loading indicator is not shown, yet both callbacks still call
		// hideLoading, so a caller passing true gets a hide call with no matching show.
		if (!old)
		{
			view.showLoading();
		}
		model.queryConsumeRecords(param, new WeakCallback<ResultConsumeListBean>(this)
		{
			@Override
			public void handleSuccess(ResultConsumeListBean data)
			{
				handleConsumeList(data);
			}

			// Reached only through handleSuccess; hideLoading runs before showRecords so the
			// indicator is gone when the records appear.
			public void handleConsumeList(ResultConsumeListBean data)
			{
				view.hideLoading();
				view.showRecords(data);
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
	public void queryRechargeList(QueryWalletRecordParam param, boolean old)
	{
		if (!old)
		{
			view.showLoading();
		}
		model.queryRechargeRecords(param, new WeakCallback<ResultRechargeListBean>(this)
		{
			@Override
			public void handleSuccess(ResultRechargeListBean data)
			{
				handleRechargeList(data);
			}

			public void handleRechargeList(ResultRechargeListBean data)
			{
				view.hideLoading();
				view.showRecords(data);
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
	public void queryCouponList(QueryWalletRecordParam param, boolean old)
	{
		if (!old)
		{
			view.showLoading();
		}
		model.queryCouponRecords(param, new WeakCallback<ResultCouponListBean>(this)
		{
			@Override
			public void handleSuccess(ResultCouponListBean data)
			{
				handleCouponList(data);
			}

			public void handleCouponList(ResultCouponListBean data)
			{
				view.hideLoading();
				view.showRecords(data);
			}

			@Override
			public void handleError(Throwable t)
			{
				view.hideLoading();
				view.showError(t);
			}
		});
	}
}
