/*
 * Extends IDanmakuPlayer with a display view, a weakly held transformer and a DanmakuViewBase
 * config getter.
 */
package tv.danmaku.videoplayer.core.danmaku;

import android.view.View;

import app.player.DanmakuViewBase;

import java.lang.ref.WeakReference;

public interface DanmakuViewPlayer extends IDanmakuPlayer {

    void setDisplayView(View view);

    void setTransformer(WeakReference<DanmakuTransformer> transformer);

    DanmakuViewBase getConfig();
}
