/*
 * Router action that reports the sleep timer's state in a Bundle and may also change it. Total
 * minutes, remaining milliseconds and the running flag are read first. Then the "param_action"
 * extra selects whether to set background continuation, start the timer, or do nothing. The
 * returned values therefore describe the timer as it was before that change.
 */
package app.player;

import android.os.Bundle;

import com.bilibili.lib.router.Action;

public class TimerStateRouteHandler implements Action {
  @Override
  public Object act(com.bilibili.lib.router.RouteRequest2 routeRequest) {
    return this.getTimerState(routeRequest);
  }

  public android.os.Bundle getTimerState(com.bilibili.lib.router.RouteRequest2 routeRequest) {
    android.os.Bundle m_outBundle = new android.os.Bundle();
    long totalTime = SleepModeTimer.getInstance().getDurationMinutes();
    long lfetTime = SleepModeTimer.getInstance().getRemainingMillis();
    boolean isRunning = SleepModeTimer.getInstance().isRunning();
    m_outBundle.putLong("result_key_total_time", totalTime);
    m_outBundle.putLong("result_key_left_time", lfetTime);
    m_outBundle.putBoolean("result_key_is_running", isRunning);
    Bundle routeParams = routeRequest.extras;
    java.lang.String action = "action_get_state";
    // Without extras the action stays "action_get_state", so the other branches only run when
    // routeParams is non-null.
    if (routeParams != null) action = routeParams.getString("param_action", action);
    java.lang.String s = action;
    switch (s) {
      case "action_background": {
        this.setContinueInBackground(routeParams);
        break;
      }
      case "action_start": {
        this.startTimer(routeParams);
        break;
      }
      case "action_get_state":
      default: {
        break;
      }
    }
    return m_outBundle;
  }

  private void setContinueInBackground(Bundle routeParams) {
    SleepModeTimer.getInstance().setContinueInBackground(
        routeParams.getBoolean("param_continue_in_background", false));
  }

  private void startTimer(Bundle routeParams) {
    // A missing "param_start" reads as -1 and is ignored; 0 is passed through and stops the timer,
    // while a positive value starts a run of that many minutes.
    long startMinute = routeParams.getLong("param_start", -1L);
    if (startMinute >= 0) {
      SleepModeTimer.getInstance().startTimer(startMinute);
    }
  }
}
