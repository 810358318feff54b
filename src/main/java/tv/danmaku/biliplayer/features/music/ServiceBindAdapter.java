package tv.danmaku.biliplayer.features.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import app.player.PlayerContext2;
import app.player.PlayerParamsHelper2;
import app.player.PlayerParamsHelper3;

import com.bilibili.base.BiliContext;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.player.notification.BackgroundMusicService;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;

/**
 * Extends the resumable player adapter so playback can continue in the background through
 * BackgroundMusicService. When the activity stops while it is on top and the video is ready, the
 * adapter starts and binds the service. On connection it hands the service a
 * MusicNotificationProvider and a MusicPlaybackController over the same player, then detaches the
 * video surface. Resuming or destroying the activity, or turning on teenagers mode, unbinds and
 * stops the service and restores the player's foreground state. Background play needs both the
 * params flag and teenagers mode being off, and mServiceBinded tracks whether a connection is
 * active.
 */
public class ServiceBindAdapter extends ResumeablePlayerAdapter {
    public static final String TAG = "ServiceBindAdapter";
    /**
     * Extra added to the copied launch intent that is handed to the service.
     */
    private static String BUNDLE_KEY_FROM_NOTIFICATION = "bundle_key_from_notification";

    /**
     * Set on connect; cleared on disconnect, on unbind and on a failed bind; notifyServiceUnbind
     * acts only while it is true.
     */
    protected boolean mServiceBinded = false;
    /**
     * True in teenagers mode; it makes backgroundMusicEnabled return false and bindService return
     * early.
     */
    private boolean mDisableBackground = false;

    public ServiceBindAdapter(@NonNull PlayerContext2 controller) {
        super(controller);
    }

    protected MusicNotificationProvider createMusicServiceCallback() {
        return new MusicNotificationProvider(getPlayerParams()) {
            @Override
            public void release() {
                // Releasing the provider tears down the service and finishes the activity through
                // notifyServiceUnbind.
                notifyServiceUnbind();
            }

            @Override
            public int getPosition() {
                PlayerParams params = getPlayerParams();
                if (params == null) {
                    return super.getPosition();
                }
                // Watch-later playback reports position -1, which getTitleResId maps to its
                // default title.
                if ((Boolean) ParamsBundle.fromParams(params).getValue("bundle_key_watch_later", false)) {
                    return -1;
                } else {
                    return params.videoParams.completionMode;
                }
            }
        };
    }

