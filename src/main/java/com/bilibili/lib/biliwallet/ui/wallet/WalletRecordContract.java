/*
 * Declares the presenter and view pair for the wallet record screens: the presenter runs three
 * record queries that each take a flag, and the view, generic over its record payload, receives
 * loading, error and result calls.
 */
package com.bilibili.lib.biliwallet.ui.wallet;

import app.player.Callback3;
import app.player.Cancellable2;

import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletRecordParam;

public class WalletRecordContract
{
	public interface WalletRecordPresenter extends Cancellable2
	{
		void queryConsumeList(QueryWalletRecordParam param, boolean old);

		void queryRechargeList(QueryWalletRecordParam param, boolean old);

		void queryCouponList(QueryWalletRecordParam param, boolean old);
	}

	public interface WalletRecordView<DT> extends Callback3<WalletRecordPresenter>
	{
		void showLoading();

		void hideLoading();

		void showError(Throwable t);

		void showRecords(DT records);
	}
}
