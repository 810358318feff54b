/*
 * Creates a DanmakuFactory from a context and a DanmakuConfig2.
 */
package app.player;

import android.content.Context;

public interface DanmakuFactoryProvider {

    DanmakuFactory createFactory(Context context, DanmakuConfig2 config);
}
