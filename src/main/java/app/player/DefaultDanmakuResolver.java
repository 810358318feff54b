/*
 * Resolves danmaku from the network only, by loading from the URL of the subtitle language
 * currently selected in the danmaku params. create hands its flag to resolve as isArc, and isArc
 * true returns null without any request. The result is also null when no language is selected or
 * when loading throws.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuSubtitleParams;
import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;
import tv.danmaku.videoplayer.core.danmaku.DanmakuLoadException;

public class DefaultDanmakuResolver implements DanmakuFactory {
    @Override
    @WorkerThread
    public DanmakuDataStore create(Context context, PlayerParams params, boolean userFallback) {
        return resolve(context, params, userFallback);
    }

    @WorkerThread
    public EmptyDanmaku resolve(Context context, PlayerParams params, boolean isArc) {
        ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
        return isArc ? null : loadNewRemote(context, params, resolveParams);
    }

    @Nullable
    private EmptyDanmaku loadNewRemote(Context context, PlayerParams params, ResolveResourceParams resolveParams) {
        // load danmaku from the selected subtitle language's url
        EmptyDanmaku danmaku = null;
        try {
            BLog.i("DanmakuResolver", "load danmaku from remote by new interface");
            // A null language means nothing is selected, so no request is made and null is
            // returned.
            BaseDanmakuSubtitleParams.Language language = params.danmakuParams.getSubtitleLanguage();
            if (language != null) {
                danmaku = DanmakuCache.loadFromUrl(context, language.getSubtitleUrl());
                danmaku.setProperty("new_danmaku", true);
            }
        } catch (DanmakuLoadException e) {
            // The exception is only logged, so the caller sees a null result rather than an error.
            BLog.e("DanmakuResolver new danmaku load exception ", e);
        }
        return danmaku;
    }
}
