package tv.danmaku.bili.router.actions;

import android.content.Context;
import android.content.Intent;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.MainActivityV2;

/** Teenagers mode's routes that the main module answers. */
public final class TeenagersModeActions {

    private TeenagersModeActions() {
    }

    /**
     * action://main/teenagersmode/state_change: the mode was turned on or off; the main screen
     * opens afresh, so its tabs show what the mode now allows.
     */
    public static class TeenagersModeStateChangeAction implements Action<Void> {
        @Override
        public Void act(RouteRequest2 request) {
            Context context = request.context != null ? request.context : BiliContext.getApplication();
            context.startActivity(new Intent(context, MainActivityV2.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return null;
        }
    }
}
