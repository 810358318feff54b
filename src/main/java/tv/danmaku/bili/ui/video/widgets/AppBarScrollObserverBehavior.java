package tv.danmaku.bili.ui.video.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.bangumi.ui.page.detail.BangumiAppBarScrollObserverBehavior;

/**
 * The video page's app bar behaviour: tells a listener when a scroll of the page starts to resize
 * the bar (the player's canvas starts varying) and when it stops, as the season page's does.
 */
public class AppBarScrollObserverBehavior extends BangumiAppBarScrollObserverBehavior {

    public interface ScrollObserverListener {
        void onCanvasVaryingOpen();

        void onCanvasVaryingClose();
    }

    public AppBarScrollObserverBehavior() {
    }

    public AppBarScrollObserverBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(final ScrollObserverListener listener) {
        setScrollListener(listener == null ? null : new ScrollListener() {
            @Override
            public void onOpenCanvas() {
                listener.onCanvasVaryingOpen();
            }

            @Override
            public void onCloseCanvas() {
                listener.onCanvasVaryingClose();
            }
        });
    }
}
