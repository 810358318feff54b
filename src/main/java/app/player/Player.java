/*
 * Contract for a player. It is set up with a context, a Handler and a PageSelector, takes
 * pluggable danmaku, media resolver, interceptor and resource resolver parts, and offers start,
 * stop, reset and seek. The media resolver factory is @NonNull, while the other plug-ins marked
 * @Nullable may be null.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.danmaku.biliplayer.basic.context.PageSelector;

public interface Player {

    void init(Context context, Handler mainHandler, PageSelector pageSelector);

    void setHandler(Handler handler);

    void setDanmakuFactory(@Nullable DanmakuFactory danmakuFactory);

    void setMediaResolverFactory(@NonNull MediaResolverFactory2 mediaResolverFactory);

    void setInterceptor(@Nullable PlayerInterceptor pipeline);

    void setInterceptorFactory(InterceptorFactory factory);

    void setResourceResolver(@Nullable ResourceResolver3 resourceResolver);

    /**
     * 判断播放器可用性
     */
    boolean isAvailable(Context context);

    void start();

    void stop();

    void reset();

    void seekTo(int position);
}
