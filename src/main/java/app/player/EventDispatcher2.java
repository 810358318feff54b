/*
 * Drives the player's sleep-mode timer through router actions on the sleep-mode route. The
 * constructor resolves the route and a callback. The start and background methods send a Bundle
 * carrying a "param_action" value. The time getters send "action_get_state" and read the Bundle
 * the callback stored in the state field. The local enabled flag, together with a total time of
 * zero, marks the sleep as finished. getSleepModeOption maps the current total time to a title id
 * for the options panel.
 */
package app.player;

import android.os.Bundle;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.ActionRequest;
import com.bilibili.lib.router.Route;
import com.bilibili.lib.router.Router;

import tv.danmaku.biliplayer.features.options.PlayerOptionsPanelHolder;

public class EventDispatcher2 {
    private boolean enabled = false;

    public EventDispatcher2() {
        initRouter();
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Always false while disabled. It is also true when no state Bundle is available, because
     * getTotalTime then returns 0.
     */
    public boolean isSleepFinished() {
        return enabled && getTotalTime() == 0;
    }

    /**
     * Each call can send up to two state queries, one through isSleepFinished and one for the
     * total time below.
     */
    public int getSleepModeOption() {
        if (isSleepFinished()) {
            return R.id.sleep_mode_pause;
        }
        if (sleepModeValues == null) {
            // Loaded once and cached in the field for later calls.
            sleepModeValues = BiliContext.getApplication().getResources().getStringArray(R.array.SleepModeValues);
        }
        String totalTime = String.valueOf(getTotalTime());
        int index = 0;
        // Linear search for the total time as a decimal string. With values {"0","15","30"}, a
        // total of 30 gives index 2, while 45 runs to 3 and is clamped to 2 below. The index is
        // then used directly on sleepModeTitleIds, so that array must line up with SleepModeValues
        // entry for entry.
        while (index < sleepModeValues.length && !sleepModeValues[index].equals(totalTime)) {
            index++;
        }
        index = Math.min(index, sleepModeValues.length - 1); // fall back to the last option when no value matches
        return PlayerOptionsPanelHolder.sleepModeTitleIds[index];
    }

    public void startSleepMode(long time) {
        Bundle extras = new Bundle();
        extras.putString("param_action", "action_start");
        extras.putLong("param_start", time);
        router.setExtras(extras).execute();
    }

    public long getLeftTime() {
        Bundle state = queryState();
        if (state != null) {
            // -2147483648 (Integer.MIN_VALUE as a long) is the sentinel when there is no state or
            // no left-time key.
            return state.getLong("result_key_left_time", -2147483648L);
        }
        return -2147483648L;
    }

    public long getTotalTime() {
        Bundle state = queryState();
        if (state != null) {
            return state.getLong("result_key_total_time", 0L);
        }
        return 0L;
    }

    public void setContinueInBackground(boolean enabled) {
        Bundle extras = new Bundle();
        extras.putString("param_action", "action_background");
        extras.putBoolean("param_continue_in_background", enabled);
        router.setExtras(extras).execute();
    }

    private ActionRequest<Bundle> router;
    private String[] sleepModeValues;
    /**
     * Holds the last Bundle delivered to routerCallback; it stays null until the first result.
     */
    private Bundle state;
    private Action.ActionCallback<Bundle> routerCallback;

    /**
     * Reattaches the callback on every query, then returns whatever the state field holds once
     * execute returns.
     */
    private Bundle queryState() {
        Bundle extras = new Bundle();
        extras.putString("param_action", "action_get_state");
        router.setCallback(routerCallback).setExtras(extras).execute();
        return state;
    }

    private void initRouter() {
        if (router == null) {
            Route route = Router.getGlobal().createRoute("action://main/player/sleep-mode/");
            // router is assigned only when the created route is an ActionRequest; otherwise it
            // stays null.
            if (route instanceof ActionRequest) {
                router = (ActionRequest<Bundle>) route;
            }
        }
        if (routerCallback == null) {
            routerCallback = new Action.ActionCallback<Bundle>() {
                @Override
                public void onResult(Bundle data) {
                    // Overwrites the shared state field with each result, which queryState then
                    // reads.
                    EventDispatcher2.this.state = data;
                }
            };
        }
    }
}
