package master.flame.danmaku.danmaku.model.android;

import android.view.View;

/**
 * Stand-in for the danmaku engine's view-drawn danmaku (master.flame.danmaku): a danmaku that a
 * view draws, such as an ad's card, is held by {@link a_2}.
 */
public class k {

    /** The holder of the view that draws a danmaku. */
    public abstract static class a_2 {
        public final View itemView;

        public a_2(View itemView) {
            this.itemView = itemView;
        }
    }
}
