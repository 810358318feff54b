/*
 * Maps an account's official status to a size-22 badge drawable, returning 0 for no badge. Both
 * methods prefer an official badge and fall back to a VIP badge only when no official case matched
 * and showVip is true. littleVipType chooses between the two VIP icons.
 */
package tv.danmaku.bili.ui.author;

import android.support.annotation.DrawableRes;

import com.bilibili.lib.account.model.OfficialInfo;
import com.bilibili.lib.account.model.OfficialVerify;

import tv.danmaku.bili.AppResources;

class OfficialBadgeIcons {

    @DrawableRes
    public static int getOfficialInfoIcon(OfficialInfo officialInfo, boolean showVip, boolean littleVipType) {
        int res = 0;
        if (officialInfo != null) {
            switch (officialInfo.getRole()) {
                case 1:
                case 2:
                    res = AppResources.AppDrawable.ic_authentication_personal_size_22;
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    res = AppResources.AppDrawable.ic_authentication_organization_size_22;
                    break;
                default:
                    break;
            }
            if (res == 0 && showVip) {
                if (littleVipType) {
                    res = AppResources.AppDrawable.ic_little_vip_22;
                } else {
                    res = AppResources.AppDrawable.ic_vip_v_22;
                }
            }
        }
        return res;
    }

    @DrawableRes
    public static int getOfficialVerifyIcon(OfficialVerify official, boolean showVip, boolean littleVipType, boolean okVip) {
        int res = 0;
        if (official != null) {
            switch (official.type) {
                case 0:
                    res = AppResources.AppDrawable.ic_authentication_personal_size_22;
                    break;
                case 1:
                    res = AppResources.AppDrawable.ic_authentication_organization_size_22;
                    break;
                default:
                    break;
            }
            if (res == 0 && showVip && !okVip) {
                if (littleVipType) {
                    res = AppResources.AppDrawable.ic_little_vip_22;
                } else {
                    res = AppResources.AppDrawable.ic_vip_v_22;
                }
            }
        }
        return res;
    }

}
