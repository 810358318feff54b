/*
 * Provides the danmaku factory by returning a new DanmakuResolver on each call, ignoring the
 * context and config.
 */
package app.player;

import android.content.Context;

public class DanmakuResolverFactory implements DanmakuFactoryProvider {

    @Override
    public DanmakuFactory createFactory(Context context, DanmakuConfig2 danmakuConfig) {
        return new DanmakuResolver();
    }
}
