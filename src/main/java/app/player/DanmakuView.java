/*
 * Stand-in for the danmaku engine's view (the engine, master.flame.danmaku, is not rebuilt here:
 * see stubs/danmaku): the view that the player's danmaku layer holds. It draws nothing.
 */
package app.player;

import android.content.Context;
import android.view.View;

public class DanmakuView extends View {
    public DanmakuView(Context context) {
        super(context);
    }
}
