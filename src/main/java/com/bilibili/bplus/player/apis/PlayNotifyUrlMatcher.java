/*
 * Tells whether a URL targets the play-notify endpoint by exact comparison of its encoded path;
 * host and query are not looked at.
 */
package com.bilibili.bplus.player.apis;

import okhttp3.HttpUrl;

public class PlayNotifyUrlMatcher {

    public static boolean isPlayNotify(HttpUrl resultUrl) {
        switch (resultUrl.encodedPath()) {
            case "/clip/v1/video/playNotify":
                return true;
        }
        return false;
    }
}