    protected void notifyServiceUnbind() {
        // Acts only while bound and with a live activity; it leaves standby, resets background
        // state and stops the service before posting the unbind event, unmutes only if the player
        // view is absent or hidden, then finishes the activity.
        if (mServiceBinded) {
            Activity activity = getActivity();
            if (activity != null) {
                mPlayerController.setInStandby(false);
                mPlayerController.resetBackgroundState();
                stopMusicService();
                postEvent("BasePlayerEventMusicServiceUnbind");
                if (getRootView() == null || !getRootView().isShown()) {
                    mPlayerController.setMuted(false);
                }
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        boolean playParamsChanged = (Boolean) ParamsBundle.fromParams(getPlayerParams()).getValue("bundle_key_player_params_changed", false);
        // Rebinds only when the app is in the background, the params changed and the service is
        // already running, so the service picks up a provider for the new params.
        if (PlayerAdapterHelper.isAppBackground(this)) {
            if (playParamsChanged) {
                if (isMusicServiceRunning()) {
                    bindService();
                }
            }
        }
    }

    @Override
    protected void pauseOrKeepInBackground() {
        PlayerParams params = getPlayerParams();
        int playerState = mPlayerController != null ? mPlayerController.getPlayerState() : 0;
        // With background music enabled nothing is paused; otherwise super pauses unless the state
        // is 0 (also used when there is no controller) or 5.
        if (params != null && backgroundMusicEnabled(params)) {
            // keeps playing in the background
        } else if (playerState != 0 && playerState != 5) {
            super.pauseOrKeepInBackground();
        }
    }

    @Override
    protected boolean isKeepInbackground() {
        PlayerParams params = getPlayerParams();
        return (params != null && backgroundMusicEnabled(params)) || super.isKeepInbackground();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // 青少年模式下，禁用后台播放能力
        mDisableBackground = PlayerParamsHelper3.isFeatureEnabled();
        // Subscribes to the event onEvent uses to toggle mDisableBackground at runtime.
        registerEvent(this, "BasePlayerEventTeenagersMode");
    }

    @Override
    public void onResume(MusicNotificationEvents.StateListener stateListener) {
        PlayerParams params = getPlayerParams();
        // Super's resume with the state listener is skipped while background music is enabled.
        if (params == null || !backgroundMusicEnabled(params)) {
            super.onResume(stateListener);
        }
    }

    @Override
    public void onActivityResume() {
        // Seeking is sampled before the background state is reset; a seeking player skips super's
        // resume, hides controllers unless playback completed, and shows them again if paused.
        boolean seeking = mPlayerController.isVideoSeeking();
        mPlayerController.setInStandby(false);
        mPlayerController.setMuted(false);
        mPlayerController.resetBackgroundState();
        stopMusicService();
        if (seeking && !isPlayingComplete()) {
            hideMediaControllers();
        }
        if (!seeking) {
            super.onActivityResume();
        } else if (isPaused()) {
            showMediaControllers();
        }
    }

    @Override
    protected Boolean backgroundMusicEnabled(PlayerParams params) {
        // Example: a true flag with mDisableBackground true still gives false.
        boolean enabled = (Boolean) ParamsBundle.fromParams(params).getValue("bundle_key_player_params_controller_enable_background_music", false);
        return enabled && !mDisableBackground;
    }

    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if ("BasePlayerEventTeenagersMode".equals(event)) {
            // A Boolean first argument overrides the flag; without one, the value read in
            // onAttached stays.
            if (args.length >= 1 && args[0] instanceof Boolean) {
                mDisableBackground = (boolean) args[0];
            }
            if (mDisableBackground) {
                // State is stored and playback paused only when the player is playing and either
                // seeking or ready; the service is then always stopped and the player unmuted and
                // reset.
                if (isPlaying() && (mPlayerController.isVideoSeeking() || mPlayerController.isVideoReady())) {
                    storePlayerState();
                    pause();
                }
                stopMusicService();
                mPlayerController.setMuted(false);
                mPlayerController.resetBackgroundState();
            }
        }
    }

    private void stopMusicService() {
        // Unbinds before stopping; any exception from stopService is logged and not rethrown.
        unbindServiceSafely();
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.stopService(new Intent(getContext(), BackgroundMusicService.class));
            }
        } catch (Exception e) {
            BLog.e(TAG, e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        // Instance state is saved only when background music is disabled.
        if (!backgroundMusicEnabled(getPlayerParams())) {
            super.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        if (mPlayerController != null && PlayerParamsHelper2.isSupported(getPlayerParams())) {
            boolean canBackgroundPlay = backgroundMusicEnabled(getPlayerParams());
            // Only acts when this adapter's activity is the top activity.
            boolean currentActivity = getActivity() != null && BiliContext.getTopActivity() == getActivity();
            if (currentActivity) {
                // Example: with playback not started and background allowed the player is muted;
                // once playback has started it is unmuted.
                mPlayerController.setMuted(!mPlayerController.isPlaybackStarted() && canBackgroundPlay);
                // Binds only when the video is ready and no service is running, then clears the
                // saved state.
                if (mPlayerController.isVideoReady() && !isMusicServiceRunning()) {
                    bindService();
                    resetSavedState();
                }
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        if (mPlayerController == null) {
            super.onActivityDestroy();
            return;
        }
        // A seeking player is reset; the service is stopped only when the player is not busy, and
        // the static player reference is cleared when the video is not ready.
        if (mPlayerController.isVideoSeeking()) {
            mPlayerController.resetPlayer();
        }
        unbindServiceSafely();
        if (!mPlayerController.isPlayerBusy()) {
            stopMusicService();
        }
        if (!mPlayerController.isVideoReady()) {
            BackgroundMusicService.player = null;
        }
        super.onActivityDestroy();
    }

    private void unbindServiceSafely() {
        Activity activity = getActivity();
        if (activity != null) {
            try {
                // An unregistered connection throws IllegalArgumentException, which is logged; the
                // flag is cleared either way, but only when an activity exists.
                activity.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                BLog.e(TAG, "WTF! Service not registered when serviceBind is true!!");
            }
            mServiceBinded = false;
        }
    }

    private void bindService() {
        if (mDisableBackground) {
            return;
        }
        try {
            final Activity activity = getActivity();
            if (activity != null) {
                BackgroundMusicService.ended = true;
                // Besides binding with auto-create, the service is also started, so under Android
                // rules it keeps running after unbind until stopService.
                activity.bindService(new Intent(activity, BackgroundMusicService.class), mServiceConnection,
                        Context.BIND_AUTO_CREATE);

                final Intent main = new Intent(activity, BackgroundMusicService.class);
                Intent intent = activity.getIntent();
                if (intent != null) {
                    // The launch intent is copied with the from-notification flag and passed as
                    // "intent.data", together with this activity's class and its parent activity
                    // class.
                    Intent newIntent = new Intent(intent);
                    newIntent.putExtra(BUNDLE_KEY_FROM_NOTIFICATION, true);
                    main.putExtra("intent.data", newIntent);
                }
                main.putExtra("activity.class", activity.getClass());
                Class clazz = getMainActivity();
                if (clazz != null) {
                    main.putExtra("activity.main.class", clazz);
                }
                activity.startService(main);
            }
        } catch (Exception e) {
            BLog.e(TAG, e);
            // Any failure while binding or starting is logged and clears the bound flag.
            mServiceBinded = false;
        }
    }

    private boolean isMusicServiceRunning() {
        return BackgroundMusicService.running;
    }

    private Class getMainActivity() {
        Class clazz = null;
        Activity activity = getActivity();
        if (activity != null) {
            try {
                // Reads this activity's PARENT_ACTIVITY meta-data from the manifest; missing
                // meta-data or an unknown class is logged, and null is returned.
                String MAIN_ACTIVITY = "android.support.PARENT_ACTIVITY";
                ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                        PackageManager.GET_META_DATA);
                String mainClass = info.metaData.getString(MAIN_ACTIVITY);
                clazz = Class.forName(mainClass);
            } catch (Exception e) {
                BLog.e(TAG, "MainActivity not found! " + e);
            }
        }
        return clazz;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the service's LocalBinder is accepted; any other binder is logged, nothing is
            // attached, and mServiceBinded is left unchanged.
            if (!(service instanceof BackgroundMusicService.LocalBinder)) {
                BLog.e(TAG, "Illegal service error -> " + service);
            } else {
                BackgroundMusicService musicService = ((BackgroundMusicService.LocalBinder) service).getService();
                // The provider is attached before the controller, and the bound flag is set only
                // after both are attached.
                musicService.setMusicProvider(createMusicServiceCallback());
                musicService.attachPlayer(
                        new MusicPlaybackController(musicService, mPlayerController, getPrefAccessor(), ServiceBindAdapter.this)
                );
                mPlayerController.detachSurface();
                mServiceBinded = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected:" + name);
            // Clears the bound flag on loss of the connection, without stopping the service.
            mServiceBinded = false;
        }
    };
}
