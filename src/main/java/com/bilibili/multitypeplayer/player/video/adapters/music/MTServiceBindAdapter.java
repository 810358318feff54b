/*
 * Connects a player screen to a background music service that can keep playback going while the
 * screen is out of view. Three registered events drive it: one toggles play, a bind detaches the
 * video surface, and an unbind restores the foreground and finishes the activity if the player
 * view is no longer shown. When the player params enable background music, the inherited pause,
 * keep-in-background, state-gathering and resume hooks are skipped or answered directly. Activity
 * resume and destroy stop the service, and the bound flag pairs each unbind with an earlier bind.
 */
package com.bilibili.multitypeplayer.player.video.adapters.music;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.player.PlayerContext2;
import app.player.PlayerParamsHelper2;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.player.notification.BackgroundMusicService;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.music.ResumeablePlayerAdapter;
import tv.danmaku.biliplayer.features.music.MusicNotificationEvents;

public class MTServiceBindAdapter extends ResumeablePlayerAdapter {

    public static final String TAG = "MTServiceBindAdapter";

    /**
     * Set by the bind event and cleared by the unbind event; an unbind that arrives with no prior
     * bind does nothing.
     */
    private boolean mServiceBinded = false;

    public MTServiceBindAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // The names must match the strings compared in onEvent, which handles only these three.
        registerEvent(this,
                "multitypebackground_playing_pause",
                "multitypebackground_service_bind",
                "multitypebackground_service_unbind");
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
        // Defaults to false when the key is absent; the cast assumes any stored value is a
        // Boolean.
        boolean paramChanged = (Boolean) bundle.getValue(
                "bundle_key_player_params_changed", (Object) Boolean.valueOf(false));
        if (PlayerAdapterHelper.isAppBackground(this) && paramChanged
                && isMusicServiceRunning()) {
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if (event.equals("multitypebackground_playing_pause")) {
            togglePlay();
        } else if (event.equals("multitypebackground_service_bind")) {
            // The flag set next lets the later unbind know that the surface was detached and the
            // foreground needs restoring.
            mPlayerController.detachSurface();
            mServiceBinded = true;
        } else if (event.equals("multitypebackground_service_unbind")) {
            // Restoring and posting the unbind event happen at most once per bind, because the
            // flag is cleared first.
            if (mServiceBinded) {
                mServiceBinded = false;
                Activity activity = getActivity();
                if (activity != null) {
                    mPlayerController.setInStandby(false);
                    mPlayerController.restoreForeground();
                    // Other listeners learn of the unbind only after standby is cleared and the
                    // foreground is restored.
                    postEvent("BasePlayerEventMusicServiceUnbind");
                    // the player is no longer visible, so close its screen
                    if (getRootView() == null || !getRootView().isShown()) {
                        mPlayerController.setMuted(false);
                        activity.finish();
                    }
                }
            }
        }
    }

    @Override
    protected void pauseOrKeepInBackground() {
        PlayerParams params = getPlayerParams();
        // Null params count as background music disabled. The parent pause logic runs only when
        // background music is off and playback has not completed.
        Boolean checkBackgroundMusicEnabled = params != null && backgroundMusicEnabled(params);
        if (!checkBackgroundMusicEnabled && !isPlayingComplete()) {
            super.pauseOrKeepInBackground();
        }
    }

    @Override
    protected boolean isKeepInbackground() {
        PlayerParams params = getPlayerParams();
        Boolean checkBackgroundMusicEnabled = params != null && backgroundMusicEnabled(params);
        // With background music on, the player always reports that it stays in the background,
        // whatever the parent would say.
        if (checkBackgroundMusicEnabled) {
            return true;
        } else {
            return super.isKeepInbackground();
        }
    }

    @Override
    public void onGatherState(MusicNotificationEvents.StateListener listener) {
        PlayerParams params = getPlayerParams();
        Boolean checkBackgroundEnabled = params != null && backgroundMusicEnabled(params);
        // The listener is only reset instead of receiving the parent's gathered state.
        if (checkBackgroundEnabled) {
            listener.onReset();
        } else {
            super.onGatherState(listener);
        }
    }

    @Override
    public void onResume(MusicNotificationEvents.StateListener listener) {
        PlayerParams params = getPlayerParams();
        Boolean checkBackgroundMusicEnabled = params != null && backgroundMusicEnabled(params);
        // With background music on, the parent resume handling for the listener is skipped
        // entirely.
        if (!checkBackgroundMusicEnabled) {
            super.onResume(listener);
        }
    }


    @Override
    public void onActivityResume() {
        // The seek state is read before standby, mute and foreground are reset and the service is
        // stopped.
        boolean isSeeking = mPlayerController.isVideoSeeking();
        mPlayerController.setInStandby(false);
        mPlayerController.setMuted(false);
        mPlayerController.restoreForeground();
        stopMusicService();

        // While seeking, the controllers are hidden unless playback has finished; the parent
        // resume runs only when not seeking, and a paused player that is seeking shows its
        // controllers in a posted runnable instead.
        if (isSeeking && !isPlayingComplete()) {
            hideMediaControllers();
        }
        if (!isSeeking) {
            super.onActivityResume();
        } else if (isPaused()) {
            post(new Runnable() {
                @Override
                public void run() {
                    showMediaControllers();
                }
            });
        }
    }

    /**
     * Any exception is logged and swallowed, so resume and destroy carry on after a failed stop.
     */
    private void stopMusicService() {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.stopService(
                        new Intent(getContext(), BackgroundMusicService.class));
            }
        } catch (Exception e) {
            BLog.e(TAG, e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Bundle savedInstanceState) {
        // When keep is true the parent save is skipped, and the player is muted only if playback
        // has not started: not started with keep true gives muted true, while started gives false.
        boolean keep = backgroundMusicEnabled(getPlayerParams());
        if (!keep) {
            super.onActivitySaveInstanceState(savedInstanceState);
        }
        if (mPlayerController == null || !PlayerParamsHelper2.isSupported(getPlayerParams())) return;
        mPlayerController.setMuted(!mPlayerController.isPlaybackStarted()
                && keep);
        if (mPlayerController.isVideoReady()) {
            if (!isMusicServiceRunning()) {
            }
        }
    }


    @Override
    public void onActivityDestroy() {
        // Playback always stops first; without a controller only the parent destroy runs.
        stopPlayback();
        if (mPlayerController == null) {
            super.onActivityDestroy();
            return;
        }
        // The service is stopped only when the player is not busy, and a player whose video is not
        // ready also clears the service's static player field.
        if (!mPlayerController.isPlayerBusy()) {
            stopMusicService();
        }
        if (!mPlayerController.isVideoReady()) {
            BackgroundMusicService.player = null;
        }
        super.onActivityDestroy();
    }


    private boolean isMusicServiceRunning() {
        // Reads a static flag on the service class instead of asking the system which services are
        // running.
        return BackgroundMusicService.running;
    }

    void skipToNext() {
        // Passes extra event code 5001 to the player's extra-event handling.
        feedExtraEvent(5001);
    }

    /**
     * Returns the class named by the activity's PARENT_ACTIVITY meta-data, or null when there is
     * no activity or when the lookup or class loading throws, in which case the error is logged.
     */
    private Class getMainActivity() {
        Class cls = null;
        Activity activity = getActivity();
        if (activity == null) return cls;
        try {
            String activityName = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(), PackageManager.GET_META_DATA)
                    .metaData.getString("android.support.PARENT_ACTIVITY");
            cls = Class.forName(activityName);
        } catch (Exception e) {
            BLog.e(TAG, "MainActivity not found! " + e);
        }
        return cls;
    }
}
