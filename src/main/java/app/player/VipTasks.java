/*
 * Runs two blocking polls on Bolts background threads, pausing with Thread.sleep between server
 * checks. fetchVipAccount records the cached VIP end time, refetches the account until that end
 * time moves later, and returns the refreshed account or null. pollOrderStatus checks an order's
 * status up to seven times, two seconds apart. It returns the order number paired with the first
 * final result, or with a failure result it builds itself.
 */
package app.player;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.bilibili.app.vip.module.VipApiServiceNew;
import com.bilibili.app.vip.module.VipPayResultInfo;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.okretro.ServiceFactory;

import bolts.Task;
import tv.danmaku.android.log.BLog;

public class VipTasks {
    public static Task<AccountInfo> fetchVipAccount() {
        return Task.callInBackground(() -> {
            Application app = BiliContext.getApplication();
            AccountInfo accountInfo = BiliAccount.getInstance(app).getAccountInfo2();
            String passFp = BiliAccount.getInstance(app).getAccessKey();
            // Baseline for the later comparison; 0 when there is no cached account or VIP info.
            long vipEndTime = accountInfo != null && accountInfo.getVipInfo() != null ?
                    accountInfo.getVipInfo().getEndTime() : 0;
            // Waits 2000 ms when no VIP end time is known and 500 ms otherwise, before the first
            // fetch.
            if (vipEndTime == 0) {
                Thread.sleep(2000);
            } else {
                Thread.sleep(500);
            }

            AccountInfo account = null;
            // With an empty access key nothing is fetched, account stays null, and the retry loop
            // below ends in null after four 500 ms sleeps.
            if (!TextUtils.isEmpty(passFp)) {
                account = BiliAccount.getInstance(app).fetchAccountInfo(passFp);
            }
            if (account == null || account.getVipInfo() == null) {
                // Up to four more fetches, 500 ms apart, stopping at the first account that has
                // VIP info.
                for (int i = 0; i < 4; i++) {
                    Thread.sleep(500);
                    if (!TextUtils.isEmpty(passFp)) {
                        account = BiliAccount.getInstance(app).fetchAccountInfo(passFp);
                    }
                    if (account != null && account.getVipInfo() != null) {
                        break;
                    }
                }
                if (account == null || account.getVipInfo() == null) {
                    return null;
                }
            }
            // Wait until the refreshed account shows a later VIP end time
            for (int i = 0; i < 4; i++) {
                // At most four checks. An account whose end time is not past the baseline is
                // refetched after 500 ms, and a fetch made on the fourth pass is never checked.
                // With a baseline of 0, any positive end time returns on the first pass.
                if (account == null || account.getVipInfo() == null) {
                    account = BiliAccount.getInstance(app).fetchAccountInfo(passFp);
                } else if (account.getVipInfo().getEndTime() > vipEndTime) {
                    return account;
                } else {
                    Thread.sleep(500);
                    account = BiliAccount.getInstance(app).fetchAccountInfo(passFp);
                }
            }
            return null;
        });
    }

    public static Task<Pair<String, VipPayResultInfo>> pollOrderStatus(Context context, String orderNo, String statusUrl, String vipType) {
        return Task.callInBackground(() -> {
            String passFp = BiliAccount.getInstance(context).getAccessKey();
            VipApiServiceNew vipApiService = ServiceFactory.create(VipApiServiceNew.class);
            // i runs from 0 to 6, giving seven attempts. The 2000 ms sleep also follows the last
            // attempt, so a full failure takes about 14 s of sleeping.
            for (int i = 0; i <= 6; ++i) {
                try {
                    VipPayResultInfo payResult = null;
                    // A vipType other than "vip" or "tv" leaves payResult null on every attempt,
                    // so the loop ends with the failure result.
                    if ("vip".equals(vipType)) {
                        payResult = ResponseHelper.getGeneralBody(vipApiService.checkOrderStatus(orderNo, statusUrl, passFp).execute());
                    } else if ("tv".equals(vipType)) {
                        payResult = ResponseHelper.getGeneralBody(vipApiService.checkTvOrderStatus(orderNo, statusUrl, passFp).execute());
                    }
                    // Stop polling once the order reaches status 2 or 3
                    if (payResult != null && (payResult.status == 2 || payResult.status == 3)) {
                        return Pair.create(orderNo, payResult);
                    }
                } catch (Exception e) {
                    BLog.w("vip order status api error", e);
                }
                Thread.sleep(2000);
            }
            // Reached only when no attempt returned status 2 or 3.
            return Pair.create(orderNo, VipPayResultHelper.createOpenFailedResult(context, orderNo, vipType));
        });
    }
}
