/*
 * Tells whether the signed-in account's VIP status is frozen and, if it is, posts a left-side
 * toast on the given adapter.
 */
package tv.danmaku.biliplayer.features.quality;

import android.content.Context;

import app.player.AppResources14;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

public class VipBannedChecker {
    /**
     * Returns true only when account info exists, has VIP info, and that info is frozen; missing
     * account info or VIP info gives false with no toast.
     */
    public static boolean checkVipBanned(PlayerAdapter playerAdapter) {
        Context context = BiliContext.getApplication();
        BiliAccount account = BiliAccount.getInstance(context);
        AccountInfo accountInfo = account.getAccountInfo2();
        if (accountInfo != null) {
            if ((accountInfo.getVipInfo() != null) && accountInfo.getVipInfo().isFrozen()) {
                PlayerToastFactory.postShow(playerAdapter, PlayerToastFactory
                        .createLeftToast(context.getString(AppResources14.Strings.vip_is_banned)));
                return true;
            }
        }
        return false;
    }
}
