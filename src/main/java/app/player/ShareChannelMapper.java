/*
 * Turns a share-channel identifier into a short lowercase channel name, with "default" for null
 * and "other" for anything it does not recognise.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ShareChannelMapper {

    /**
     * 构造分享到的渠道名。
     * channel：分享到的渠道标识，为 null 时返回 "default"，无法识别时返回 "other"。
     * 可识别的值（忽略大小写）：biliDynamic、biliIm、QQ、QZONE、WEIXIN、WEIXIN_MONMENT、SINA、COPY
     */
    @NonNull
    public static String toChannelName(@Nullable String channel) {
        // Matching ignores case and runs in the order written, first match wins. For example,
        // "weixin" gives "wechat" and "Sina" gives "weibo".
        return channel == null ? "default"
                : "biliDynamic".equalsIgnoreCase(channel) ? "dynamic"
                : "biliIm".equalsIgnoreCase(channel) ? "message"
                : "QQ".equalsIgnoreCase(channel) ? "qq"
                : "QZONE".equalsIgnoreCase(channel) ? "qzone"
                : "WEIXIN".equalsIgnoreCase(channel) ? "wechat"
                : "WEIXIN_MONMENT".equalsIgnoreCase(channel) ? "moment"
                : "SINA".equalsIgnoreCase(channel) ? "weibo"
                : "COPY".equalsIgnoreCase(channel) ? "copylink"
                : "other";
    }
}
