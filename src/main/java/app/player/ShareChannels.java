/*
 * Maps a share channel id to the channel name sent in share reports.
 */
package app.player;

import org.jetbrains.annotations.Nullable;

public class ShareChannels {

    /**
     * A null or unrecognised id gives "default"; for example, "WEIXIN_MONMENT" gives "moment" and
     * "QQ" gives "qq".
     */
    public static String channelName(@Nullable String channel) {
        String name = "default";
        if (channel == null) {
            return name;
        }
        switch (channel) {
            case "biliDynamic":
                name = "dynamic";
                break;
            case "biliIm":
                name = "message";
                break;
            case "WEIXIN":
                name = "wechat";
                break;
            case "WEIXIN_MONMENT":
                name = "moment";
                break;
            case "SINA":
                name = "weibo";
                break;
            case "QQ":
                name = "qq";
                break;
            case "QZONE":
                name = "qzone";
            default:
        }

        return name;
    }
}
