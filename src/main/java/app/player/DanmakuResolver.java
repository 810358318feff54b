/*
 * Resolves danmaku for the player on a worker thread through a fixed chain of attempts: a
 * downloaded local file when conditions allow, then the new remote interface, then the old remote
 * interface, and finally the local file again. create hands its flag to resolve as isArc, and
 * isArc true stops the chain after the first local attempt. Each attempt reports a stage, success,
 * failure or skip to the shared ReportManager singleton. Failed attempts also record the video's
 * avid through reportFailDanmakuAndVideo. The result is null when every reachable attempt fails.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.FileNotFoundException;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.report.ReportManager;
import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;
import tv.danmaku.videoplayer.core.danmaku.DanmakuLoadException;

public class DanmakuResolver implements DanmakuFactory {
    @Override
    @WorkerThread
    public DanmakuDataStore create(Context context, PlayerParams params, boolean userFallback) {
        return resolve(context, params, userFallback);
    }

    @WorkerThread
    public EmptyDanmaku resolve(Context context, PlayerParams params, boolean isArc) {
        ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
        ResourceSource resourceSource = PlayerRouting.DownloaderRouter.resolveDanmaku(context,
                resolveParams.mAvid, resolveParams.mPage, resolveParams.mEpisodeId,
                resolveParams.mSeasonId, resolveParams.mFrom, resolveParams.mLink);
        // Stage 1 is recorded before the first local attempt, stage 2 before the remote attempts
        // and stage 3 inside loadLocal, so the last stage recorded shows how far the chain got.
        ReportManager.getInstance().recordStage(1);
        EmptyDanmaku danmaku = loadLocalIfAllowed(context, params, isArc, resourceSource);

        // local danmaku is ready, return it directly
        if (danmaku != null) {
            return danmaku;
        }

        // no remote loading in this mode
        if (isArc) {
            return null;
        }

        // load danmaku through the new remote interface
        ReportManager.getInstance().recordStage(2);
        // Null here means the new interface failed and the old interface either failed too or
        // returned nothing.
        danmaku = loadNewRemote(context, params, resolveParams);
        if (danmaku != null) {
            return danmaku;
        }

        // fall back to the local danmaku file
        if (resourceSource != null) {
            BLog.i("DanmakuResolver", "load danmaku from local2");
            danmaku = loadLocal(context, params, resourceSource);
        }
        return danmaku;
    }

    /**
     * A FileNotFoundException from open() is only logged and not counted as a failure, while a
     * DanmakuLoadException is recorded as a failure along with the avid.
     */
    private EmptyDanmaku loadLocal(Context context, PlayerParams params, ResourceSource resourceSource) {
        ReportManager.getInstance().recordStage(3);
        EmptyDanmaku danmaku = null;
        try {
            danmaku = DanmakuCache.loadFromStream(context, resourceSource.open(), params.danmakuParams);
            ReportManager.getInstance().recordSuccess();
        } catch (DanmakuLoadException e) {
            BLog.i("DanmakuResolver", e);
            ReportManager.getInstance().recordFailure();
            reportFailDanmakuAndVideo(params);
        } catch (FileNotFoundException e) {
            BLog.e("Local danmaku not found", e);
        }
        return danmaku;
    }

    @Nullable
    private EmptyDanmaku loadNewRemote(Context context, PlayerParams params, ResolveResourceParams resolveParams) {
        EmptyDanmaku danmaku;
        try {
            BLog.i("DanmakuResolver", "load danmaku from remote by new interface");
            danmaku = DanmakuCache.loadRemote(context, params.danmakuParams, resolveParams.mAvid, resolveParams.mCid, 0L);
            // The new_danmaku property marks which interface produced the data: true here and
            // false in loadOldRemote.
            danmaku.setProperty("new_danmaku", true);
            ReportManager.getInstance().recordSuccess();
        } catch (DanmakuLoadException e) {
            BLog.e("DanmakuResolver new danmaku load exception ", e);
            reportFailDanmakuAndVideo(params);
            // The new interface's failure reports the avid but does not call recordFailure; the
            // old interface then records its own success or failure.
            danmaku = loadOldRemote(context, params);
        }
        return danmaku;
    }

    @Nullable
    private EmptyDanmaku loadOldRemote(Context context, PlayerParams params) {
        EmptyDanmaku danmaku = null;
        try {
            BLog.i("DanmakuResolver", "load danmaku from remote by old interface");
            // Success is recorded whenever loadLegacy returns without throwing, even if it returns
            // null; the source and the new_danmaku property are set only on a non-null result.
            danmaku = DanmakuCache.loadLegacy(context, params);
            if (danmaku != null) {
                danmaku.setSource(String.valueOf(params.getAvid()), String.valueOf(params.getCid()), 0L);
                danmaku.setProperty("new_danmaku", false);
            }
            ReportManager.getInstance().recordSuccess();
        } catch (DanmakuLoadException e) {
            BLog.e("DanmakuResolver old danmaku load exception ", e);
            ReportManager.getInstance().recordFailure();
            reportFailDanmakuAndVideo(params);
        }
        return danmaku;
    }

    private void reportFailDanmakuAndVideo(PlayerParams params) {
        // An avid of zero or less is treated as missing and recorded through recordNoAvid.
        if (params.getAvid() > 0) {
            ReportManager.getInstance().recordAvid(params.getAvid());
        } else {
            ReportManager.getInstance().recordNoAvid();
        }
    }

    @Nullable
    private EmptyDanmaku loadLocalIfAllowed(Context context, PlayerParams params, boolean isArc, ResourceSource source) {
        // Loading is allowed only with a source and one of three conditions: arc mode, no online
        // network, or Wi-Fi. For example, an online phone on mobile data skips this step and goes
        // to the remote interfaces first.
        if (source != null && (isArc || !NetworkMonitor.getInstance().isOnlineNetwork()
                || NetworkUtils5.isWifi(context))) {
            try {
                BLog.i("DanmakuResolver", "load danmaku from local1");
                EmptyDanmaku danmaku = DanmakuCache.loadFromStream(context, source.open(), params.danmakuParams);
                // A null result counts as a failure, while the exceptions below are only logged
                // and end in a null return.
                if(danmaku == null){
                    ReportManager.getInstance().recordFailure();
                    reportFailDanmakuAndVideo(params);
                } else {
                    ReportManager.getInstance().recordSuccess();
                }
                return danmaku;
            } catch (DanmakuLoadException e) {
                BLog.i("DanmakuResolver", "load danmaku from local" + e);
            } catch (FileNotFoundException e) {
                BLog.i("DanmakuResolver", "local danmaku file not found.");
            }
        } else {
            BLog.i("DanmakuResolver", "load local condition is not met");
            // The skip is recorded with zero for both numeric arguments.
            ReportManager.getInstance().recordSkip(0,0,"load local condition is not met");
        }
        return null;
    }
}
