/*
 * Builds a resolver configuration and passes it, with the context, to
 * MediaResolveProvider.initLua. Debug is off and BiliConfig's channel string serves as the HTTP
 * user agent. The reporting, device info and event implementations are registered as classes, not
 * as instances.
 */
package tv.danmaku.bili.utils;

import android.content.Context;

import app.player.DeviceInfoProvider;
import app.player.PlayerConfigProvider;
import app.player.ReportEventListener;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.media.ResolveConfig;
import com.bilibili.lib.media.resolver.resolve.MediaResolveProvider;

public final class MediaResolverInitializer {

    public static void init(Context context) {
        ResolveConfig config = new ResolveConfig.Builder()
                .setDebug(false)
                .setHttpUserAgent(BiliConfig.getChannel())
                .setReportImplClass(ReportEventListener.class)
                .setDeviceInfoClass(DeviceInfoProvider.class)
                .setEventImplClass(PlayerConfigProvider.class)
                .build();
        MediaResolveProvider.initLua(context, config);
    }

}
