package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * Returns a new DanmakuResolver on every createFactory call, ignoring the context and config.
 */
public class ClipPlayerAdapterFactory implements DanmakuFactoryProvider {

    @Nullable
    @Override
    public DanmakuFactory createFactory(Context context, DanmakuConfig2 config) {
        return new DanmakuResolver();
    }
}
