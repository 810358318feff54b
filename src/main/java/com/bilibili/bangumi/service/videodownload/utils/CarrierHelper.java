/*
 * Reports whether the free-data service is enabled for a context, and derives a carrier code from
 * the network monitor's type. The code is replaced by 10010 only when the raw code is 2 and free
 * data is active; otherwise the raw code is returned.
 */
package com.bilibili.bangumi.service.videodownload.utils;

import android.content.Context;

import app.player.NetworkMonitor;

import com.bilibili.fd_service.FreeDataManager;

public class CarrierHelper {

    /**
     * 判断免流服务是否生效
     */
    public static boolean isFreeDataActive(Context ctx) {
        return FreeDataManager.getInstance().getServiceCondition(ctx).enabled;
    }

    /**
     * 得到运营商
     */
    public static int getCarrierCode(Context ctx) {
        int code = NetworkMonitor.getInstance().fetchNetworkType();
        // 免流生效且运营商为 2 时返回 10010
        if (isFreeDataActive(ctx) && code == 2) {
            code = 10010;
        }
        return code;
    }


}
