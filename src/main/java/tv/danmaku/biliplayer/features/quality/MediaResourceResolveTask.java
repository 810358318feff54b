/*
 * Brings the play entry the user picked up to a playable state and installs it in the shared
 * player params, reporting progress to a Handler. run sends start messages and calls resolveMedia.
 * On success it sends finish messages and posts onResolved; on a ResolveException it reports the
 * error, sends a failure message and posts onResolveFailed. A resolver must be set with
 * setResolver before run, or the task fails. Cancelling only suppresses the later messages, the
 * callbacks and the params update; work already under way keeps going.
 */
package tv.danmaku.biliplayer.features.quality;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.ErrorReporter2;
import app.player.MediaResolver4;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

import java.lang.ref.WeakReference;

import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

public final class MediaResourceResolveTask implements Runnable {
    /**
     * Position in vodIndex.videoList the user picked; also the fallback position when no typeTag
     * matches after resolving.
     */
    private int selectedIndex;
    /**
     * volatile so that a cancel from another thread is seen by the thread running run().
     */
    private volatile boolean cancelled;
    /**
     * Held weakly; if the Handler is gone when run starts, the task does nothing at all.
     */
    private WeakReference<Handler> handlerRef;
    private Context appContext;
    private PageSelector playerParams;
    private MediaResolver4 resolver;
    private ResolveCallback callback;

    MediaResourceResolveTask(@NonNull Context context,
                             @NonNull Handler handler, @NonNull PageSelector playerParams, int selectedIndex) {
        // Keeps only the application context of the one passed in.
        this.appContext = context.getApplicationContext();
        this.handlerRef = new WeakReference<>(handler);
        this.playerParams = playerParams;
        this.cancelled = false;
        this.selectedIndex = selectedIndex;
    }

    /**
     * 取消解析任务；
     * 这里使用协作式取消，只设置取消标记，并没有打断线程的执行
     */
    public void cancel() {
        cancelled = true;
    }

    public void throwIfCancelled() throws ResolveException {
        if (cancelled) {
            throw new ResolveException("cancelled");
        }
    }

    @Override
    public void run() {
        Handler handler = handlerRef.get();
        if (handler == null) {
            return;
        }

        try {
            // Message codes reach the handler's owner in this order: 10001 and 10100 before
            // resolving, 10101 and 10201 after success, 10202 after failure.
            handler.obtainMessage(10001).sendToTarget();
            handler.obtainMessage(10100).sendToTarget();
            resolveMedia(appContext);

            if (!cancelled) {
                handler.obtainMessage(10101).sendToTarget();
                handler.obtainMessage(10201).sendToTarget();
                if (callback != null) {
                    // Callbacks are posted through the handler so they run on its thread, not on
                    // the one running this task.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResolved();
                        }
                    });
                }
            }
        } catch (ResolveException e) {
            ErrorReporter2.report(e);
            // A cancelled task ends quietly after reporting the error, with no failure message and
            // no callback.
            if (!cancelled) {
                handler.sendEmptyMessage(10202);
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResolveFailed();
                        }
                    });
                }
            }
        }
    }

    /**
     * Picks the entry at selectedIndex. If it is expired or unresolved, it asks the resolver for a
     * fresh resource at that entry's quality; otherwise it keeps the current resource. It then
     * finds the entry's slot by typeTag, makes that slot current and stores the resource back into
     * params.
     */
    private void resolveMedia(@NonNull Context context) throws ResolveException {
        if (null == resolver) {
            throw new ResolveException("MediaResource resoler is null");
        }
        PlayerParams params = playerParams.params;
        ParamsBundle bundle = ParamsBundle.fromParams(params);
        boolean isLocal = bundle.getValue("bundle_key_player_options_local_only", false);
        ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
        try {
            MediaResource mediaResource = params.videoParams.getMediaResource();
            if (null == mediaResource || mediaResource.getPlayIndexCount() <= 0) {
                throw new ResolveException("empty MediaResource");
            }

            PlayIndex playIndex = mediaResource.vodIndex.videoList.get(selectedIndex);
            if (null == playIndex) {
                throw new ResolveException("selected play_index null");
            }
            if (null != mediaResource.getExtraInfo()) {
                // When extra info is present, the entry's available period is zeroed before the
                // expiry check below.
                playIndex.availablePeriodMilli = 0;
            }

            MediaResource newMediaResource;
            if (playIndex.isExpired() || !playIndex.isResolved) {
                // Local-only playback cannot fetch again, so a stale entry is a failure there.
                if (isLocal) {
                    throw new ResolveException("invalid download");
                } else {
                    // 重新解析
                    resolveParams.mExpectedQuality = playIndex.quality;
                    newMediaResource = resolver.resolve(context, params, 3);
                    if (newMediaResource == null || !newMediaResource.isPlayable()) {
                        throw new ResolveException("empty newMediaResource");
                    }
                    // The fresh resource's current entry replaces the picked one, and params.valid
                    // follows whether that entry is downloaded.
                    playIndex = newMediaResource.getCurrentPlayIndex();
                    playerParams.valid = playIndex.isDownloaded;
                    // Even when the old resource is kept, the fresh entry is still what gets
                    // installed below.
                    if (null == mediaResource.getExtraInfo() && null == newMediaResource.getExtraInfo()) {
                        // 两者都没有附加信息时沿用原来的 mediaResource
                        newMediaResource = mediaResource;
                    }
                }
            } else {
                newMediaResource = mediaResource;
            }

            resolveParams.mExpectedQuality = playIndex.quality;
            // Last point at which to stop: past here params are changed, so a cancelled task
            // leaves them untouched.
            throwIfCancelled();
            int resolvedIndex = selectedIndex;

            // The last typeTag match wins; with none, the entry goes to selectedIndex. For
            // example, if index 2 was picked and its typeTag sits at 1 in the fresh list, index 1
            // becomes current and is overwritten with the entry.
            for (int i = 0; i < newMediaResource.vodIndex.videoList.size(); i++) {
                PlayIndex pi = newMediaResource.vodIndex.videoList.get(i);
                if (TextUtils.equals(pi.typeTag, playIndex.typeTag)) {
                    resolvedIndex = i;
                }
            }
            newMediaResource.setCurrentIndex(resolvedIndex);
            newMediaResource.vodIndex.videoList.set(resolvedIndex, playIndex);
            params.videoParams.mediaResource = newMediaResource;
        } catch (ResolveException e) {
            throw e; // 明确需要在run()中处理的异常类型
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setResolver(MediaResolver4 resolver) {
        this.resolver = resolver;
    }

    public void setCallback(ResolveCallback callback) {
        this.callback = callback;
    }

    public interface ResolveCallback {
        void onResolved();

        void onResolveFailed();
    }
}
