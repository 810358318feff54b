package com.bilibili.lib.sharewrapper;

import android.text.TextUtils;

/**
 * Which share channels take what. The app's own channels (biliDynamic, a repost to the feed, and
 * biliIm, a private message) take content typed extras (ShareExtraBuilder) with a content URL; the
 * outside platforms (SINA, WEIXIN, WEIXIN_MONMENT, QQ, QZONE, COPY, GENERIC) take plain content
 * (ShareContentBuilder) with a target URL.
 */
public final class ShareSupportChecker {
    private static final String[] PLATFORMS = {"SINA", "WEIXIN", "WEIXIN_MONMENT", "QQ", "QZONE", "COPY", "GENERIC"};

    private ShareSupportChecker() {
    }

    public static boolean isImChannel(String channel) {
        return TextUtils.equals(channel, "biliIm");
    }

    public static boolean isDynamicChannel(String channel) {
        return TextUtils.equals(channel, "biliDynamic");
    }

    /** One of the app's own channels, shared with content typed extras. */
    public static boolean isSupported(String channel) {
        return isImChannel(channel) || isDynamicChannel(channel);
    }

    /** One of the outside platforms, shared with plain content. */
    public static boolean isThirdPartyChannel(String channel) {
        for (String platform : PLATFORMS) {
            if (platform.equals(channel)) {
                return true;
            }
        }
        return false;
    }

    /** Any channel that a share can go to: a page number may be put in its link. */
    public static boolean supportsPage(String channel) {
        return isThirdPartyChannel(channel) || isSupported(channel);
    }
}
