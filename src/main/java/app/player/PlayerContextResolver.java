/*
 * Runs the preparation sequence for one player session on the thread that calls init, reporting
 * each stage by posting numbered messages to the given Handler. init optionally runs a
 * PlayerComponent and sets an empty danmaku config. It then resolves the media resource with a
 * resolver from the MediaResolverFactory, making up to three attempts, and stores the result in
 * the player params. release can run on another thread: it sets the cancelled flag and wakes the
 * retry wait so resolving stops early. The setters take effect only if called before init, which
 * reads what they stored.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import tv.danmaku.android.log.BLog;

final class PlayerContextResolver implements PlayerEngine {

    /**
     * Monitor that the retry loop waits on between attempts; release notifies it to end the wait
     * early.
     */
    private final Object lock = new Object();
    private ConcurrentHashMap<String, Object> extras;
    @Nullable
    private Context context;
    @Nullable
    private WeakReference<Handler> handlerRef;
    @Nullable
    private PlayerComponent preparer;
    @Nullable
    private ComponentFactory preparerFactory;
    @Nullable
    private PlayerPlugin statusListener;
    @Nullable
    private MediaResolverFactory resolverFactory;
    @Nullable
    private PlayerExtension eventListener;
    @Nullable
    private PageSelector playerContext;
    @Nullable
    private FutureTask<Boolean> resolveTask;
    /**
     * Written by release and read by the resolving thread; volatile makes the write visible across
     * threads.
     */
    private volatile boolean cancelled;

    PlayerContextResolver() {
        extras = new ConcurrentHashMap<>(8);
        cancelled = false;
    }

    @Override
    public void setComponent(@Nullable PlayerComponent preparer) {
        this.preparer = preparer;
    }

    @Override
    public void setComponentFactory(ComponentFactory preparerFactory) {
        this.preparerFactory = preparerFactory;
    }

    @Override
    public void setPlugin(@Nullable PlayerPlugin statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void setResolverFactory(@NonNull MediaResolverFactory resolverFactory) {
        this.resolverFactory = resolverFactory;
    }

    @Override
    public void setExtension(@Nullable PlayerExtension eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void init(Context context, final Handler handler, PageSelector playerContext) {
        // Without a handler nothing runs and no message is sent.
        if (null == handler) return;
        BLog.i("PlayerContextResolver", "resolve start.@time" + System.currentTimeMillis());
        // The application context is kept rather than the caller's, so a short-lived context
        // passed in is not retained; the handler is held only weakly.
        this.context = context.getApplicationContext();
        this.handlerRef = new WeakReference<>(handler);
        this.playerContext = playerContext;

        handler.sendEmptyMessage(10001);
        PlayerParams pp = playerContext.mParams;
        handler.sendEmptyMessage(10011);
        boolean success = true;
        PlayerComponent playerComponent = preparer;
        // A component from the factory takes precedence over one set with setComponent.
        if (preparerFactory != null) {
            playerComponent = preparerFactory.createComponent(context, pp.videoParams);
        }

        // With no component at all, preparation counts as successful.
        if (playerComponent != null) {
            final String key = ParamsAccessor.create(pp).getParam("bundle_key_player_params_live_up_session_tracker_key", "");
            // Each progress value is posted as a message with the float boxed in obj.
            success = playerComponent.prepare(getContext(), playerContext.mParams, new PlayerComponent.ProgressListener() {
                @Override
                public void onProgress(float l) {
                    Message message = Message.obtain();
                    message.what = 10012;
                    message.obj = l;
                    handler.sendMessage(message);
                }
            });
        }
        if (success) {
            handler.sendEmptyMessage(10013);
            try {
                handler.sendEmptyMessage(10211);
                handler.sendEmptyMessage(10300);

                BLog.i("PlayerContextResolver", "resolve danmaku begin.");
                handler.sendEmptyMessage(10203);
                pp.danmakuParams.setConfig(new EmptyDanmaku());
                handler.sendEmptyMessage(10204);
                BLog.i("PlayerContextResolver", "resolve danmaku end.");

                // Throws ResolveException when resolving fails or the attempts end without a
                // resource; the catch below then takes the failure path.
                resolveMediaResource(this.context, handler);
                // A release during resolving turns a late success into the failure path, so the
                // finish messages are not sent.
                throwIfCancelled();

                resetPlayerTime(this.context);
                BLog.i("PlayerContextResolver", "resolve finished. @time" + System.currentTimeMillis());
                handler.sendEmptyMessage(10204);
                handler.sendEmptyMessage(10201);
                handler.sendEmptyMessage(10301);
            } catch (Exception e) {
                BLog.e("PlayerContextResolver some exception happened", e);
                // After release, 10202 is not sent but 10302 still is, so listeners still get a
                // closing message.
                if (!cancelled) {
                    handler.sendEmptyMessage(10202);
                }
                handler.sendEmptyMessage(10302);
            }
            BLog.i("PlayerContextResolver", "resolve end.@time" + System.currentTimeMillis());
        } else {
            // When preparation fails, resolving is skipped entirely and only these two messages
            // are sent.
            handler.sendEmptyMessage(10014);
            handler.sendEmptyMessage(10015);
        }
    }

    @Override
    public void release() {
        // The flag is set before notifyAll, so the woken retry loop sees it and breaks out.
        cancelled = true;
        if (resolveTask != null && !resolveTask.isCancelled()) {
            resolveTask.cancel(true);
            resolveTask = null;
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private void throwIfCancelled() throws ResolveException {
        if (cancelled) {
            throw new ResolveException("cancelled");
        }
    }

    private void resolveMediaResource(Context context, Handler handler) throws ResolveException {
        // Without a player context this returns quietly. Without a resolver factory it throws
        // before any attempt, which init treats as a failure.
        if (null == playerContext) {
            return;
        }
        handler.sendEmptyMessage(10100);
        BLog.i("PlayerContextResolver", "resolve media resource begin.@time" + System.currentTimeMillis());

        final PlayerParams pp = playerContext.mParams;
        if (resolverFactory == null) {
            throw new ResolveException("MediaResource resoler is null");
        }
        try {
            MediaResource ijkResource = null;
            MediaResolver resolver = resolverFactory.createResolver(context, pp.videoParams);
            // After each null result the loop waits up to 1 s on lock, including after the third
            // attempt, so three failures add about 3 s on top of the requests. A release ends both
            // the wait and the loop.
            for (int i = 0; i < 3; i++) { // Retry three times
                ijkResource = resolver.resolve2(context, pp, 3);
                if (null == ijkResource) {
                    try {
                        synchronized (lock) {
                            lock.wait(1000L);
                        }
                    } catch (InterruptedException e) {
                        BLog.e("PlayerContextResolver", e);
                    }
                }
                if (cancelled || null != ijkResource) {
                    break;
                }
            }
            // Being cancelled before any result also lands here, as an empty MediaResource.
            if (ijkResource == null || !ijkResource.isValid()) {
                throw new ResolveException("empty MediaResource");
            }
            // Auto-select is turned on only when the resource has a play index marked as
            // downloaded.
            playerContext.mAutoSelect = ijkResource.getPlayIndex() != null && ijkResource.getPlayIndex().isDownloaded;
            // Storing the resource here also makes LiveMediaResourceResolver skip the passed-in
            // play URL on later resolves.
            pp.videoParams.mMediaResource = ijkResource;
            handler.sendEmptyMessage(10101);
            BLog.i("PlayerContextResolver", "resolve media resource success.");
        } catch (ResolveException e) {
            BLog.e("PlayerContextResolver resolve media resource failed.", e);
            // The exception is posted as obj and then rethrown, so init also takes its failure
            // path.
            Message message = Message.obtain();
            message.what = 10102;
            message.obj = e;
            handler.sendMessage(message);
            throw e;
        }
    }

    @Nullable
    public Context getContext() {
        return context;
    }

    /**
     * Resets the player context's last change time to 0; does nothing without a player context.
     */
    private void resetPlayerTime(Context context) {
        if (playerContext != null) {
            playerContext.mLastChangeTime = 0;
        }
    }

    @Override
    public void start() {
        PlayerEngineUtils.registerEngine(this);
    }
}
