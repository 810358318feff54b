/*
 * Drives a sleep-mode service through an action request obtained from the global Router. Each call
 * builds a Bundle whose param_action picks start, background or state query, then executes the
 * shared request. A query sets a callback that stores the returned Bundle in resultBundle, and the
 * getters read that field right after execute. A total time of 0 with the timer enabled is read as
 * pause at video end.
 */
package tv.danmaku.biliplayer.features.sleepmode;

import android.os.Bundle;

import app.AppResources;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.ActionRequest;
import com.bilibili.lib.router.Route;
import com.bilibili.lib.router.Router;

import tv.danmaku.biliplayer.features.options.PlayerOptionsPanelHolder;

public class SleepModeController {
    /**
     * Stays null if the router returns something other than an ActionRequest.
     */
    private ActionRequest<Bundle> sleepModeRoute;
    private Action.ActionCallback<Bundle> resultCallback;
    /**
     * Holds the most recent state delivered to the callback; a query whose callback has not run
     * returns the previous value.
     */
    private Bundle resultBundle;

    private boolean timerEnabled = false;
    private String[] sleepModeValues;

    public SleepModeController() {
        initRouter();
    }

    public void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }

    public boolean isPauseAtVideoEnd() {
        return timerEnabled && getTotalTime() == 0;
    }

    /**
     * Maps the current total time to an options-panel title by finding its string in the
     * SleepModeValues array. A value not found leaves pos equal to the array length, which the
     * clamp turns into the last index.
     */
    public int getSleepModeOptionRes() {
        if (isPauseAtVideoEnd()) {
            return AppResources.Ids.sleep_mode_pause;
        } else {
            int pos = 0;
            if (sleepModeValues == null) {
                // Loaded once and cached for later calls.
                sleepModeValues = BiliContext.getApplication().getResources().getStringArray(AppResources.Arrays.SleepModeValues);
            }
            String timeValue = String.valueOf(getTotalTime());
            for (; pos < sleepModeValues.length; pos++) {
                if (sleepModeValues[pos].equals(timeValue)) {
                    break;
                }
            }
            pos = Math.min(pos, sleepModeValues.length - 1);
            return PlayerOptionsPanelHolder.sleepModeTitleIds[pos];
        }
    }

    public void startTimer(long millis) {
        Bundle arg = new Bundle();
        arg.putString("param_action", "action_start");
        arg.putLong("param_start", millis);
        sleepModeRoute
                .setExtras(arg)
                .execute();
    }

    public long getLeftTime() {
        Bundle bundle = queryState();
        // Integer.MIN_VALUE is the fallback when no state or key exists.
        return bundle != null ? bundle.getLong("result_key_left_time", Integer.MIN_VALUE) : Integer.MIN_VALUE;
    }

    public long getTotalTime() {
        Bundle bundle = queryState();
        // A missing state yields 0, which with the timer enabled also reads as pause at video end.
        return bundle != null ? bundle.getLong("result_key_total_time", 0) : 0;
    }

    public void setContinueInBackground(boolean continueInBackground) {
        Bundle arg = new Bundle();
        arg.putString("param_action", "action_background");
        arg.putBoolean("param_continue_in_background", continueInBackground);
        sleepModeRoute
                .setExtras(arg)
                .execute();
    }

    private Bundle queryState() {
        Bundle arg = new Bundle();
        arg.putString("param_action", "action_get_state");
        sleepModeRoute
                .setCallback(resultCallback)
                .setExtras(arg)
                .execute();
        return resultBundle;
    }

    /**
     * Guarded by null checks, so repeated calls keep the existing request and callback.
     */
    private void initRouter() {
        if (sleepModeRoute == null) {
            Route route = Router.getGlobal().createRoute("action://main/player/sleep-mode/");
            if (route instanceof ActionRequest) {
                sleepModeRoute = (ActionRequest<Bundle>) route;
            }
        }
        if (resultCallback == null) {
            resultCallback = new Action.ActionCallback<Bundle>() {
                @Override
                public void onResult(Bundle state) {
                    resultBundle = state;
                }
            };
        }
    }
}
