package com.bilibili.norraria.videoliveplayer.net;

import okhttp3.HttpUrl;

/** Tells the live API's addresses (the api.live.* hosts) from the app's other hosts. */
public final class LiveApiUrlChecker {

    private LiveApiUrlChecker() {
    }

    public static boolean matches(HttpUrl url) {
        return url != null && url.host().startsWith("api.live.");
    }
}
