/*
 * Checks whether the logged-in account's VIP membership is frozen. If it is, it shows a long toast
 * saying so and returns true. With no account info or no VIP info, it returns false and shows no
 * toast.
 */
package app.player;

import android.content.Context;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

public class VipBannedChecker {
	public static boolean checkVipBanned() {
		final Context context = BiliContext.getApplication();
		AccountInfo info = BiliAccount.get(context).getAccountInfo2();
		if (info != null && info.getVipInfo() != null && info.getVipInfo().isFrozen()) {
			ToastHelper.showLong(context, context.getString(R.string.br_vip_is_banned));
			return true;
		}

		return false;
	}
}
