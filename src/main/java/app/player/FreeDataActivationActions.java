/*
 * Groups three router actions. Each starts a free-data activation screen for a result, using its
 * own request code: Unicom activate passes 51 to newIntent and uses code 1001, Unicom order passes
 * 52 and uses code 1002, and Telecom uses code 1003. Each one acts only when the request context
 * is an Activity, and each always returns null.
 */
package app.player;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.ui.freedata.telecom.TelecomActivateFragment;
import tv.danmaku.bili.ui.freedata.unicom.UnicomActivateFragment;

public class FreeDataActivationActions {

    /**
     * The result is delivered to the calling activity's onActivityResult with request code 1001,
     * which tells it apart from the other two actions.
     */
    public static class UnicomActivateAction implements Action<Void> {
        @Nullable
        @Override
        public Void act(RouteRequest2 request) {
            return launchActivity(request);
        }

        @Nullable
        public Void launchActivity(RouteRequest2 request) {
            // startActivityForResult needs an Activity, so with an application or service context
            // nothing is started and no error is reported.
            if (request.context instanceof Activity) {
                Activity context = (Activity) request.context;
                context.startActivityForResult(UnicomActivateFragment.newIntent(context, 51), 1001);
            }
            return null;
        }
    }

    /**
     * Same screen as UnicomActivateAction, but it passes 52 instead of 51 and expects its result
     * under 1002.
     */
    public static class UnicomOrderAction implements Action<Void> {
        @Nullable
        @Override
        public Void act(RouteRequest2 request) {
            return launchActivity(request);
        }

        @Nullable
        public Void launchActivity(RouteRequest2 request) {
            if (request.context instanceof Activity) {
                Activity context = (Activity) request.context;
                context.startActivityForResult(UnicomActivateFragment.newIntent(context, 52), 1002);
            }
            return null;
        }
    }

    /**
     * Uses the Telecom screen, which takes no extra argument, and expects its result under 1003.
     */
    public static class TelecomActivateAction implements Action<Void> {
        @Nullable
        @Override
        public Void act(RouteRequest2 request) {
            return launchActivity(request);
        }

        @Nullable
        public Void launchActivity(RouteRequest2 request) {
            if (request.context instanceof Activity) {
                Activity context = (Activity) request.context;
                context.startActivityForResult(TelecomActivateFragment.newIntent(context), 1003);
            }
            return null;
        }
    }
}
