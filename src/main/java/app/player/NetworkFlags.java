/*
 * Holds bit-flag constants and picks the network flag used for playback. getNetworkFlags starts
 * from FLAG_DEFAULT (16). On KitKat and newer, or when the player config enables it on older
 * versions, it replaces that value with FLAG_FREE_DATA (32) when the config's isNeverEnabled is
 * true and free data is not active. The value is replaced rather than combined, so the result is
 * always exactly 16 or 32.
 */
package app.player;

import android.app.Application;
import android.os.Build;

import com.bilibili.base.BiliContext;

import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;

public class NetworkFlags {

    public static int FLAG_DISABLED = 0;// 0x0000 0000

    public static int FLAG_ENABLED = 1;// 0x0000 0001

    public static int FLAG_CHECKED = 1 << 1; // 0x0000 0002

    public static int FLAG_FLAGGED = 1 << 2;// 0x0000 0004


    public static int FLAG_DEFAULT = 1 << 4;// 0x0000 0010

    public static int FLAG_FREE_DATA = 1 << 5; //0x0000 0020

    public static int getDefaultFlags() {
        return 0;
    }

    public static int getNetworkFlags() {
        int flags = FLAG_DEFAULT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || PlayerRouting.PlayerConfig.isKitkatDashEnabled()) {
            if (PlayerRouting.PlayerConfig.isNeverEnabled() && !isFreeDataActive()) {
                flags = FLAG_FREE_DATA;
            }
        }
        return flags;
    }

    /**
     * True only when an application context exists, free data is active, the device is on a
     * carrier network, and there is a free-data order. The checks stop at the first one that
     * fails.
     */
    private static boolean isFreeDataActive() {
        Application context = BiliContext.getApplication();
        return context != null
                && FreeDataPlayerUtils.isFreeDataActive(context)
                && FreeDataPlayerUtils.isCarrierNetwork()
                && FreeDataPlayerUtils.isAnyFreeDataOrder(context);
    }
}
