/*
 * Translates share channel ids between platform-style ids such as "QQ" or "WEIXIN" and short
 * lowercase ids such as "qq" or "wechat". The two directions are not exact inverses.
 * toShortChannel ignores case and never returns null. toPlatformChannel needs an exact lowercase
 * match and returns null for the fallbacks "default" and "other".
 */
package tv.danmaku.biliplayer.features.share;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ShareChannelMapper {
    @NonNull
    public static String toShortChannel(@Nullable String channelId) {
        // Matching ignores case, so "weixin" and "WEIXIN" both give "wechat"; null gives
        // "default", and any unlisted id gives "other".
        return channelId == null ? "default"
                : "biliDynamic".equalsIgnoreCase(channelId) ? "dynamic"
                : "biliIm".equalsIgnoreCase(channelId) ? "message"
                : "QQ".equalsIgnoreCase(channelId) ? "qq"
                : "QZONE".equalsIgnoreCase(channelId) ? "qzone"
                : "WEIXIN".equalsIgnoreCase(channelId) ? "wechat"
                : "WEIXIN_MONMENT".equalsIgnoreCase(channelId) ? "moment"
                : "SINA".equalsIgnoreCase(channelId) ? "weibo"
                : "COPY".equalsIgnoreCase(channelId) ? "copylink"
                : "other";
    }

    @Nullable
    public static String toPlatformChannel(@NonNull String shortChannelId) {
        // Stays null unless some branch matches exactly, so "default", "other" or "QQ" all come
        // back as null.
        String channel = null;
        if ("dynamic".equals(shortChannelId)) {
            channel = "biliDynamic";
        } else if ("message".equals(shortChannelId)) {
            channel = "biliIm";
        } else if ("qq".equals(shortChannelId)) {
            channel = "QQ";
        } else if ("qzone".equals(shortChannelId)) {
            channel = "QZONE";
        } else if ("wechat".equals(shortChannelId)) {
            channel = "WEIXIN";
        } else if ("moment".equals(shortChannelId)) {
            channel = "WEIXIN_MONMENT";
        } else if ("weibo".equals(shortChannelId)) {
            channel = "SINA";
        } else if ("copylink".equals(shortChannelId)) {
            channel = "COPY";
        }
        return channel;
    }
}
