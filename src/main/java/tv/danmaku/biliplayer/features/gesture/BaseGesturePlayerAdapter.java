/*
 * Turns touch gestures reported by the gesture view, and D-pad or media key presses, into
 * brightness, volume and playback control for the player. onActivityCreate does the wiring: it
 * fetches the gesture view, the bottom and controller containers and the two bar views, builds the
 * brightness and volume controllers when an activity exists, scales the bars for the current
 * layout, and registers itself as the gesture listener. Scroll callbacks change the levels, post
 * value-changed events and send usage reports once per gesture. onScrollStop schedules hiding the
 * bars. When the media controllers are shown or hidden, the bottom container copies or clears the
 * controller container's padding so the bars line up with the controller layer.
 */
package tv.danmaku.biliplayer.features.gesture;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.player.AppResources14;
import app.player.AudioVolumeHelper;
import app.player.PlayerContext2;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.view.GestureView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放器手势进度条，监听手势事件，调节音量和亮度
 * 需在播放器中添加进度条布局
 */
public abstract class BaseGesturePlayerAdapter extends PlayerAdapter implements GestureView.GestureListener {
    public static final String TAG = "GesturePlayerAdapter";

    /**
     * Stays null when no activity was available in onActivityCreate, so every use of these
     * controllers checks for null first.
     */
    private VolumeController mVolumeController;
    private BrightnessController mBrightnessController;
    private ViewGroup mVolumeBar;
    private ViewGroup mBrightnessBar;
    private ViewGroup mBarsGroup;
    private ViewGroup mControllerViewGroup;
    /**
     * Set to 0.8 for vertical or portrait layouts and 1.0 for landscape, then applied to both bars
     * by scaleRootView.
     */
    private float mScaleFactor = 1.0F;
    /**
     * Once-per-gesture report flags: the first onScroll step of a gesture sets them and
     * onScrollStop clears them, so each gesture posts its report events only once.
     */
    private boolean mVolumeReport;
    private boolean mBrightReport;
    GestureView mGestureView;

