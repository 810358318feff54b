package master.flame.danmaku.danmaku.model.android;

import android.view.View;

/**
 * Stand-in for the danmaku engine's view-drawn danmaku (master.flame.danmaku): a danmaku that a
 * view draws, such as an ad's card, is held by {@link ViewHolder}.
 */
public class ViewDanmaku {

    /** The holder of the view that draws a danmaku. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
