/*
 * Drives a half-screen live player control bar. createView inflates the layout, onAttached2 binds
 * its buttons once, and onRefresh2 redraws the play state and elapsed time from the
 * BasicActionCallback. Clicks are routed by view identity to three receivers: the action callback
 * for play/pause, the zoom callback, and the Printer for refresh events. Setting a different
 * action callback or event dispatcher calls requestRefresh so the bar is redrawn against the new
 * source. rootView is set in createView and must exist before bindViews runs.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask;

public class LiveHalfScreenMediaController extends BaseMediaController implements View.OnClickListener {

  private ImageView playPauseButton;
  private ImageView playStatusButton;
  private ImageView zoomButton;
  private ImageView refreshButton;
  private TextView timeText;

  private BasicActionCallback actionCallback;
  private ZoomCallback zoomCallback;
  private Printer eventDispatcher;

  private ViewGroup rootView;

  /**
   * Guards bindViews so that repeated attaches reuse the same views and do not reassign listeners.
   */
  private boolean viewsBound;

  @Override
  protected ViewGroup createView(Context context, ViewGroup parent) {
    rootView = (ViewGroup) LayoutInflater.from(context)
        .inflate(R.layout.xplayer_live_room_normal_halfscreen_ctrl_view, parent, false);
    return rootView;
  }

  @Override
  protected void onAttached2() {
    super.onAttached2();
    LiveLog.logDebug(
        "LiveNRoomHalfScreenMediaController",
        () -> "onAttached()");

    bindViews();
  }

  private void bindViews() {
    if (!viewsBound) {
      playPauseButton = (ImageView) rootView.findViewById(R.id.play_pause_toggle);
      playStatusButton = rootView.findViewById(R.id.btn_play_status);
      timeText = rootView.findViewById(R.id.portrait_time);
      zoomButton = rootView.findViewById(R.id.btn_zoom);
      refreshButton = rootView.findViewById(R.id.btn_player_refresh);

      // Starts the zoom button at drawable level 1.
      zoomButton.setImageLevel(1);

      playPauseButton.setOnClickListener(this);
      playStatusButton.setOnClickListener(this);
      zoomButton.setOnClickListener(this);
      // All four buttons share this controller as their listener, and onClick tells them apart by
      // reference.
      refreshButton.setOnClickListener(this);

      viewsBound = true;
    }
  }

  @Override
  protected void onDetached2() {
    LiveLog.logDebug(
        "LiveNRoomHalfScreenMediaController",
        () -> "onDetached()");

    super.onDetached2();
  }

  @Override
  protected void onRefresh2(int taskCount, long lastActionTime, boolean activeMode) {
    super.onRefresh2(taskCount, lastActionTime, activeMode);

    if (actionCallback != null) {
      // Passing -1, which is outside 0 and 1, makes updatePlayingState fall back to
      // actionCallback.isPlaying().
      updatePlayingState(-1);

      updateTimeText(actionCallback.getStartTime());
    }

    LiveLog.logDebug(
        "LiveNRoomHalfScreenMediaController",
        () -> "onRefresh(), count:" + taskCount + ",period:" + lastActionTime + ",isForce:" + activeMode);
  }

  private void updateTimeText(
      long startTime) {
    // Elapsed time is shown only when the start time is positive and lies in the past, and is
    // hidden otherwise. For example, a start 90,000 ms ago passes a duration of 90,000 to the
    // formatter, while a start in the future gives a non-positive duration and hides the text.
    if (timeText != null) {
      if (startTime > 0) {
        long duration = System.currentTimeMillis() - startTime;
        if (duration <= 0) {
          timeText.setVisibility(View.GONE);
        } else {
          final String timestamp = TimeFormat2.formatDurationSimple(duration, true);
          // An empty formatted result falls back to "00:00".
          String timeDisplay = TextUtils.isEmpty(timestamp) ? "00:00" : timestamp;

          timeText.setVisibility(View.VISIBLE);
          timeText.setText(timeDisplay);
        }
      } else {
        timeText.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Accepts 0 or 1 as an explicit level, and derives any other value as 1 when playing and 0 when
   * not. Both play buttons always get the same level. Does nothing until an action callback is
   * set.
   */
  public void updatePlayingState(final int playingState) {
    if (actionCallback != null) {
      int level = playingState;
      if (!(level == 0 || level == 1)) {
        level = actionCallback.isPlaying() ? 1 : 0;
      }

      if (playPauseButton != null) {
        playPauseButton.setImageLevel(level);
      }
      if (playStatusButton != null) {
        playStatusButton.setImageLevel(level);
      }

      // Copied into a local that is never reassigned so the lambda can capture it, since level
      // itself is reassigned.
      int finalLevel = level;
      LiveLog.logDebug(
          "LiveNRoomHalfScreenMediaController",
          () -> "updatePlayingState, level:" + finalLevel);
    }
  }

  @Override
  public void onClick(View v) {
    LiveLog.logDebug(
        "LiveNRoomHalfScreenMediaController",
        () -> "onClick(), v:" + v);

    // Both play buttons toggle playback in the same way.
    if (playPauseButton == v
        || playStatusButton == v) {
      actionCallback.togglePlayPause();
    } else if (v == zoomButton) {
      zoomCallback.onZoomClick();
    } else if (v == refreshButton) {
      // A refresh click is reported, the icon is spun half a turn from its current angle, and the
      // refresh event is passed by name to the event dispatcher.
      EventReporter.report(new LiveClickEventTask.Builder().setEventId("room_player_refresh_click").setExtra("{screen_status:1}").build());
      refreshButton.animate().rotation(refreshButton.getRotation() + 180).start();
      eventDispatcher.logMessage("LiveRoomPlayerEventRefreshPlayer", new Object[0]);
    }
  }

  public void setBasicActionCallback2(BasicActionCallback actionCallback) {
    // Compares by reference, so passing the same callback again skips the refresh.
    final boolean alreadyBind = (this.actionCallback == actionCallback);
    this.actionCallback = actionCallback;
    if (!alreadyBind) {
      requestRefresh();
    }

    LiveLog.logDebug(
        "LiveNRoomHalfScreenMediaController",
        () -> "setBasicActionCallback(), alreadyBind:" + alreadyBind);
  }

  public void setZoomCallback(ZoomCallback callback) {
    this.zoomCallback = callback;
  }

  /**
   * Follows the same rule as setBasicActionCallback2: only a different dispatcher requests a
   * refresh.
   */
  public void bindExtraEventCallback(Printer e) {
    final boolean alreadyBind = (eventDispatcher == e);
    eventDispatcher = e;
    if (!alreadyBind) {
      requestRefresh();
    }

    LiveLog.logDebug(
        "LiveNRoomHalfScreenMediaController",
        () -> "bindExtraEventCallback, isAlredyBind:" + alreadyBind);
  }

  /**
   * Supplies playback state: togglePlayPause on play clicks, isPlaying for the icon level, and
   * getStartTime as a start time in the same epoch milliseconds as System.currentTimeMillis for
   * the elapsed time.
   */
  public interface BasicActionCallback {
    void togglePlayPause();

    boolean isPlaying();

    long getStartTime();
  }

  public interface ZoomCallback {
    void onZoomClick();
  }
}
