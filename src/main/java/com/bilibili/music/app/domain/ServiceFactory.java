/*
 * Creates music API service proxies through the player's ServiceFactory. Before the first proxy is
 * made, it registers a resolver that turns nonzero response codes on music-service URLs into
 * ResolveResults.
 */
package com.bilibili.music.app.domain;

import android.text.TextUtils;

import app.player.KeyValueResolver;

import com.bilibili.music.app.context.MusicContext;
import com.bilibili.okretro.GeneralResponse;

public class ServiceFactory {
    private static volatile boolean initialized = false;

    public static <T> T create(Class<T> service) {
        // Later calls skip registration; the resolver returns null for other URLs and for
        // responses with code 0.
        if (!initialized) {
            app.player.ServiceFactory.register((url, response) -> {
                if (!TextUtils.isEmpty(url) && url.startsWith("https://api.bilibili.com/audio/music-service-c/")) { // 专管音乐api
                    // AudioGeneralResponse is tested first because it extends GeneralResponse;
                    // otherwise the second branch would catch it and read message instead of msg.
                    if (response instanceof AudioGeneralResponse && ((AudioGeneralResponse) response).code != 0) {
                        return new KeyValueResolver.ResolveResult(((AudioGeneralResponse) response).code, ((AudioGeneralResponse) response).msg);
                    } else if(response instanceof GeneralResponse && ((GeneralResponse) response).code != 0) {
                        return new KeyValueResolver.ResolveResult(((GeneralResponse) response).code, ((GeneralResponse) response).message);
                    }
                }
                return null;
            });

            initialized = true;
        }

        return app.player.ServiceFactory.create(service, MusicContext.ensureTracker().createRouter().getSentinel());
    }
}
