/*
 * Portrait controller for on-demand playback. It inflates a layout, binds a play/pause button, a
 * screen-switch button, a time label and a seek bar, and refreshes them on each tick from a
 * PlayerControlCallback. Seek-bar drags go through seekBarListener, which sets userSeeking so
 * ticks do not move the thumb, reports pre-seek, seeking and seeked events, and ends with seekTo.
 * release, setPlaybackState and setMuted drive the same start, progress and stop steps for
 * gestures from outside the bar, and seekByPlayer marks those seeks so the stop step reports
 * without calling seekTo.
 */
package tv.danmaku.biliplayer.context.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.NeuronsEventReporter;
import app.player.PlayerResources;
import app.player.TimeFormatter;
import app.player.TouchGestureTracker;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.features.biliad.AdIconClickListener;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.seek.ThumbnailInfo;
import tv.danmaku.biliplayer.view.HighEnergySeekBar;
import tv.danmaku.biliplayer.view.PlayerSeekBar;

/**
 * Vertical demand player controller with play/pause toggle, time text and seek bar.
 */

public class DemandVerticalController extends SeekableControllerWidget
        implements View.OnClickListener, EnergeticPointsListener {
    private ViewGroup rootView;
    private ImageView playPauseToggle;
    private ImageView landscapeToggle;
    private TextView timeText;
    private PlayerSeekBar seekBar;

    private PlayerControlCallback callback;

    /**
     * True from the first user-driven progress change until tracking stops; while true, tick
     * updates leave the seek bar and time text alone.
     */
    private boolean userSeeking;
    /**
     * Set by setPlaybackState and setMuted. When true at stop, seekTo is skipped, the start
     * progress is reported and the flag is cleared.
     */
    private boolean seekByPlayer;
    /**
     * Progress captured when tracking starts, reported at stop for seeks marked by seekByPlayer.
     */
    private int seekStartProgress;
    /**
     * True only while a start comes through release, so the fast-times report sends "1" for it and
     * "2" for a touch.
     */
    private boolean fastSeekStarted;
    /**
     * Limits the fast-times report to one per start and stop cycle; it is cleared at stop.
     */
    private boolean fastSeekReported;

    /**
     * Views are looked up on the first attach only; later attaches reuse them.
     */
    private boolean viewsBound;
    /**
     * Collects action codes for one seek: 68 for touches on the bar and 51 for the external path.
     * It is reset after each reported stop.
     */
    private TouchGestureTracker seekStateTracker = new TouchGestureTracker();

    private DemandLandscapeController.MoreMenuListener seekHintCondition;

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(
                PlayerResources.Layouts.bili_player_controller_demand_vertical, parent, false);
        return rootView;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // bindViews dereferences rootView, so createView must have run before attach.
        bindViews();
    }

    private void bindViews() {
        if (!viewsBound) {
            playPauseToggle = (ImageView) rootView.findViewById(PlayerResources.Ids.play_pause_toggle);
            timeText = (TextView) rootView.findViewById(PlayerResources.Ids.portrait_time);
            seekBar = (PlayerSeekBar) rootView.findViewById(PlayerResources.Ids.seek_bar);
            landscapeToggle = (ImageView) rootView.findViewById(PlayerResources.Ids.landscape_portrait_toggle);

            playPauseToggle.setOnClickListener(this);
            landscapeToggle.setOnClickListener(this);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            viewsBound = true;
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
    }

    @Override
    protected void onTick(int threshold, long totalBytes, boolean forceUpdate) {
        super.onTick(threshold, totalBytes, forceUpdate);

        if (callback != null) {
            updateProgress(callback.getCurrentPosition(), callback.getDuration(), true);
            // -1 is neither 0 nor 1, so the toggle image is taken from callback.isPlaying.
            updateToggleImage(-1);
        }

        if (switchProvider != null) {
            // landscapeToggle is used directly here, so the views must already be bound when a
            // provider is set.
            landscapeToggle.setVisibility(
                    switchProvider.isSwitchVisible() ? View.VISIBLE : View.INVISIBLE);
            int iconId = switchProvider.getSwitchIconRes();
            // A non-positive id keeps the current icon.
            if (iconId > 0) {
                landscapeToggle.setImageResource(iconId);
            }
        }
        refreshSeekHint(threshold, forceUpdate);
    }

    private void refreshSeekHint(int threshold, boolean forceUpdate) {
        // The hint is checked only when threshold is a multiple of 6 or the update is forced, e.g.
        // threshold 12 checks and 7 does not.
        if (forceUpdate || threshold % 6 == 0) {
            if (seekHintCondition != null && seekHintCondition.isMoreAvailable() && seekBar
                    != null) {
                seekBar.showSeekHint();
            }
        }
    }

    public void updateProgress(int position, int duration, boolean skipIfUserSeeking) {
        if (callback == null) {
            return;
        }

        // Ticks pass true, so a drag in progress is not overwritten; setPosition passes false and
        // always applies.
        if (skipIfUserSeeking && userSeeking) {
            return;
        }

        // A negative position or a duration of 0 or less leaves the views unchanged, which also
        // avoids setMax(0).
        if (position < 0 || duration <= 0) {
            return;
        }

        // Clamps the thumb to the end, e.g. position 130000 with duration 120000 shows 120000.
        position = position > duration ? duration : position;

        if (seekBar != null) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            // The buffered value is multiplied by the duration, e.g. 0.5 with duration 120000
            // gives secondary progress 60000.
            seekBar.setSecondaryProgress((int) (duration * callback.getBufferedPercent()));
        }

        updateTimeText(position, duration);
    }

    private void updateTimeText(int position, int duration) {
        if (timeText == null) {
            return;
        }

        // An empty formatted value falls back to "00:00", so the label always has both halves
        // around the slash.
        String cT = TimeFormatter.formatTimestamp(position);
        if (TextUtils.isEmpty(cT)) {
            cT = "00:00";
        }

        String dT = TimeFormatter.formatTimestamp(duration);
        if (TextUtils.isEmpty(dT)) {
            dT = "00:00";
        }

        timeText.setText(cT + "/" + dT);
    }

    public void updateToggleImage(int status) {
        if (callback == null) {
            return;
        }
        if (status == 0 || status == 1) {
            // already a paused (0) or playing (1) state
        } else {
            status = callback.isPlaying() ? 1 : 0;
        }

        if (playPauseToggle != null) {
            // Any status other than 0 shows level 1.
            playPauseToggle.setImageLevel(status == 0 ? 0 : 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Needs the callback set, and for the switch button the provider as well.
        if (v == playPauseToggle) {
            callback.togglePlayPause();
        } else if (v == landscapeToggle) {
            switchProvider.onScreenSwitchClick();
            // One click produces two reports, one under each event tag.
            callback.reportEvent(
                    "BasePlayerEventFullInfoEyesV2",
                    "000226",
                    "player.player-screen.player-control.bottom-switch.click",
                    "click", "1","");
            callback.reportEvent("BasePlayerEventNeuronsReportEvent",
                    new NeuronsEvents.NeuronsEvent("player.player.switch.0.player",
                            "switch_type", "1"));
        }
    }

    /**
     * Position and duration are read in the same unit as the seek bar progress, since they are
     * passed to setMax and setProgress unchanged.
     */
    public interface PlayerControlCallback {
        void seekTo(int position);

        void reportEvent(String tag, Object... attrs);

        boolean isPlaying();

        int getCurrentPosition();

        int getDuration();

        float getBufferedPercent();

        void togglePlayPause();
    }

    public interface ScreenSwitchProvider {
        // Returns true if should show the switch button.
        boolean isSwitchVisible();

        // Returns the resource of the button icon.
        int getSwitchIconRes();
        void onScreenSwitchClick();
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Records code 68 on every change, whether or not it came from the user.
            seekStateTracker.recordEvent(68, fromUser);
            // The time label follows the thumb even for changes made by code, using the current
            // max as the total.
            updateTimeText(progress, seekBar.getMax());
            if (!fromUser) {
                return;
            }

            // Set before the callback check, so a drag still blocks tick updates when no callback
            // is present.
            userSeeking = true;
            if (callback == null) {
                return;
            }

            // An externally driven seek adds the seekByPlayer flag as an extra argument.
            if (seekByPlayer) {
                callback.reportEvent("DemandPlayerEventMediaProgressSeeking",
                        progress, seekBar.getMax(), true, seekByPlayer);
            } else {
                callback.reportEvent("DemandPlayerEventMediaProgressSeeking",
                        progress, seekBar.getMax(), true);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {
            seekStateTracker.recordAction(68);
            if (DemandVerticalController.this.seekBar != null) {
                DemandVerticalController.this.seekBar.startTracking();
            }
            // Saved for the stop step, which reports it instead of the final progress when
            // seekByPlayer is set.
            seekStartProgress = seekbar.getProgress();
            if (callback != null) {
                callback.reportEvent(
                        "DemandPlayerEventMediaProgressPreSeeking",
                        seekbar.getProgress(), seekbar.getMax());
            }

            // The first start in a cycle reports "1" if it came through release and "2" otherwise;
            // later starts before a stop report nothing.
            if (!fastSeekReported) {
                fastSeekReported = true;
                if (callback != null) {
                    callback.reportEvent("BasePlayerEventFullInfoEyesV2",
                            "000226",
                            "vplayer_fast_times",
                            "times", fastSeekStarted ? "1" : "2", "");
                }
            }
            // Cleared after the report so a following touch start counts as "2".
            fastSeekStarted = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekStateTracker.recordClick(68);
            if (DemandVerticalController.this.seekBar != null) {
                DemandVerticalController.this.seekBar.stopTracking();
            }
            // Cleared before the seek so the next tick can refresh the bar again.
            userSeeking = false;
            if (callback != null) {
                // An externally driven stop reports the start progress and skips seekTo; a touch
                // stop seeks to the final thumb position.
                if (seekByPlayer) {
                    callback.reportEvent("DemandPlayerEventMediaProgressSeeked",
                            seekStartProgress, seekBar.getMax(), seekByPlayer);
                    seekByPlayer = false;
                } else {
                    callback.seekTo(seekBar.getProgress());
                    callback.reportEvent("DemandPlayerEventMediaProgressSeeked",
                            seekBar.getProgress(), seekBar.getMax());
                }
                // The gesture report and the tracker reset happen only when a callback is present,
                // so without one the recorded codes carry over to the next seek.
                NeuronsEventReporter.reportSeekGestureAlt(callback, seekStateTracker.getActionCode(),
                        seekStateTracker.getGesture());
                seekStateTracker.reset();
            }
            // Cleared even without a callback, so the next start can report again.
            fastSeekReported = false;
        }
    };

    @Override
    public void release() {
        // Begins an external seek: code 51 is recorded and fastSeekStarted is set so the
        // fast-times report sends "1", then the touch-start path runs.
        seekStateTracker.recordAction(51);
        fastSeekStarted = true;
        seekBarListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void setPlaybackState(int position, boolean fromUser, boolean isFastSeek) {
        seekStateTracker.recordEvent(51, fromUser);
        // Set before forwarding, so the seeking report includes the extra flag for a fast seek.
        seekByPlayer = isFastSeek;
        seekBarListener.onProgressChanged(seekBar, position, fromUser);
    }

    @Override
    public void setMuted(boolean isFastSeekBack) {
        seekStateTracker.recordClick(51);
        // With true, the stop step reports the start progress instead of seeking; with false it
        // seeks to the current thumb position.
        seekByPlayer = isFastSeekBack;
        seekBarListener.onStopTrackingTouch(seekBar);
    }

    @Override
    public void setPosition(int position, int duration) {
        // Applies even mid-drag, since skipIfUserSeeking is false.
        updateProgress(position, duration, false);
    }

    @Override
    public int getCurrentPosition() {
        return seekBar.getMax();
    }

    @Override
    public int getDuration() {
        return seekBar.getProgress();
    }

    @Override
    public void setVolume(int volume) {
        // An Android SeekBar reports code changes with fromUser false, so this updates the thumb
        // and time label without starting a seek.
        seekBar.setProgress(volume);
    }

    @Override
    public boolean isPlaying() {
        return userSeeking;
    }

    public void setCallback(PlayerControlCallback callback) {
        // Only a change of instance triggers a refresh; passing the same instance again, or null,
        // does not update the views.
        boolean callbackChanged = this.callback != callback;
        this.callback = callback;

        if (callbackChanged) {
            onCallbackChanged();
        }
    }

    private void onCallbackChanged() {
        if (callback != null) {
            updateProgress(callback.getCurrentPosition(), callback.getDuration(), true);
        }
    }

    public void setScreenSwitchProvider(ScreenSwitchProvider listener) {
        switchProvider = listener;
    }

    public void setSeekHintCondition(DemandLandscapeController.MoreMenuListener seekHintCondition) {
        this.seekHintCondition = seekHintCondition;
    }

    /**
     * When null, ticks leave the switch button as it is.
     */
    private ScreenSwitchProvider switchProvider;

    @Override
    public void getSeekBarLocation(int[] position) {
        if (seekBar != null) {
            seekBar.getLocationInWindow(position);
        }
    }

    @Override
    public int getSeekBarWidth() {
        // Inner track width, e.g. width 500 with padding 20 on each side gives 460.
        return seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
    }

    @Override
    public int getSeekBarPaddingLeft() {
        return seekBar.getPaddingLeft();
    }

    @Override
    public void updateAdIcon(Bundle data) {
    }

    public void setAdWidget(AdIconClickListener listener) {
        adWidget = listener;
    }

    private AdIconClickListener adWidget;

    /**
     * Last list applied, compared by reference so passing the same list again does nothing.
     */
    private List<ThumbnailInfo.EnergeticPoint> energeticPoints;

    @Override
    public void setEnergeticPoints(List<ThumbnailInfo.EnergeticPoint> energeticPoints) {
        // Seek bars other than HighEnergySeekBar ignore the points. A null list is stored as null
        // but replaced by the shared empty list, so the bar is given no segments.
        if (seekBar instanceof HighEnergySeekBar) {
            if (this.energeticPoints == energeticPoints) {
                return;
            }
            this.energeticPoints = energeticPoints;
            if (energeticPoints == null) {
                energeticPoints = EnergeticPointsListener.EMPTY_ENERGETIC_POINTS;
            }
            List<HighEnergySeekBar.EnergeticSegment> addedSegments =
                    new ArrayList<>(energeticPoints.size());

            for (ThumbnailInfo.EnergeticPoint point : energeticPoints) {
                // Point bounds are multiplied by 1000, e.g. 12 to 15 becomes 12000 to 15000, and
                // each segment also takes the callback's duration, so the callback must be set.
                addedSegments.add(
                        new HighEnergySeekBar.EnergeticSegment(callback.getDuration(), point.from * 1000, point.to * 1000, point));
            }
            ((HighEnergySeekBar) seekBar).setEnergeticParts(addedSegments);
        }
    }

    @Override
    public void clearEnergeticPoints() {
        // Dropping the stored list means a later call with the same list rebuilds the segments.
        energeticPoints = null;
        if (seekBar instanceof HighEnergySeekBar) {
            ((HighEnergySeekBar) seekBar).clearEnergeticParts();
        }
    }

}
