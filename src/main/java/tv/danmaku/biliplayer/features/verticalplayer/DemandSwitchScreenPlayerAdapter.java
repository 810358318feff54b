/*
 * Keeps on-demand playback in the right screen layout when the user taps a screen-switch button,
 * presses back, or unlocks orientation, building on the vertical-fullscreen adapter it extends.
 * Whenever the active controller changes, one of two switch callbacks is installed on it. Those
 * callbacks feed toggleLandPort or a portrait request, and they read the shared video orientation
 * code (0 unknown, 1 taller than wide, 2 otherwise). State such as mIsLockOrientation,
 * mOrientationEventListener and mIsPrepared is inherited and shared with the superclass.
 * onAttached must register the unlock event before onEvent can receive it.
 */
package tv.danmaku.biliplayer.features.verticalplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.player.AppResources14;
import app.player.OverlayController;
import app.player.PlayerContext2;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.context.controller.DemandVerticalController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.demand.PlayerActivity;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;

public class DemandSwitchScreenPlayerAdapter extends VerticalFullScreenPlayerAdapter {
    private static final String TAG = "DemandSwitchScreenPlayerAdapter";

    /**
     * Switch callback for the vertical controller. A tap passes true for both flags, so
     * toggleLandPort always takes its user-action path. The switch stays hidden while orientation
     * is still unknown (0), and a tall video (1) gets the vertical-fullscreen icon.
     */
    private DemandVerticalController.ScreenSwitchProvider mToggleOrientationActionCallback =
            new DemandVerticalController.ScreenSwitchProvider() {
                @Override
                public void onScreenSwitchClick() {
                    toggleLandPort(true, true);
                }

                @Override
                public boolean isSwitchVisible() {
                    return getVideoOrientation() != 0;
                }

                @Override
                public int getSwitchIconRes() {
                    if (getVideoOrientation() == 1) {
                        return AppResources14.DrawableIds.ic_player_portrait_ver_fullscreen;
                    }
                    return AppResources14.DrawableIds.ic_player_portrait_fullscreen;
                }
            };

    /**
     * Switch callback for the other controller type. A tap only acts in vertical fullscreen, where
     * it asks to go back to portrait playing; in any other mode it does nothing.
     */
    private PlayerControllerView.ScreenSwitchHandler mVerticalFullscreenToggleOrientationActionCallback =
            new PlayerControllerView.ScreenSwitchHandler() {
                @Override
                public void onTap() {
                    if (isInVerticalFullScreenMode()) {
                        postEvent("BasePlayerEventRequestPortraitPlaying", Boolean.TRUE);
                    }
                }
            };

    public DemandSwitchScreenPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Without this registration onEvent never sees the unlock event handled below.
        registerEvent(this, "BasePlayerEventUnlockOrientation");
    }


    @Override
    public void onActivityCreate(Bundle data) {
        super.onActivityCreate(data);
        if ((isVerticalPlaying() && isEnableVerticalPlayer()) || isInMultiWindowMode()) {
            toggleViews(false);
        }
    }

    /**
     * Multi-window mode takes priority over everything else. Otherwise only a call with both flags
     * true changes anything. A tall video (1) is sent to vertical fullscreen by event. Any other
     * orientation requests landscape, or reverse landscape when the params hold exactly that
     * value; any other stored value, such as sensor landscape, falls back to plain landscape.
     */
    protected void toggleLandPort(boolean toggleOrientation, boolean userAction) {
        if (isInMultiWindowMode()) {
            switchToMultiWindowMode();
        } else if (toggleOrientation && userAction) {
            if (getVideoOrientation() == 1) {
                postEvent("BasePlayerEventRequestVerticalFullscreenPlaying", Boolean.TRUE);
            } else {
                Activity activity = getActivity();
                if (activity != null) {
                    int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    ParamsBundle params = ParamsBundle.fromParams(getPlayerParams());
                    int controllerPlayerOrientation = (int) params.getValue("bundle_key_player_params_controller_player_orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    if (controllerPlayerOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        screenOrientation = controllerPlayerOrientation;
                    }
                    // The report event sits inside the try after the orientation request, so it is
                    // posted only when setRequestedOrientation did not throw; a failure is only
                    // logged.
                    try {
                        activity.setRequestedOrientation(screenOrientation);
                        postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.Switch(NeuronsEvents.Switch.Type.HALF_FULL_SCREEN));
                    } catch (Exception e) {
                        BLog.e(TAG, e);
                    }
                }
            }
        }
    }

    /**
     * Returns true, meaning the press is consumed, in three cases: multi-window, a PlayerActivity
     * host (which is finished), or vertical fullscreen (which asks for portrait). In every other
     * case it forces portrait and returns false so the press continues to other handlers. A
     * full-to-half report is sent only if the activity had been in landscape or reverse landscape.
     */
    @Override
    public boolean onBackPressed() {
        boolean consumed = true;
        Activity activity = getActivity();
        if (isInMultiWindowMode() || activity instanceof PlayerActivity) {
            if (activity != null) {
                activity.finish();
            }
        } else {
            if (isInVerticalFullScreenMode()) {
                postEvent("BasePlayerEventRequestPortraitPlaying", Boolean.TRUE);
            } else {
                if (activity != null) {
                    int originOrientation = activity.getRequestedOrientation();
                    if (originOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            || originOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.Switch(NeuronsEvents.Switch.Type.FULL_HALF_SCREEN));
                    }
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                consumed = false;
            }
        }
        return consumed;
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        // Only the callback matching the new controller's type is set; a controller of any other
        // type gets neither. The same field instances are reused on every controller change.
        if (newController instanceof DemandVerticalController) {
            ((DemandVerticalController) newController).setScreenSwitchProvider(mToggleOrientationActionCallback);
        } else if (newController instanceof PlayerControllerView) {
            ((PlayerControllerView) newController).setScreenSwitchHandler(mVerticalFullscreenToggleOrientationActionCallback);
        }
        super.onMediaControllerChanged(oldController, newController);
    }

    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if (event.equals("BasePlayerEventUnlockOrientation")) {
            // Clearing the lock and re-enabling the listener lets sensor rotation drive the layout
            // again.
            mIsLockOrientation = false;
            if (mOrientationEventListener != null) {
                mOrientationEventListener.enable();
            }

            if (isEnableVerticalPlayer()) {
                Activity activity = getActivity();
                if (!mIsPreparedWhenLock && mIsPrepared && activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && mOrientationEventListener != null) {
                    mOrientationEventListener.enable();
                }
            }
        }
    }
}
