/*
 * Reports whether the value read once from BiliConfig.getAppSecret equals the fixed Android
 * channel name.
 */
package app.player;

import com.bilibili.api.BiliConfig;

public class ChannelUtil {

    private static final String channel = BiliConfig.getAppSecret();

    public static boolean isAndroidChannel() {
        return "android_i".equals(channel);
    }

}
