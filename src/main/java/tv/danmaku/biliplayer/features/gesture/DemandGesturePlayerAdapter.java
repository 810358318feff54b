/*
 * Turns gestures and key presses on the player surface into playback actions. A horizontal scroll
 * either steps the playback speed or drags a progress value on the current PlaybackControl. A
 * single tap toggles the controllers, a double tap toggles play/pause, a two-finger double tap
 * toggles danmaku visibility, and D-pad left/right move the position. mSeekable is captured in
 * onMediaControllerChanged, so progress dragging and key seeking do nothing until a controller
 * implementing PlaybackControl is set. A scroll runs through onScrollStart, onScroll and
 * onScrollStop, where mInGesturePlayerSpeed and mNeedSeekbarStop decide what the stop applies.
 */
package tv.danmaku.biliplayer.features.gesture;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import app.player.AppResources14;
import app.player.AudioVolumeHelper;
import app.player.DensityUtils8;
import app.player.OverlayController;
import app.player.PlaybackControl;
import app.player.PlayerContext2;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.context.controller.SeekableControllerWidget;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.options.PlayerOptionsPanelHolder;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.view.GestureView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DemandGesturePlayerAdapter extends GestureToDanmakuPlayerAdapter {
    public static final String TAG = DemandGesturePlayerAdapter.class.getSimpleName();
    /**
     * Bounds the gesture range: getMaxSeekableValueFromGesture uses 90000 / duration, capped at 1,
     * so a duration of 180000 gives a ratio of 0.5.
     */
    private static final int MAX_SEEKABLE_VALUE_DEFAULT = 90000;
    /**
     * Fraction of the length moved per D-pad press in seekRelative; with a length of 600000 one
     * press moves 6000.
     */
    private static final float DPAD_SEEK_STEP = 0.01f;

    private SeekableControllerWidget mAbsDemandMediaController;
    private PlaybackControl mSeekable;
    private int mSeekBarStartProgress;
    private int mSeekbarProgress;
    private boolean mNeedNoneVolumeShow;
    /**
     * -1 means not computed yet; getMaxSeekableValueFromGesture fills it on first use and nothing
     * in this class resets it, so later scrolls reuse that first value.
     */
    private int mMaxSeekableValue = -1;
    private PlayerToast mPlayerToast;
    /**
     * Set once a scroll enters speed mode; for the rest of that scroll onScroll no longer drags
     * progress, and onTwoFingerDoubleTap skips the danmaku toggle.
     */
    private boolean mInGesturePlayerSpeed;
    /**
     * Time of the last speed change; a two-finger double tap within 1000 ms of it does not toggle
     * danmaku.
     */
    private long mLastGesturePlayerSpeedTime;
    /**
     * Set by the first progress drag of a scroll, so onScrollStop only ends a drag that actually
     * took place.
     */
    private boolean mNeedSeekbarStop;

    public DemandGesturePlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        GestureView gestureView = getGestureView();
        int state = getState();
        // In states 0 and 1 horizontal gestures stay off until onPrepared turns them on, so no
        // speed or progress scroll runs before preparation.
        if ((state == 0
                || state == 1) && gestureView != null) {
            gestureView.setHorizontalGestureEnabled(false);
        }
        // Arms the one-time muted warning that showNoneVolumeToast checks when playback is
        // prepared.
        mNeedNoneVolumeShow = true;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        mGestureView = null;
        mResizableParent = null;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        GestureView gestureView = getGestureView();
        if (gestureView != null) {
            gestureView.setHorizontalGestureEnabled(true);
        }
        showNoneVolumeToast(getContext());
    }

    /**
     * Shows a left toast when the music stream volume ratio is 0 or less. The flag is cleared only
     * after the toast is shown, so while the volume stays up each onPrepared checks again; once
     * shown, it stays off until the next onActivityCreate.
     */
    private void showNoneVolumeToast(Context context) {
        if (context == null) {
            return;
        }
        if (mNeedNoneVolumeShow) {
            int volumeStreamType = AudioManager.STREAM_MUSIC;
            float currentVolume = AudioVolumeHelper.getVolumeRatio(context, volumeStreamType);
            if (currentVolume <= 0.0f) {
                PlayerToastFactory.postShow(this,
                        PlayerToastFactory.createLeftToastFromRes(AppResources14.string.player_none_volume));
                mNeedNoneVolumeShow = false;
            }
        }
    }

    @Override
    public void onScrollStart(int scrollMode) {
        super.onScrollStart(scrollMode);
        if (getMediaController() != null) {
            getMediaController().resetTicks();
        }
        // Only scroll mode 1 drives speed or progress; the start value is taken once here, and
        // onScroll adds offsets to it.
        if (scrollMode == 1 && null != mSeekable) {
            startDragSeekBar();
            BLog.d(TAG, "startProgress=" + mSeekBarStartProgress);
        }
    }

    @Override
    public void onScroll(int scrollMode, float ratio, int direction, boolean navShow) {
        super.onScroll(scrollMode, ratio, direction, navShow);
        if (scrollMode == 1) {
            boolean changePlaySpeed = false;
            if (mPlayerController != null) {
                // Speed mode is chosen only when direction is 2 and the controller reports
                // PlaybackSpeedAvailable; any other scroll drags progress instead.
                Boolean speedAvailable = mPlayerController.getOrDefault("PlaybackSpeedAvailable", false);
                changePlaySpeed = direction == 2 && speedAvailable;
            }

            if (changePlaySpeed) {
                mInGesturePlayerSpeed = true;
            } else if ((null != mSeekable) && !mInGesturePlayerSpeed) {
                mNeedSeekbarStop = true;
                // The ratio is scaled by the gesture range: with a range of 45000 and a ratio of
                // 0.2, progress becomes start + 9000, truncated to int.
                float move = getMaxSeekableValueFromGesture() * ratio;
                mSeekbarProgress = (int) (mSeekBarStartProgress + move);
                dragSeekBar(mSeekbarProgress, navShow);
                BLog.d(TAG, "seekingProgress=" + mSeekbarProgress);
            }
        }
    }

    @Override
    public void onScrollStop(int scrollMode, float ratio, boolean navShow) {
        super.onScrollStop(scrollMode, ratio, navShow);
        if (scrollMode == 1) {
            if (mInGesturePlayerSpeed) {
                mInGesturePlayerSpeed = false;
                mLastGesturePlayerSpeedTime = System.currentTimeMillis();
                if (mPlayerController == null) {
                    return;
                }
                // Each gesture steps the speed by one index, chosen by the sign of ratio. A
                // positive ratio moves up, stopping at the second-to-last entry on API 20 and
                // below and at the last entry above that; zero or a negative ratio moves down, not
                // below 0. For example, with 6 entries, index 4 on API 19 stays 4.
                int index = PlayerOptionsPanelHolder.getSpeedIndex(mPlayerController);
                if (ratio > 0) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH &&
                            index >= PlayerOptionsPanelHolder.speedValues.length - 2) {
                        index = PlayerOptionsPanelHolder.speedValues.length - 2;
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH &&
                            index >= PlayerOptionsPanelHolder.speedValues.length - 1) {
                        index = PlayerOptionsPanelHolder.speedValues.length - 1;
                    } else {
                        index += 1;
                    }
                } else {
                    if (index <= 0) {
                        index = 0;
                    } else {
                        index -= 1;
                    }
                }
                final float speed = PlayerOptionsPanelHolder.speedValues[index];
                boolean dialogShowed = false;
                // For 4K playback a confirm dialog may be shown, and the speed is then applied
                // only from its click callback; otherwise the speed is applied directly.
                if (PlayerAdapterHelper.isCurrentFourK(this)) {
                    dialogShowed = PlayerAdapterHelper.showSpeedFourKDialog(this, speed, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setPlaySpeed(speed);
                        }
                    });
                }
                if (!dialogShowed) {
                    setPlaySpeed(speed);
                }
            }
            // Runs after the speed branch and ends a drag only if onScroll moved progress; the
            // flag is cleared first so a later stop does not repeat it.
            if (mSeekable != null && mNeedSeekbarStop) {
                mNeedSeekbarStop = false;
                endDragSeekBar(mSeekbarProgress, navShow);
                if (navShow) {
                    postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_gesture_cancel_timeline_times", "times",
                            isVerticalPlaying() ? "1" : "2", "");
                }
                BLog.d(TAG, "endProgress=" + mSeekbarProgress);
            }
        }
    }

    /**
     * Requests the speed, shows a centered toast such as "1.5X", and restarts the 1500 ms dismiss
     * timer. Removing the pending callback first keeps an earlier change from dismissing the newer
     * toast too soon.
     */
    private void setPlaySpeed(float speed) {

        String spStr = String.valueOf(speed);
        postEvent("DemandPlayerEventRequestPlaybackSpeed", speed);

        mPlayerToast = PlayerToastFactory.createCenterBoldToast(spStr + "X");
        PlayerToastFactory.postShow(this, mPlayerToast);
        if (mGesturePlaySpeedDismissRunnable != null) {
            removeCallbacks(mGesturePlaySpeedDismissRunnable);
            postDelay(mGesturePlaySpeedDismissRunnable, 1500L);
        }

        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_gesture_control_playspeed_times", "click", "", "");
        postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.gesture.speed.player"));
    }

    @Override
    public boolean onSingleTapConfirmed() {
        // Reports screen mode 1 for the vertical thumb and 3 otherwise; the superclass then does
        // the tap handling.
        String screenMode = (getCurrentScreenMode() == PlayerScreenMode.VERTICAL_THUMB ? "1" : "3");
        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "player.player-screen.gesture-single.0.click", "click", screenMode, "");
        postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.gesture.control.player"));
        return super.onSingleTapConfirmed();
    }

    @Override
    public boolean onDoubleTap() {
        // The playing state is read before togglePlay, so the events report the state from before
        // the tap.
        final boolean playing = isPlaying();
        postEvent("BasePlayerEventOnDoubleClick", playing);

        String screenMode = (getCurrentScreenMode() == PlayerScreenMode.VERTICAL_THUMB ? "1" : "2");
        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_gesture_control_playbutton_times", "click", screenMode, "");
        postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.gesture.play-pause.player",
                "play_control", playing ? "1" : "2"));
        togglePlay();
        // In vertical playback the controllers follow the new state: shown when paused, hidden
        // when playing. The method returns true in every case, consuming the double tap.
        if (isVerticalPlaying()) {
            if (isPaused()) {
                showMediaControllers();
            } else {
                hideMediaControllers();
            }
        }
        return true;
    }

    @Override
    public void onTwoFingerDoubleTap() {
        // Danmaku visibility toggles only when no speed gesture is active, the last speed change
        // is more than 1000 ms old, and audio-play mode is off; the report events below are posted
        // either way.
        if (!mInGesturePlayerSpeed && ((System.currentTimeMillis() - mLastGesturePlayerSpeedTime) > 1000)
                && !isAudioModePlaying()) {
            postEvent("BasePlayerEventToggleDanmakuVisibility", "2fDoubleClick");
        }
        String screenMode = getCurrentScreenMode() == PlayerScreenMode.VERTICAL_THUMB ?
                "1" : "2";
        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "player.player-screen.gesture-double.0.click", "click", screenMode, "");

        // Condition 2 is reported while danmaku is showing, 1 otherwise.
        int condit = mPlayerController.isDanmakuShowing() ? 2 : 1;
        postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.gesture.danmaku.player",
                "condition", String.valueOf(condit)));
    }

    /**
     * Returns 0 when the duration is 0 or less, which leaves onScroll at the start progress.
     * Otherwise the first call caches min(90000 / duration, 1) times the control's
     * getCurrentPosition; for example, a duration of 300000 gives 0.3, and a value of 300000 from
     * getCurrentPosition yields 90000.
     */
    private int getMaxSeekableValueFromGesture() {
        int duration = getDuration();
        if (duration <= 0) {
            return 0;
        }
        if (mMaxSeekableValue == -1) {
            int maxLevel = MAX_SEEKABLE_VALUE_DEFAULT;
            float ratio = maxLevel / (float) duration;
            if (ratio > 1.0f) {
                ratio = 1.0f;
            }
            mMaxSeekableValue = (int) (ratio * mSeekable.getCurrentPosition());
        }
        return mMaxSeekableValue;
    }

    /**
     * Clamps progress to the range from 0 to the control's getCurrentPosition before passing it
     * on, so a scroll past either edge sticks at the bound; for example, -500 becomes 0.
     */
    private void dragSeekBar(int progress, boolean fromUser) {
        progress = Math.max(progress, 0);
        progress = Math.min(progress, mSeekable.getCurrentPosition());
        mSeekable.setPlaybackState(progress, true, fromUser);
        mSeekable.setPosition(progress, mSeekable.getCurrentPosition());
    }

    /**
     * The length comes from the control's getCurrentPosition, falling back to getDuration, and the
     * method returns early if both are 0 or less. The target is position + length * level, clamped
     * to 0..length; for example, position 10000, length 600000 and level 0.01 give 16000.
     */
    private void seekRelative(float level) {
        if (getMediaController() != null) {
            getMediaController().resetTicks();
        }
        if (null != mSeekable) {
            int duration = mSeekable.getCurrentPosition();
            if (duration <= 0) {
                duration = getDuration();
            }
            if (duration <= 0) {
                return;
            }
            int position = getCurrentPosition();
            int target = (int) (position + duration * level);
            // When the step truncates to no change, the target moves one unit in the level's
            // direction before clamping, so a short length still moves.
            if (target == position) {
                if (level > 0) {
                    target = position + 1;
                } else {
                    target = position - 1;
                }
            }
            target = Math.max(target, 0);
            target = Math.min(target, duration);
            mSeekable.release();
            mSeekable.setPlaybackState(target, true, false);
            mSeekable.setPosition(target, duration);
            mSeekable.setMuted(false);
            BLog.ifmt(TAG, "seekRelative %d -> %d", position, target);
        }
    }

    /**
     * Calls release on the control, then stores its getDuration value as the base that onScroll
     * adds offsets to.
     */
    private void startDragSeekBar() {
        mSeekable.release();
        mSeekBarStartProgress = mSeekable.getDuration();
    }

    private void endDragSeekBar(int progress, boolean navShow) {
        BLog.i(TAG, "endDragSeekBar " + progress);
        mSeekable.setVolume(progress);
        mSeekable.setMuted(navShow);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                BLog.i(TAG, "seek back when dpad left pressed");
                seekRelative(-DPAD_SEEK_STEP);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                BLog.i(TAG, "seek when dpad right pressed");
                seekRelative(DPAD_SEEK_STEP);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onInterceptKeyDown(int keyCode, KeyEvent event, boolean handled) {
        return handled;
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        // Before the switch, the old control gets endDragSeekBar with the last progress if its
        // isPlaying returns true.
        if (null != mSeekable && mSeekable.isPlaying()) {
            endDragSeekBar(mSeekbarProgress, false);
        }
        // Each reference becomes null when the new controller lacks that type, which turns off
        // every path guarded on mSeekable.
        if (newController instanceof PlaybackControl) {
            mSeekable = (PlaybackControl) newController;
        } else {
            mSeekable = null;
        }
        if (newController instanceof SeekableControllerWidget) {
            mAbsDemandMediaController = (SeekableControllerWidget) newController;
        } else {
            mAbsDemandMediaController = null;
        }
    }

    @Override
    protected int getResetViewBottomMargin() {
        // Bottom margin is the screen-mode offset plus 20 passed through
        // DensityUtils8.scaleByDensity.
        int base = PlayerAdapterHelper.getScreenModeOffset(this, getCurrentScreenMode());
        //normal bottom margin
        int bottom = (int) DensityUtils8.scaleByDensity(getContext(), 20f);
        return base + bottom;
    }

    private boolean isAudioModePlaying() {
        // Reads the audio-play switch from the player params, defaulting to false when it is
        // absent.
        ParamsBundle bdl = ParamsBundle.fromParams(getPlayerParams());
        return (Boolean) bdl.getValue("bundle_key_player_params_controller_audio_play_switch", (Object) Boolean.valueOf(false));
    }

    /**
     * Dismisses the speed toast from setPlaySpeed and nulls it, so a second run does nothing.
     */
    private Runnable mGesturePlaySpeedDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayerToast != null) {
                PlayerToastFactory.postDismiss(DemandGesturePlayerAdapter.this, mPlayerToast);
                mPlayerToast= null;
            }
        }
    };
}
