/*
 * Contract for a playback engine, exposing init with a context, handler and page selector, setters
 * for a resolver factory, component, extension, plugin and component factory, and start and
 * release.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;

public interface PlayerEngine {

    /**
     * 初始化
     */
    void init(Context context, Handler resolvedHandler, PageSelector segmentResolverProvider);

    /**
     * The resolver factory must not be null, while the component, extension and plugin setters
     * accept null.
     */
    void setResolverFactory(@NonNull MediaResolverFactory factory);

    /**
     * 设置component
     */
    void setComponent(@Nullable PlayerComponent component);

    /**
     * 设置拓展
     */
    void setExtension(@Nullable PlayerExtension extension);

    /**
     * 设置插件
     */
    void setPlugin(@Nullable PlayerPlugin plugin);

    /**
     * 设置component工厂
     */
    void setComponentFactory(ComponentFactory componentFactory);

    /**
     * 开始
     */
    void start();

    /**
     * 释放
     */
    void release();
}
