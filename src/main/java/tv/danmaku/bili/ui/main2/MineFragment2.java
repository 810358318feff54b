package tv.danmaku.bili.ui.main2;

import android.content.Intent;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/** The mine page's routes. */
public final class MineFragment2 {

    private MineFragment2() {
    }

    /** action://main/playset/watch-later/: the intent of the watch-later list screen. */
    public static class WatchLaterPlaysetAction implements Action<Intent> {
        @Override
        public Intent act(RouteRequest2 request) {
            return new Intent(request.context, WatchLaterActivity.class);
        }
    }
}
