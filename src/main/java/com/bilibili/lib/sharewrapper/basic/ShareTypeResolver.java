package com.bilibili.lib.sharewrapper.basic;

import com.bilibili.lib.sharewrapper.ShareSupportChecker;

/**
 * The content type that one of the app's own channels shares: the type that the extras give
 * (ShareExtraBuilder's share_content_type), or -1 where there is none or the channel takes no
 * content types.
 */
final class ShareTypeResolver {

    private ShareTypeResolver() {
    }

    static int resolve(String media, int contentType) {
        return ShareSupportChecker.isSupported(media) && contentType > 0 ? contentType : -1;
    }
}
