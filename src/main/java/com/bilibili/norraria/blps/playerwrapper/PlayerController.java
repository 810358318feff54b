package com.bilibili.norraria.blps.playerwrapper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.player.ComponentFactory;
import app.player.MediaResolverFactory;
import app.player.PlayerContext;
import app.player.PlayerEngine;
import app.player.PlayerEngineFactory;
import app.player.PlayerExtensionFactory;
import app.player.PluginFactory;
import app.player.SegmentResolverProviderFactory;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.norraria.blps.playerwrapper.context.CodecConfigResolver;
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.norraria.playercore.videoview.IVideoView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The list player's wrapper around one page of player params: it resolves the media of the page
 * through the engine that the host's factories build (off the main thread, progress as message
 * codes to the handler that the adapters give it) and hands the adapters' listeners to the player
 * core. Live streams are resolved whole, so the segment resolver factory is not asked.
 */
public class PlayerController {

    public interface ResolveResourceListener {
        void onResolveResources(ResolveResourceParams param, ResolveResourceParams result);
    }

    /** Asked whether the segment at a buffer position may be played. */
    public interface SegmentFilter {
        boolean allowCurrentSegment(PlayIndex index, int bufferPosition);
    }

    /** Asked for another URL when a segment fails (onResolve) or its URL is unusable (onFallback). */
    /** A player worker's own handling of a failed segment (a backup URL) or an empty URL. */
    public interface ResolveInterceptor {
        boolean handleSegment(int info, int what, Bundle extra, MediaResource ticket);

        boolean handleUrl(int what, Bundle extra, String url);
    }

    public interface ResolveListener {
        boolean onResolve(int type, int state, Bundle extra, MediaResource resource);

        boolean onFallback(int type, Bundle fallbackOut, String originalUrl);
    }

    private static final ExecutorService RESOLVER = Executors.newSingleThreadExecutor();

    private final Context context;
    private final PageSelector pageSelector;
    private final PlayerEngineFactory engineFactory;
    private final ComponentFactory componentFactory;
    private final PluginFactory pluginFactory;
    private final MediaResolverFactory resolverFactory;
    private final PlayerExtensionFactory extensionFactory;
    private PlayerContext playerCore;
    private CodecConfigResolver codecResolver;
    private Handler handler;
    private PlayerEngine engine;
    private ResolveResourceListener resolveResourceListener;
    private SegmentFilter segmentFilter;
    private ResolveListener resolveListener;

    public PlayerController(Context context, PageSelector pageSelector, PlayerEngineFactory engineFactory,
                            ComponentFactory componentFactory, PluginFactory pluginFactory,
                            SegmentResolverProviderFactory segmentResolverFactory,
                            MediaResolverFactory resolverFactory, PlayerExtensionFactory extensionFactory) {
        this.context = context;
        this.pageSelector = pageSelector;
        this.engineFactory = engineFactory;
        this.componentFactory = componentFactory;
        this.pluginFactory = pluginFactory;
        this.resolverFactory = resolverFactory;
        this.extensionFactory = extensionFactory;
    }

    public PageSelector getPlayerContext() {
        return pageSelector;
    }

    public void setPlayerCore(PlayerContext core) {
        this.playerCore = core;
    }

    public void setCodecConfigResolver(CodecConfigResolver resolver) {
        this.codecResolver = resolver;
    }

    public CodecConfigResolver getCodecResolver() {
        return codecResolver;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setResolveResourceListener(ResolveResourceListener listener) {
        this.resolveResourceListener = listener;
    }

    public void setSegmentFilter(SegmentFilter filter) {
        this.segmentFilter = filter;
    }

    public void setResolveListener(ResolveListener listener) {
        this.resolveListener = listener;
    }

    /** The core's player and view events go to the adapters' listeners. */
    public void setMediaPlayerListeners(IMediaPlayer.OnPreparedListener prepared,
                                        IMediaPlayer.OnCompletionListener completion,
                                        IMediaPlayer.OnErrorListener error, IMediaPlayer.OnInfoListener info,
                                        IMediaPlayer.OnSeekCompleteListener seekComplete,
                                        IVideoView.EventListener events) {
        if (playerCore != null) {
            playerCore.setOnPreparedListener(prepared);
            playerCore.setOnCompletionListener(completion);
            playerCore.setOnErrorListener(error);
            playerCore.setOnInfoListener(info);
            playerCore.setOnSeekCompleteListener(seekComplete);
            playerCore.setViewListener(events);
        }
    }

    /** Resolves the page's media; the engine sends its progress codes to the handler. */
    public Future<?> resolve() {
        return resolveWithCallback(null);
    }

    /** As resolve, then runs the callback on the resolving thread. */
    public Future<?> resolveWithCallback(final Runnable callback) {
        final PlayerEngine current = createEngine();
        final Handler target = handler;
        return RESOLVER.submit(new Runnable() {
            @Override
            public void run() {
                current.init(context, target, pageSelector);
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    private PlayerEngine createEngine() {
        if (engine != null) {
            engine.release();
        }
        PlayerParams params = pageSelector.mParams;
        engine = engineFactory.createEngine(context, pageSelector);
        engine.setResolverFactory(resolverFactory);
        engine.setComponentFactory(componentFactory);
        engine.setPlugin(pluginFactory == null ? null : pluginFactory.createPlugin(context, params.videoParams));
        engine.setExtension(extensionFactory == null ? null : extensionFactory.createExtension(context, params.videoParams));
        engine.start();
        return engine;
    }

    /** Resolves the media of params again, on the calling thread. */
    public MediaResource getMediaResource(PlayerParams params) throws ResolveException {
        return resolverFactory.createResolver(context, params.videoParams).resolve2(context, params, 3);
    }

    /** Stops a running resolve. */
    public void release() {
        if (engine != null) {
            engine.release();
            engine = null;
        }
    }
}