    /**
     * Hides whichever bar is visible; it is always scheduled through hideBarControllers, so a new
     * schedule replaces any pending run.
     */
    private Runnable mHideUIRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBrightnessController!= null &&
                    mBrightnessController.isVisible()) {
                mBrightnessController.hide();
            }
            if (mVolumeController != null &&
                    mVolumeController.isVisible()) {
                mVolumeController.hide();
            }

        }
    };

    /**
     * Only posted from updateBarGroupPadding after both containers were checked non-null.
     */
    private Runnable fitPaddingRunnable = new Runnable() {
        @Override
        public void run() {
            mBarsGroup.setPadding(mControllerViewGroup.getPaddingLeft(), mControllerViewGroup.getPaddingTop(),
                    mControllerViewGroup.getPaddingRight(), mControllerViewGroup.getPaddingBottom());
        }
    };

    private Runnable resetPaddingRunnable = new Runnable() {
        @Override
        public void run() {
            mBarsGroup.setPadding(0, 0, 0, 0);
        }
    };

    public BaseGesturePlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @CallSuper
    @Override
    public void onActivityCreate(Bundle bundle) {
        super.onActivityCreate(bundle);

        // Without a gesture view nothing below runs, so the listener is never registered and both
        // controllers stay null.
        if (getGestureView() == null) {
            BLog.i(TAG, "gesture view is null");
            return;
        }
        mBarsGroup = getViewProvider().getBottomContainer();
        mControllerViewGroup = getViewProvider().getControllerContainer();

        mBrightnessBar = (ViewGroup) findViewById(AppResources14.Ids.brightness_bar);
        mVolumeBar = (ViewGroup) findViewById(AppResources14.Ids.volume_bar);
        Activity activity = getActivity();
        if (activity != null) {
            mBrightnessController = new BrightnessController(activity, mBrightnessBar);
            mVolumeController = new VolumeController(activity, AudioManager.STREAM_MUSIC, mVolumeBar);
        }
        // This only sets the starting scale; later rotations rescale in onConfigurationChanged.
        if (isVerticalPlaying()) {
            scale(0.8F);
        } else {
            scale(1.0F);
        }

        mGestureView.setTouchGestureListener(this);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);

        Activity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            activity.getWindow().setAttributes(attrs);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Other orientation values, such as undefined, keep the current scale.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            scale(0.8F);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scale(1.0F);
        }
        // Bars are hidden at once on rotation, rather than through the delayed runnable.
        if (mBrightnessController != null) {
            mBrightnessController.hide();
        }
        if (mVolumeController != null) {
            mVolumeController.hide();
        }
        super.onConfigurationChanged(newConfig);
    }

    public void scale(float factor) {
        this.mScaleFactor = factor;
        scaleRootView();
    }

    private void scaleRootView() {
        if (mBrightnessBar != null) {
            mBrightnessBar.setScaleX(mScaleFactor);
            mBrightnessBar.setScaleY(mScaleFactor);
        }
        if (mVolumeBar != null) {
            mVolumeBar.setScaleX(mScaleFactor);
            mVolumeBar.setScaleY(mScaleFactor);
        }
    }

    @CallSuper
    @Override
    public void onTouch(MotionEvent event) {
        // Re-read on every touch, so a change to the enable-gesture parameter takes effect on the
        // next touch.
        GestureView gestureView = getGestureView();
        if (gestureView != null) {
            gestureView.setGestureEnabled(isGestureEnabled());
        }
    }

    // 5：亮度手势，6：音量手势
    @CallSuper
    @Override
    public void onScrollStart(int direction) {
        // Cancels any pending delayed hide and queues an immediate one for bars left over from a
        // previous gesture.
        hideBarControllers(0);
        if (5 == direction && mBrightnessController != null) {
            mBrightnessController.onGestureStart();
        } else if (6 == direction && mVolumeController != null) {
            mVolumeController.onGestureStart();
        }
    }

    @CallSuper
    @Override
    public void onScroll(int direction, float percent, int totalMove, boolean left) {
        if (5 == direction && mBrightnessController != null) {
            mBrightnessController.adjustLevel(-percent);
            Activity activity = getActivity();
            if (activity != null) {
                // The brightness fraction is sent as a whole percentage rounded up, e.g. 0.423
                // becomes 42.3 and then 43.
                postEvent("BasePlayerEventBrightnessValueChanged",
                        (int)Math.ceil(mBrightnessController.getBrightnessFraction(activity) * 100.0F));
            }
            if (!mBrightReport) {
                mBrightReport = true;
                postEvent("BasePlayerEventFullInfoEyesV2", "000226","vplayer_gesture_control_brightness_times", "times","","");
                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.gesture.brightness.player"));
            }
        } else if (6 == direction && mVolumeController != null){
            // Volume ignores small steps while brightness has none: a percent of 0.05 or -0.05
            // returns with no change, while 0.07 adjusts.
            if (Math.abs(percent) < 0.06) return;
            mVolumeController.adjustLevel(-percent);
            Activity activity = getActivity();
            if (activity != null) {
                // The same round-up applies here, e.g. a ratio of 0.6 gives 60 and 0.601 gives 61.
                postEvent("BasePlayerEventVolumeValueChanged",
                        (int)Math.ceil(AudioVolumeHelper.getVolumeRatio(activity, AudioManager.STREAM_MUSIC) * 100.0F));
            }

            if (!mVolumeReport) {
                mVolumeReport = true;
                postEvent("BasePlayerEventFullInfoEyesV2", "000226","vplayer_gesture_control_volume_times", "times","","");
                postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.gesture.volume.player"));
            }
        }
    }

    @CallSuper
    @Override
    public void onScrollStop(int direction, float percent, boolean left) {
        // Keeps the bar on screen for 500 ms after the finger lifts, then the shared hide runnable
        // removes it.
        hideBarControllers(500);
        mBrightReport = false;
        mVolumeReport = false;
    }

    /**
     * Falls back to true both when there are no player params and as the default passed to
     * getValue.
     */
    private boolean isGestureEnabled()
    {
        PlayerParams playerParams = getPlayerParams();
        boolean result = true;
        if (playerParams != null)
            result = ((Boolean)ParamsBundle.fromParams(playerParams).getValue(
                    "bundle_key_player_params_controller_enable_gesture",
                    Boolean.valueOf(true))).booleanValue();
        return (result);
    }

    /**
     * Also refreshes mGestureView on each call; onActivityCreate relies on this to set the field
     * before it registers the listener.
     */
    GestureView getGestureView() {
        mGestureView = getViewProvider().getGestureView();
        return mGestureView;
    }

    private void hideBarControllers(int delay) {
        // Removing first means at most one hide is pending, and the most recent delay wins.
        removeCallbacks(mHideUIRunnable);
        postDelay(mHideUIRunnable, delay);
    }

    @CallSuper
    @Override
    public void onMediaControllersShow() {
        // Padding is queued before super shows the controllers; on hide it is queued after super.
        updateBarGroupPadding(false);
        super.onMediaControllersShow();
    }

    @CallSuper
    @Override
    public void onMediaControllersHide() {
        super.onMediaControllersHide();
        updateBarGroupPadding(true);
    }

    private void updateBarGroupPadding(boolean reset) {
        // Both containers are needed; before onActivityCreate has fetched them, or after it
        // returned early, nothing happens.
        if (mControllerViewGroup == null)  return;
        if (mBarsGroup == null) return;

        // Only acts while the controller container is shown; the runnable is posted with zero
        // delay so it runs after the current message.
        if (mControllerViewGroup.isShown()) {
            if (!reset) {
                postDelay(fitPaddingRunnable, 0L);
            } else {
                postDelay(resetPaddingRunnable, 0L);
            }
        }
    }

    @CallSuper
    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldMode, PlayerScreenMode newMode) {
        super.onPlayerScreenModeChanged(oldMode, newMode);
        // Fills in the controller container if it is still null, e.g. when onActivityCreate
        // returned before fetching it.
        if (mControllerViewGroup == null) {
            mControllerViewGroup = getViewProvider().getControllerContainer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every consumed key returns true; keys not consumed here fall through to super.onKeyDown.
        boolean handled = true;
        if (mVolumeController != null) {
            switch (keyCode) {
                // Up and down step the volume by one unit and keep the bar visible for 4 seconds;
                // without a volume controller they fall through to the playback switch and then to
                // super.
                case KeyEvent.KEYCODE_DPAD_UP: {
                    mVolumeController.stepVolume(1);
                    hideBarControllers(4000);
                    return handled;
                }

                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    mVolumeController.stepVolume(-1);
                    hideBarControllers(4000);
                    return handled;
                }
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:
                togglePlay();
                return handled;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                BLog.i(TAG, "KEYCODE_MEDIA_PLAY_PAUSE");
                togglePlay();
                return handled;
            // Consumed only while playing, pausing and showing the controllers; otherwise super
            // handles the key.
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                BLog.i(TAG, "KEYCODE_MEDIA_STOP/PAUSE");
                if (isPlaying()) {
                    pause();
                    showMediaControllers();
                    return handled;
                }
                break;
            // Consumed only when not already playing; otherwise super handles the key.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                BLog.i(TAG, "KEYCODE_MEDIA_PLAY");
                if (!isPlaying()) {
                    play();
                    return handled;
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onInterceptKeyDown(int keyCode, KeyEvent event, boolean notInterceptPlayerDefaultEvent) {
        // Returns the flag unchanged and adds no interception of its own.
        return notInterceptPlayerDefaultEvent;
    }
}
