/*
 * Prepares what a player needs before playback and reports each stage to a Handler as numbered
 * messages. init runs the stages in order on the calling thread and blocks while it resolves
 * necessary params, an optional interceptor, the ad, the interactive node, the media resource,
 * danmaku, the breakpoint and the page params. The slower loads run as FutureTasks on a two-thread
 * pool, and init waits for them with timeouts. The shared PageSelector holds the params and the
 * valid, autoSelected and avid fields that later stages read. reset sets a cancelled flag that
 * silences messages and makes init abort at its checkpoints.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.okretro.GeneralResponse;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import tv.danmaku.android.log.BLog;
import tv.danmaku.android.util.FutureUtils;
import tv.danmaku.biliplayer.api.model.InteractNode;
import tv.danmaku.biliplayer.basic.context.AdParams;
import tv.danmaku.biliplayer.basic.context.BaseDanmakuPageParams;
import tv.danmaku.biliplayer.basic.context.InteractParams;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.context.base.DanmakuParams;
import tv.danmaku.biliplayer.features.breakpoint.BreakpointProvider;
import tv.danmaku.biliplayer.features.breakpoint.PlayProgress;
import tv.danmaku.biliplayer.features.report.ReportManager;
import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;

final class PlayerContextResolver2 implements Player {
    /**
     * Used only by NecessaryParamsTask; while it is null, that task reports failure and the
     * necessary params are never filled in.
     */
    @Nullable
    private ResourceResolver3 paramsLoader;
    /**
     * Interceptor used by init only when no loaderFactory is set, because a factory's result
     * always replaces it.
     */
    @Nullable
    private PlayerInterceptor defaultLoader;
    /**
     * When set, init asks it for an interceptor on every call, and a null result from it skips
     * interception entirely.
     */
    @Nullable
    private InterceptorFactory loaderFactory;
    /**
     * Consulted by DanmakuTask only after the local DanmakuCache misses.
     */
    @Nullable
    private DanmakuFactory remoteDanmakuResolver;
    /**
     * Required by resolveMediaResource: if it is null, that method throws and init reports
     * failure.
     */
    private MediaResolverFactory2 mediaResourceFactory;
    /**
     * Maps tags such as "resolver_tag_ad" and "resolver_tag_interact" to parser factories. The map
     * is synchronized so putResolver and getResolver can be called from different threads.
     */
    private Map<String, ResourceParserFactory> resolverProviders = Collections.synchronizedMap(new HashMap<String, ResourceParserFactory>(8));

    /**
     * Held weakly so this resolver does not keep the Handler alive. The background tasks read it
     * and return null or false once it has been collected.
     */
    private WeakReference<Handler> handlerRef;
    private Context appContext;
    private PageSelector playerContext;
    /**
     * An interact response with this code clears the current interactive node and resets the node
     * id to 0.
     */
    private final int viewChangedCode = 99003;
    /**
     * An interact response with this code fails the request without showing its message as a
     * toast.
     */
    private final int silentErrorCode = 99059;
    /**
     * Next timestamp handed to sendMessageAtTime. init resets it to 0, and each sent message
     * increments it by one.
     */
    private long messageTime = 0;
    /**
     * Shared by every background task. Once start has shut it down, further execute or submit
     * calls are rejected with RejectedExecutionException.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Volatile so the background threads and init see reset's write. Only reset assigns it, and
     * only to true, so an instance stays cancelled for the rest of its life once reset has run.
     */
    private volatile boolean cancelled = false;
    /**
     * Each field below holds the latest task of its kind, so that a new run can cancel the
     * previous one before it replaces it.
     */
    private FutureTask<DanmakuDataStore> danmakuTask;
    private FutureTask<DanmakuDataStore> subtitleTask;
    private FutureTask<BaseDanmakuPageParams> pageParamsTask;

    /**
     * Used only by SubtitleTask to load the subtitle overlay.
     */
    @Nullable
    private DanmakuFactory fallbackDanmakuResolver = new DefaultDanmakuResolver();

    /**
     * Cancels every pending task and interrupts its worker, then drops the reference. The
     * cancelled flag it sets also stops all later messages and makes throwIfCancelled throw.
     */
    @Override
    public void reset() {
        cancelled = true;
        if (danmakuTask != null && !danmakuTask.isCancelled()) {
            danmakuTask.cancel(true);
            danmakuTask = null;
        }
        if (subtitleTask != null && !subtitleTask.isCancelled()) {
            subtitleTask.cancel(true);
            subtitleTask = null;
        }
        if (pageParamsTask != null && !pageParamsTask.isCancelled()) {
            pageParamsTask.cancel(true);
            pageParamsTask = null;
        }
    }

    /**
     * Cancels everything through reset and then shuts the pool down, so this instance can no
     * longer run tasks afterwards.
     */
    @Override
    public void start() {
        reset();
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Blocks the caller for the whole pipeline and reports progress only through handler messages.
     * Any failure after the interceptor step ends in message 10202 followed by 10302, unless the
     * run has been cancelled.
     */
    @Override
    public void init(final Context context, final Handler handler, PageSelector pageSelector) {
        BLog.e("resolve start: " + SystemClock.elapsedRealtime());
        // A null handler ends the call before any state is set, so playerContext stays unassigned.
        if (handler == null)
            return;
        // Restarting the timestamps at 0 makes this run's messages sort in send order within the
        // handler's queue.
        messageTime = 0;
        appContext = context.getApplicationContext();
        this.handlerRef = new WeakReference<Handler>(handler);
        this.playerContext = pageSelector;
        BLog.i("PlayerContextResolver", "resolve start...");
        sendMessage(handler, 10001);
        final PlayerParams playerParams = playerContext.params;
        ResolveResourceParams mediaResourceParams = playerParams.videoParams.getResolveParams();
        boolean hasNecessaryParams = true;
        // Incomplete params are filled on the pool while this thread waits without a timeout. A
        // null result counts as failure, but init carries on either way and only reports the
        // outcome as 10211 or 10212 later.
        if (!mediaResourceParams.isNecessaryParamsCompletly()) {
            BLog.i("PlayerContextResolver", "resolve necessary params begin");
            final NecessaryParamsTask necessaryParamsTask = new NecessaryParamsTask();
            final Boolean result = FutureUtils.await(executor.submit(necessaryParamsTask));
            hasNecessaryParams = result != null && result;
        }
        // Requests whose source equals "qq", in any letter case, end here with 10202. No
        // interceptor, ad or media work is attempted for them.
        if ("qq".equalsIgnoreCase(mediaResourceParams.mFrom)) {
            BLog.e("PlayerContextResolver", "not support tencent video");
            sendMessage(handler, 10202);
            return;
        }
        // The factory takes priority over the interceptor set directly. With neither set,
        // interception is skipped.
        PlayerInterceptor defaultInterceptor = this.defaultLoader;
        if (loaderFactory != null) {
            InterceptorFactory factory = loaderFactory;
            defaultInterceptor = factory.createInterceptor(context, playerParams.videoParams);
        }

        // The callback keeps a strong reference to the handler because the interceptor may report
        // completion and progress after intercept returns.
        final Handler REF_HANDLER = handler;
        if (defaultInterceptor != null) {
            boolean intercepted = defaultInterceptor.intercept(getAppContext(), playerContext.params, new PlayerInterceptor.InterceptCallback() {
                @Override
                public void onComplete() {
                    PlayerContextResolver2.this.sendMessage(REF_HANDLER, 10011);
                }

                @Override
                public void onProgress(float progress) {
                    PlayerContextResolver2.this.sendMessageWithObject(REF_HANDLER, 10012, progress);
                }
            });
            // A false result from intercept stops the pipeline with 10014. A true result sends
            // 10013 and lets resolution go on.
            if (!intercepted) {
                BLog.e("PlayerContextResolver", "plugin load failed.");
                sendMessage(handler, 10014);
                return;
            } else {
                BLog.e("PlayerContextResolver", "plugin load success");
                sendMessage(handler, 10013);
            }
        }
        try {
            if (hasNecessaryParams) {
                sendMessage(handler, 10211);
            } else {
                sendMessage(handler, 10212);
            }
            // Ad failures are reported by resolveAd through its own messages and never stop the
            // main resolution.
            resolveAd(appContext, handler);
            // A false result from the interact step ends the run with 10202 and skips the media
            // resource. That message is sent with sendEmptyMessage, so it ignores the cancelled
            // flag and the increasing timestamps.
            boolean isAll = resolveInteractResource(appContext);
            if (!isAll) {
                handler.sendEmptyMessage(10202);
            } else {
                // Throws ResolveException on failure, and the catch below turns that into 10202
                // and 10302. On success it also sets playerContext.valid, which the danmaku wait
                // further down relies on.
                resolveMediaResource(appContext, handler);
                // Any earlier danmaku load is interrupted and the old config is cleared, so stale
                // danmaku cannot be applied to the new cid.
                if (this.danmakuTask != null) {
                    danmakuTask.cancel(true);
                }
                playerParams.danmakuParams.setConfig(null);
                if (playerParams.danmakuParams instanceof DanmakuParams) {
                    ((DanmakuParams) playerParams.danmakuParams).setDanmakuId(playerParams.getCid());
                }
                sendMessage(handler, 10300);
                // The danmaku and page params loads run on the two pool threads while this thread
                // resolves the breakpoint, and the results are collected after that.
                final DanmakuTask danmakuTask1 = new DanmakuTask();
                this.danmakuTask = new FutureTask<>(danmakuTask1);
                executor.execute(this.danmakuTask);
                startPageParams(handler);
                // First point at which a reset during the media or ad steps aborts the run, by way
                // of the catch block.
                throwIfCancelled();

                //解析断点记录
                resolveBreakpoint(appContext);
                DanmakuDataStore danmaku = null;
                // the retry below only waits without a timeout when the network was checked here
                boolean networkChecked = false;
                // The wait policy is chosen only when the media resource was valid. On mobile data
                // that is online, autoSelected becomes false and the wait below is bounded; on
                // wifi or offline it becomes true and the wait has no limit. When valid is false,
                // the earlier autoSelected value is kept.
                if (playerContext.valid) {
                    boolean isWifi = NetworkUtils5.isWifi(appContext);
                    boolean isOnline = NetworkMonitor.getInstance().isOnlineNetwork();
                    if (!isWifi && isOnline) {
                        playerContext.autoSelected = false;
                    } else {
                        playerContext.autoSelected = true;
                    }
                    networkChecked = true;
                }
                if (playerContext.autoSelected) {
                    danmaku = FutureUtils.await(this.danmakuTask);
                } else {
                    try {
                        // For example, with valid true on mobile data the wait is limited to 3000
                        // ms; with valid false and autoSelected false it is limited to 5000 ms.
                        danmaku = FutureUtils.awaitWithTimeout(this.danmakuTask, playerContext.valid ? 3000 : 5000);
                    } catch (TimeoutException e) {
                        BLog.e("PlayerContextResolver", "resolve danmaku timeout 1st time!");
                    }
                }
                // isDone guards against a value from a task that has not finished.
                if ((danmaku != null && this.danmakuTask.isDone())) {
                    playerParams.danmakuParams.setConfig(danmaku);
                }
                throwIfCancelled();
                // DanmakuTask substitutes an empty store for a failed load, so a null here means
                // the wait timed out or the task returned null because the handler was collected.
                if (danmaku == null && playerContext.params != null) {
                    BLog.w("PlayerContextResolver", "retry loading danmaku");
                    // autoSelected becomes true only when this call checked the network above. The
                    // retry still waits with a timeout, and the flag reaches the remote resolver
                    // through the reused DanmakuTask.
                    playerContext.autoSelected = networkChecked;
                    // The first attempt is interrupted before the same callable is wrapped in a
                    // new FutureTask, because a FutureTask can run only once.
                    this.danmakuTask.cancel(true);
                    this.danmakuTask = new FutureTask<>(danmakuTask1);
                    executor.execute(this.danmakuTask);
                    try {
                        danmaku = FutureUtils.awaitWithTimeout(this.danmakuTask, playerContext.valid ? 3000 : 5000);
                    } catch (TimeoutException e) {
                        BLog.e("PlayerContextResolver", "resolve danmaku timeout 2nd time!");
                    }
                }
                // If both attempts fail, the config stays null and playback proceeds without
                // danmaku; the messages below are sent either way.
                if (danmaku != null && this.danmakuTask.isDone()) {
                    playerParams.danmakuParams.setConfig(danmaku);
                }
                BLog.i("PlayerContextResolver", "danmaku loading end");
                BLog.i("PlayerContextResolver", "resolve finished.");
                sendMessage(handler, 10204);
                sendMessage(handler, 10201);
                sendMessage(handler, 10301);
                // Blocks for up to 5000 ms for the page params started earlier, and reports 10217
                // or 10218.
                awaitPageParams(handler);
            }
        } catch (Exception e) {
            // A cancellation from throwIfCancelled also arrives here.
            BLog.e("PlayerContextResolver some exception happened", e);
            // sendMessage drops every message once cancelled is set, so a cancelled run ends
            // without sending either of these.
            if (!cancelled) {
                sendMessage(handler, 10202);
            }
            sendMessage(handler, 10302);
        }
    }

    /**
     * Reads playerContext, which only init assigns, so it must be called after init has received a
     * non-null handler. It returns true when there are no interact params or when the node
     * resolved with code 0.
     */
    @Override
    public boolean isAvailable(Context context) {
        appContext = context.getApplicationContext();
        boolean allAvailable = resolveInteractResource(appContext);
        return allAvailable;
    }

    /**
     * Reloads danmaku for the current cid and makes up to retry attempts, treating a value of 0 or
     * less as 1. It stops at the first attempt that returns data, and it sends no handler
     * messages. For example, retry 3 with autoSelected false and valid true can block for about
     * 9000 ms before it gives up.
     */
    @Override
    public void seekTo(int retry) {
        PlayerParams playerParams = playerContext.params;
        if (this.danmakuTask != null) {
            danmakuTask.cancel(true);
        }
        playerParams.danmakuParams.setConfig(null);
        if (playerParams.danmakuParams instanceof DanmakuParams) {
            ((DanmakuParams) playerParams.danmakuParams).setDanmakuId(playerParams.getCid());
        }
        final DanmakuTask danmakuTask1 = new DanmakuTask();
        retry = retry > 0 ? retry : 1;
        for (int i = 0; i < retry; ++i) {
            this.danmakuTask = new FutureTask<>(danmakuTask1);
            executor.execute(this.danmakuTask);
            DanmakuDataStore danmaku = null;
            // The same wait policy as init applies: there is no limit when autoSelected is true,
            // and otherwise the limit is 3000 ms when valid is true or 5000 ms when it is false.
            if (playerContext.autoSelected) {
                danmaku = FutureUtils.await(this.danmakuTask);
            } else {
                try {
                    danmaku = FutureUtils.awaitWithTimeout(this.danmakuTask, playerContext.valid ? 3000 : 5000);
                } catch (TimeoutException e) {
                    BLog.e("PlayerContextResolver", String.format("resolve danmaku timeout %sst time!", i + 1));
                }
            }
            if (danmaku != null && this.danmakuTask.isDone()) {
                playerParams.danmakuParams.setConfig(danmaku);
                break;
            }
        }
    }

    /**
     * Sends 10100 and then 10101 on success, and stores the resolved resource in the video params.
     * Every failure path throws ResolveException.
     */
    private void resolveMediaResource(Context context, Handler handler) throws ResolveException {
        sendMessage(handler, 10100);
        BLog.i("PlayerContextResolver", "resolve media resource begin.");
        final PlayerParams playerParams = playerContext.params;
        if (mediaResourceFactory != null) {
            ResolveResourceParams params = playerParams.videoParams.getResolveParams();
            ParamsBundle bundle = ParamsBundle.fromParams(playerParams);
            // The spmids are copied from the params bundle into the resolve params before the
            // resolver is created, so the resolver can see them. A missing key gives an empty
            // string.
            params.mFromSpmid = (String) bundle.getValue("bundle_key_player_params_jump_from_spmid", "");
            params.mSpmid = (String) bundle.getValue("bundle_key_player_params_jump_spmid", "");
            try {
                final MediaResource resource = mediaResourceFactory.createResolver(context, playerParams.videoParams).resolve(context, playerParams, 3);
                // A resource that is not playable is still accepted when it carries DASH streams.
                if (resource == null || (!resource.isPlayable() && resource.getDashResource() == null)) {
                    throw new ResolveException("empty MediaResource");
                } else {
                    // valid is true only when extra info exists and the resource holds streams. init reads it
                    // to pick the danmaku wait.
                    playerContext.valid = resource.getExtraInfo() != null && resource.isValid();
                    playerParams.videoParams.mediaResource = resource;
                    sendMessage(handler, 10101);
                    BLog.i("PlayerContextResolver", "resolve media resource success.");
                }
            } catch (ResolveException e) {
                BLog.e("PlayerContextResolver resolve media resource failed.", e);
                throw e;
            }
        } else {
            // A missing factory is treated like a failed resolve, so init reports it as an error.
            throw new ResolveException("MediaResource resoler is null");
        }
    }

    /**
     * Resolves the ad resource if the request carries ad params. It sends 10103 when it starts,
     * 10104 on success or when the ad was already resolved, and 10105 on a null result or any
     * exception. Nothing it does throws to init.
     */
    private void resolveAd(Context context, Handler handler) {
        BLog.i("PlayerContextResolver", "resolve ad resource begin.");
        ResolveResourceParams mediaResourceParams;
        PlayerParams playerParams = playerContext.params;
        // Having no ad params is normal and sends no message.
        if (playerParams.videoParams.getResolveParams().mAdParams == null) {
            BLog.i("PlayerContextResolver", "no ad info.");
            return;
        }
        mediaResourceParams = playerParams.videoParams.getResolveParams();
        AdParams adParams = mediaResourceParams.mAdParams;
        // State 4 is taken to mean the ad resource is already present, so it is reported as
        // resolved without another request.
        if (adParams.getState() == 4) {
            sendMessage(handler, 10104);
            BLog.i("PlayerContextResolver", "Ad has already been resolved!");
            return;
        }

        // A missing provider or parser returns silently with no failure message, so a registered
        // "resolver_tag_ad" factory is needed for any ad to load.
        ResourceParserFactory adResolverProvider = getResolver("resolver_tag_ad");
        if (adResolverProvider == null) {
            BLog.e("PlayerContextResolver", "Ad resolver provider is null!");
            return;
        }
        try {
            sendMessage(handler, 10103);
            // These keys and types match what AdMediaResolver reads back: cid and aid as long,
            // quality as int, and from, spmid and from_spmid as strings.
            Bundle bundle = new Bundle();
            bundle.putLong("cid", adParams.cid);
            bundle.putString("from", adParams.from);
            bundle.putInt("quality", adParams.quality);
            bundle.putLong("aid", adParams.aid);
            bundle.putString("spmid", (String) ParamsBundle.fromParams(playerParams).getValue("bundle_key_player_params_jump_spmid", ""));
            bundle.putString("from_spmid", (String) ParamsBundle.fromParams(playerParams).getValue("bundle_key_player_params_jump_from_spmid", ""));
            ResourceParser<MediaResource> resolver = adResolverProvider.createParser(context, bundle);
            if (resolver == null) {
                BLog.e("PlayerContextResolver", "Ad resolver is null!");
                return;
            }
            // The result is stored on adParams, where it is later available alongside the main
            // video's params.
            MediaResource mediaResource = resolver.parse(context, bundle);
            if (mediaResource != null) {
                adParams.mediaResource = mediaResource;
                sendMessage(handler, 10104);
            } else {
                BLog.e("PlayerContextResolver", "Resolve ad exception, null media resource.");
                sendMessage(handler, 10105);
            }

            BLog.i("PlayerContextResolver", "Ad resolve finish." + adParams.cid);
        } catch (Exception e) {
            BLog.e("PlayerContextResolver", "Resolve ad exception: " + e.getMessage());
            sendMessage(handler, 10105);
        }
    }

    /**
     * Returns true when there is nothing to resolve or the server returns code 0, and returns
     * false in every other case. On success it stores the returned node and updates the node id
     * from it.
     */
    private boolean resolveInteractResource(Context context) {
        PlayerParams playerParams = playerContext.params;
        InteractParams params = playerParams.videoParams.getResolveParams().mInterParam;
        if (params == null) {
            return true;
        }
        BLog.i("PlayerContextResolver", "resolve Interact resource begin.");
        ResourceParserFactory interactResolverProvider = getResolver("resolver_tag_interact");
        // Unlike the ad step, a missing provider or parser here counts as failure, which stops
        // init with 10202.
        if (interactResolverProvider == null) {
            BLog.e("PlayerContextResolver", "Interact resolver provider is null!");
            return false;
        }
        try {
            // The node id is sent as a string, and the aid comes from the resolve params rather
            // than from the interact params.
            Bundle bundle = new Bundle();
            bundle.putString("nodeid", "" + params.getNodeid());
            bundle.putLong("tree_version", params.getVersion());
            bundle.putLong("aid", playerParams.videoParams.getResolveParams().mAvid);
            bundle.putLong("delay", params.getProgress());
            bundle.putInt("screen", params.getType());
            bundle.putInt("portal", params.getStatus());
            ResourceParser<GeneralResponse> resolver = interactResolverProvider.createParser(null, bundle);
            if (resolver == null) {
                BLog.e("PlayerContextResolver", "Interact resolver is null!");
                return false;
            }
            GeneralResponse data = resolver.parse(context, bundle);
            if (data != null) {
                // Any nonzero code fails the request. A message is shown as a toast unless the
                // code is silentErrorCode or the message is null or empty.
                if (data.code != 0) {
                    if (data.code == viewChangedCode) {
                        ParamsBundle.fromParams(playerParams).getValue("bundle_key_player_params_view_changed", true);
                        playerParams.videoParams.interactNode = null;
                        params.setNodeid(0);
                    }
                    if (data.code != silentErrorCode && data.message != null && !data.message.equals("")) {
                        // The toast is posted through the handler from
                        // HandlerFactory.getHandler(0), because this method runs on init's calling
                        // thread.
                        HandlerFactory.getHandler(0).post(() -> {
                            ToastUtils.showShort(context, data.message);
                        });
                    }
                    return false;
                }
                // Status is reset only on success. When the response has no data, interactNode
                // becomes null but the node id keeps its old value.
                params.resetStatus();
                playerParams.videoParams.interactNode = (InteractNode) data.data;
                if (data.data != null) {
                    params.setNodeid(((InteractNode) data.data).getNodeid());
                }
                return true;
            } else {
                BLog.e("PlayerContextResolver", "Resolve ad exception, null media resource.");
                return false;
            }
        } catch (Exception e) {
            BLog.e("PlayerContextResolver", "Resolve Interact exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Decides where playback starts and stores the position in playerContext.avid.
     */
    private void resolveBreakpoint(final Context context) {
        BreakpointProvider breakpointProvider = new BreakpointProvider(context);
        final PlayerParams playerParams = playerContext.params;
        ResolveResourceParams params = playerParams.videoParams.getResolveParams();
        // An explicit start time wins; for example, a value of 15000 is stored as is and no
        // breakpoint is looked up.
        if (params.mStartTimeMS > 0) {
            playerContext.avid = params.mStartTimeMS;
        } else {
            PlayProgress playProgress;
            // Episodes with a season id use the episode breakpoint, and everything else uses the
            // local breakpoint kept per cid.
            if (!TextUtils.isEmpty(params.mSeasonId) && params.mEpisodeId > 0) {
                playProgress = breakpointProvider.getBreakpoint(params.mEpisodeId);
            } else {
                playProgress = breakpointProvider.getLocalBreakpoint(params.mCid);
            }
            playerContext.avid = playProgress.progress;
        }
    }

    @Override
    public void setInterceptor(@Nullable PlayerInterceptor defaultLoader) {
        this.defaultLoader = defaultLoader;
    }

    @Override
    public void setInterceptorFactory(InterceptorFactory loaderFactory) {
        this.loaderFactory = loaderFactory;
    }

    @Override
    public void setResourceResolver(@Nullable ResourceResolver3 paramsLoader) {
        this.paramsLoader = paramsLoader;
    }

    @Override
    public void setMediaResolverFactory(@NonNull MediaResolverFactory2 mediaResourceFactory) {
        this.mediaResourceFactory = mediaResourceFactory;
    }

    @Override
    public void setDanmakuFactory(@Nullable DanmakuFactory remoteDanmakuResolver) {
        this.remoteDanmakuResolver = remoteDanmakuResolver;
    }

    /**
     * Factories are looked up by tag; registering again under the same tag replaces the earlier
     * factory.
     */
    public void putResolver(String name, ResourceParserFactory resolverProvider) {
        resolverProviders.put(name, resolverProvider);
    }

    /**
     * Returns null for an unknown tag, which callers check for.
     */
    public ResourceParserFactory getResolver(String name) {
        return resolverProviders.get(name);
    }

    /**
     * Throws ResolveException rather than a separate cancellation type, so init's single catch
     * covers both cancellation and failure.
     */
    private void throwIfCancelled() throws ResolveException {
        if (cancelled) {
            throw new ResolveException("cancelled");
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Cancels any earlier subtitle load and clears the overlay. It sends 10209 when there are no
     * subtitle params, and otherwise sends 10206 and starts SubtitleTask on the pool.
     */
    private void resolveSubtitle(final Handler handler) {
        if (this.subtitleTask != null && !this.subtitleTask.isCancelled()) {
            subtitleTask.cancel(true);
        }
        final PlayerParams playerParams = playerContext.params;
        if (playerParams != null) {
            playerParams.danmakuParams.setOverlayConfig(null);
            if (playerParams.danmakuParams.getSubtitleParams() == null) {
                sendMessage(handler, 10209);
            } else {
                sendMessage(handler, 10206);
                try {
                    SubtitleTask subtitleTask = new SubtitleTask();
                    this.subtitleTask = new FutureTask<>(subtitleTask);
                    executor.execute(this.subtitleTask);
                } catch (Exception e) {
                    BLog.e("PlayerContextResolver", "resolveDanmakuSubtitle e:" + e.toString());
                }
            }
        }
    }

    /**
     * Waits up to 5000 ms for the subtitle task. It sends 10207 with the store on success and
     * 10208 on timeout, failure or a null result. It does nothing when no task exists or the task
     * was cancelled.
     */
    private void awaitSubtitle(final Handler handler) {
        if (this.subtitleTask != null && !this.subtitleTask.isCancelled()) {
            DanmakuDataStore danmaku = null;
            try {
                danmaku = subtitleTask.get(5000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                ErrorLogger2.report(e);
            }
            final PlayerParams playerParams = playerContext.params;
            if (playerParams != null) {
                if (subtitleTask.isDone() && danmaku != null) {
                    playerParams.danmakuParams.setOverlayConfig(danmaku);
                    sendMessageWithObject(handler, 10207, danmaku);
                } else {
                    sendMessage(handler, 10208);
                }
            }
        }
    }

    /**
     * Runs the subtitle load and its wait back to back, so the caller is blocked for up to 5000
     * ms. The handler given here is used only for this call's messages and is not stored.
     */
    @Override
    public void setHandler(Handler handler) {
        resolveSubtitle(handler);
        awaitSubtitle(handler);
    }

    /**
     * Reloads the page params and waits for them. handlerRef is set only by init, so calling this
     * before a successful init throws NullPointerException.
     */
    @Override
    public void stop() {
        Handler handler = handlerRef.get();
        if (handler != null) {
            startPageParams(handler);
            awaitPageParams(handler);
        }
    }

    /**
     * Cancels the previous page params task and sends 10216 before the new task is queued.
     */
    private void startPageParams(Handler handler) {
        if (this.pageParamsTask != null && !pageParamsTask.isCancelled()) {
            pageParamsTask.cancel(true);
        }
        sendMessage(handler, 10216);
        PageParamsTask pageParamsTask = new PageParamsTask();
        this.pageParamsTask = new FutureTask<>(pageParamsTask);
        executor.execute(this.pageParamsTask);
    }

    /**
     * Waits up to 5000 ms; a timeout, an interruption or a task failure is reported to the error
     * logger and ends in 10218.
     */
    private void awaitPageParams(Handler handler) {
        if (this.pageParamsTask != null && !pageParamsTask.isCancelled()) {
            BaseDanmakuPageParams pageParams = null;
            try {
                pageParams = pageParamsTask.get(5000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                ErrorLogger2.report(e);
            }
            if (pageParamsTask.isDone() && pageParams != null) {
                sendMessageWithObject(handler, 10217, pageParams);
            } else {
                sendMessage(handler, 10218);
            }
        }
    }

    /**
     * Unlike DanmakuTask, it checks no cache and returns null on failure instead of an empty
     * store.
     */
    private class SubtitleTask implements Callable<DanmakuDataStore> {
        @Override
        public DanmakuDataStore call() throws Exception {
            return load();
        }

        public DanmakuDataStore load() {
            Handler handler = handlerRef.get();
            if (handler == null) {
                return null;
            }
            DanmakuDataStore remoteDanmaku = null;
            final PlayerParams playerParams = playerContext.params;
            BLog.i("PlayerContextResolver", "resolve danmaku subtitle begin." + playerParams.getAvid());
            if (fallbackDanmakuResolver != null) {
                BLog.i("PlayerContextResolver", "no cached danmaku, resolving from remote");
                remoteDanmaku = fallbackDanmakuResolver.create(appContext, playerParams, playerContext.autoSelected);
            }
            if (remoteDanmaku == null) {
                BLog.i("PlayerContextResolver", "resolve danmaku subtitle failed.");
            } else {
                BLog.i("PlayerContextResolver", "resolve av :" + playerParams.getAvid() + " danmaku subtitle finished." + remoteDanmaku.openStream());
            }
            return remoteDanmaku;
        }
    }

    /**
     * Tries the local cache first and falls back to the remote resolver. A failed load becomes an
     * EmptyDanmaku, so load returns null only when the handler has been collected.
     */
    private class DanmakuTask implements Callable<DanmakuDataStore> {
        @Override
        public DanmakuDataStore call() throws Exception {
            return load();
        }

        public DanmakuDataStore load() {
            Handler handler = handlerRef.get();
            if (handler == null) {
                return null;
            }
            DanmakuDataStore remoteDanmaku = null;
            final PlayerParams playerParams = playerContext.params;
            BLog.i("PlayerContextResolver", "resolve danmaku begin." + playerParams.getAvid());
            remoteDanmaku = DanmakuCache.load(appContext, playerParams);
            // 弹幕加载上报
            ReportManager.getInstance().start(1);
            // Reporting is stopped here only when the cache hit or when there is no remote
            // resolver.
            if (remoteDanmaku == null && remoteDanmakuResolver != null) {
                BLog.i("PlayerContextResolver", "no cached danmaku, resolving from remote");
                remoteDanmaku = remoteDanmakuResolver.create(appContext, playerParams, playerContext.autoSelected);
            } else {
                // 弹幕加载上报结束
                ReportManager.getInstance().stop();
            }
            if (remoteDanmaku == null) {
                remoteDanmaku = new EmptyDanmaku();
                BLog.i("PlayerContextResolver", "resolve danmaku failed.");
            } else {
                BLog.i("PlayerContextResolver", "resolve av :" + playerParams.getAvid() + " danmaku finished." + remoteDanmaku.openStream());
            }
            return remoteDanmaku;
        }
    }

    /**
     * Fills in the missing resolve params synchronously inside the pool thread and sends 10210
     * when it starts. It returns true only if paramsLoader finished without a ResolveException;
     * any other exception propagates to the waiting caller.
     */
    private class NecessaryParamsTask implements Callable<Boolean> {
        @Override
        public Boolean call() throws Exception {
            return load();
        }

        public Boolean load() throws Exception {
            Handler handler = handlerRef.get();
            boolean finish = false;
            if (handler == null || paramsLoader == null)
                return false;
            sendMessage(handler, 10210);
            try {
                paramsLoader.resolve(appContext, playerContext.params.videoParams);
                BLog.i("PlayerContextResolver", "resolve necessary params finished.");
                finish = true;
            } catch (ResolveException e) {
                BLog.e("PlayerContextResolver", "resolve necessary params failed." + e);
            }
            return finish;
        }
    }

    /**
     * Loads the page params by the avid and cid of the current params, and does not check whether
     * the handler is still alive.
     */
    private class PageParamsTask implements Callable<BaseDanmakuPageParams> {
        @Override
        public BaseDanmakuPageParams call() throws Exception {
            return load();
        }

        public BaseDanmakuPageParams load() throws Exception {
            final PlayerParams playerParams = playerContext.params;
            return PageParamsLoader.loadParams(appContext, playerParams.getAvid(), playerParams.getCid());
        }
    }

    // an increasing timestamp keeps the messages in the order they were sent
    private void sendMessage(Handler handler, int what) {
        if (cancelled) return;
        Message msg = Message.obtain();
        msg.what = what;
        // Since the timestamps start at 0, far below the current uptime, these messages are due at
        // once and are queued ahead of messages posted the usual way.
        handler.sendMessageAtTime(msg, messageTime++);
    }

    /**
     * Same cancellation check and timestamp ordering as sendMessage, with a payload attached as
     * obj.
     */
    private void sendMessageWithObject(Handler handler, int what, Object obj) {
        if (cancelled) return;
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessageAtTime(msg, messageTime++);
    }
}
