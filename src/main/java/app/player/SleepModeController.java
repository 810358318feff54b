/*
 * Drives the sleep-mode timer through the global router's action route: commands go out as bundles
 * keyed by param_action, and state queries come back through a callback that stores the latest
 * bundle in a field the getters read.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.ActionRequest;
import com.bilibili.lib.router.Route;
import com.bilibili.lib.router.Router;

public class SleepModeController {

    private ActionRequest<Bundle> sleepRouter;
    private Action.ActionCallback<Bundle> stateListener;
    @Nullable
    private Bundle state;

    private boolean initialized = false;

    public SleepModeController() {
        initRouter();
    }

    public void startSleepMode(long time) {
        final Bundle bundle = new Bundle();
        bundle.putString("param_action", "action_start");
        bundle.putLong("param_start", time);
        sleepRouter.setExtras(bundle).run();
    }

    public long getLeftTime() {
        Bundle state = queryState();
        // With no state the fallback is -2147483648, the same value as when the key is missing.
        return state != null ? state.getLong("result_key_left_time", -2147483648L) : -2147483648L;
    }

    public long getTotalTime() {
        Bundle state = queryState();
        // Missing state or key gives 0.
        return state != null ? state.getLong("result_key_total_time", 0L) : 0L;
    }

    @Nullable
    private Bundle queryState() {
        final Bundle bundle = new Bundle();
        bundle.putString("param_action", "action_get_state");

        // Returns whatever the callback last stored; if run delivers its result later, this is the
        // previous query's state or null.
        sleepRouter.setCallback(stateListener).setExtras(bundle).run();
        return state;
    }

    private void initRouter() {
        if (sleepRouter == null) {
            final Router router = Router.getGlobal();
            Route route = router.createRoute("action://main/player/sleep-mode/");
            // Only an ActionRequest route is kept; otherwise sleepRouter stays null.
            if (route instanceof ActionRequest) {
                sleepRouter = (ActionRequest<Bundle>) route;
            }
        }

        if (stateListener == null) {
            stateListener = new Action.ActionCallback<Bundle>() {
                @Override
                public void onResult(@Nullable Bundle result) {
                    state = result;
                }
            };
        }
    }
}
