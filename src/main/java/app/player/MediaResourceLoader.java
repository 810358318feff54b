/*
 * A player that only resolves media. init gets a resolver from the factory set by
 * setMediaResolverFactory, stores the result on the params and reports each stage to the handler
 * as message codes. Most other calls do nothing or hand off to PlayerCallbacks.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;

import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class MediaResourceLoader implements Player {
    /**
     * Must be set before init; while it is null, init reports code 10202 and resolves nothing.
     */
    private MediaResolverFactory2 resolverFactory;

    @Override
    public void init(Context context, Handler handler, PageSelector selector) {
        // progress of the resolve is reported to the handler as message codes
        handler.sendEmptyMessage(10100);
        handler.sendEmptyMessage(10001);
        if (resolverFactory == null) {
            handler.sendEmptyMessage(10202);
        } else {
            try {
                handler.sendEmptyMessage(10210);
                PlayerParams params = selector.params;
                MediaResolver4 resolver = resolverFactory.createResolver(context,
                        params.videoParams);
                // Runs on the calling thread and passes flags 3 through unchanged. Only
                // ResolveException is caught, so any other exception ends init after 10210 with no
                // closing code.
                MediaResource resource = resolver.resolve(context, params, 3);
                if (resource == null) {
                    // A null resource becomes a ResolveException, so it ends with the same 10202
                    // code as a resolver failure.
                    throw new ResolveException("empty resource!");
                }
                // The resource is stored before the success codes are sent, so a handler reacting
                // to them can read it from the params.
                params.videoParams.mediaResource = resource;
                handler.sendEmptyMessage(10211);
                handler.sendEmptyMessage(10101);
                handler.sendEmptyMessage(10201);
            } catch (ResolveException e) {
                handler.sendEmptyMessage(10202);
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void setInterceptor(@Nullable PlayerInterceptor interceptor) {

    }

    @Override
    public void setResourceResolver(@Nullable ResourceResolver3 resolver) {
    }

    @Override
    public void setMediaResolverFactory(@NonNull MediaResolverFactory2 factory) {
        resolverFactory = factory;
    }

    @Override
    public void setDanmakuFactory(@Nullable DanmakuFactory factory) {

    }

    @Override
    public void seekTo(int position) {
        PlayerCallbacks.onSeek(this, position);
    }

    @Override
    public void setHandler(Handler handler) {
        PlayerCallbacks.onHandlerChanged(this, handler);
    }

    @Override
    public void setInterceptorFactory(InterceptorFactory factory) {
        PlayerCallbacks.onInterceptorFactoryChanged(this, factory);
    }

    @Override
    public boolean isAvailable(Context context) {
        return PlayerCallbacks.onSupportCheck(this, context);
    }

    @Override
    public void start() {
        PlayerCallbacks.onReset(this);
    }

    @Override
    public void stop() {
        PlayerCallbacks.onStart(this);
    }
}
