/*
 * Drives one video player controller (PlayerContext2) from the host screen's lifecycle. onCreate
 * folds any saved state into the launching intent and decides whether a system restore must be
 * refused. restorePlayer then looks for a controller in a fixed order: a shared PlaybackSelection,
 * the controller held by the background music service, and finally params read from the intent
 * extras. If none yields one, it finishes the activity. Nearly every other method forwards to
 * playerController only when it is non-null and returns false, 0 or null otherwise. The current
 * controller, the external event listener and the last lock state are shared across these paths.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.player.notification.BackgroundMusicService;
import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.adapter.ViewCallbacks;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.basic.context.CodecConfigResolver;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.music.MusicPlaybackController;

public class AbsPlayerPresenter implements ViewCallbacks {

    /**
     * Supplies the view provider in onCreateView and refreshParams, and is handed to every
     * controller builder as its delegate.
     */
    protected PlayerDelegateHolder.Delegate playerViewFactory;
    protected ViewProvider viewProvider;
    /**
     * Null until one of the restore paths succeeds, and null again after an
     * IllegalArgumentException during restore; every caller checks it first.
     */
    protected PlayerContext2 playerController;
    /**
     * Kept here so that a listener set before the controller exists is attached when restorePlayer
     * creates one.
     */
    @Nullable
    protected PlayerEventListener2 eventListener;

    /**
     * 标志是否需要销毁自己。
     */
    protected boolean shouldTerminate;
    /**
     * The lock adapter's last BasePlayerEventLockPlayerControllerChanged value.
     */
    private boolean locked;
    /**
     * Set through setSharedContext and tried first by restorePlayer, but only when its available
     * flag is set. It is also passed into every PageSelector built by initPlayerController.
     */
    private PlaybackSelection sharedContext;
    /**
     * Passed as the default value when restorePlayer and refreshParams read the vertical player
     * preference through ParamsBundle.
     */
    protected boolean enableVerticalPlayer;
    /**
     * Also the source of getActivity, so activity-only work such as finishing or checking window
     * focus is skipped when this is not an Activity.
     */
    protected Context context;

    public AbsPlayerPresenter(@NonNull Context context,
                              boolean enableVport,
                              @NonNull PlayerDelegateHolder.Delegate defaultLayout) {
        this.playerViewFactory = defaultLayout;
        this.enableVerticalPlayer = enableVport;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is copied into the activity intent so the later
        // PlayerParamsStore.restoreParams call reads the saved params, and the intent is marked as
        // restored. A system restore is then refused unless the saved bundle carries
        // key_allow_restored_by_system set to true. For example, a bundle without that key gives
        // shouldTerminate = true, which makes every restore path and onCreateView back out.
        Intent intent = getActivityIntent();
        if (intent != null && savedInstanceState != null) {
            intent.putExtras(savedInstanceState);
            intent.putExtra("key_has_saved_instance", true);
            shouldTerminate = !savedInstanceState.getBoolean("key_allow_restored_by_system", false);
            BLog.i("AbsPlayer", "auto restored by system, should terminate it? terminate = " + shouldTerminate);
        }
        // Runs on a fresh start too; with no saved state the intent is used exactly as the
        // activity received it.
        restorePlayer(intent);
    }

    /**
     * Tries to take over the controller owned by BackgroundMusicService, and only when that
     * service is running and its player is a MusicPlaybackController. The service controller is
     * reset only when all of these hold: the intent is not from the notification, that controller
     * and both param sets exist, and either the mCid values differ or the controller is not busy.
     * It then stays in the service, playerController stays null, and restorePlayer builds a new
     * one from the intent; intent cid 100 against service cid 200 ends this way. In every other
     * case a controller is built here.
     */
    private void restoreFromService(Intent intent) {
        final Context context = getContext();
        if (context == null || intent == null || shouldTerminate) {
            return;
        }
        boolean isBackgroundMusicRunning = isBackgroundMusicRunning();
        BLog.i("AbsPlayer", "is BackgroundMusicService running:" + isBackgroundMusicRunning);
        if (isBackgroundMusicRunning) {
            if (BackgroundMusicService.player instanceof MusicPlaybackController) {
                MusicPlaybackController player = (MusicPlaybackController) BackgroundMusicService.player;
                PlayerContext2 playerController = player.getPlayerController();
                // A missing service controller counts as not busy, which forces the service stop
                // further down.
                final boolean isRestore = playerController != null ? playerController.isPlayerBusy() : false;

                final boolean fromNotification = intent.getBooleanExtra("bundle_key_from_notification", false);
                final Bundle extras = intent.getExtras();
                PlayerParams service_params = (playerController != null && playerController.getPlayerContext() != null) ? playerController.getPlayerContext().params : null;
                PlayerParams intent_params = extras != null ? PlayerParamsStore.restoreParams(context, extras) : null;
                if (!fromNotification && playerController != null && intent_params != null && service_params != null
                        && (intent_params.videoParams.getResolveParams().mCid != service_params.videoParams.getResolveParams().mCid ||
                        !(isRestore))) {
                    // The controller is unmuted and reset before the hand-off. If the service
                    // still reports running, it is sent the STOP action. Otherwise the controller
                    // is stopped, its popups are dismissed and the playback-stopped event is sent
                    // directly.
                    playerController.setMuted(false);
                    playerController.resetPlayer();
                    if (isBackgroundMusicRunning()) {
                        Intent stopIntent = new Intent(getContext(), BackgroundMusicService.class);
                        stopIntent.setAction("tv.danmaku.bili.ui.player.notification.AbsMusicService.STOP");
                        getContext().startService(stopIntent);
                    } else {
                        playerController.onPlaybackStopped();
                        playerController.dismissPopups();
                        playerController.sendEvent("BasePlayerEventPlaybackStoped");
                    }
                } else {
                    // Params held by the service take priority over those read from the intent.
                    // The service controller is passed as the base context so the new controller
                    // builds on it, and a missing key_has_saved_instance counts as a restore.
                    PlayerParams params = service_params != null ? service_params : intent_params;
                    if (params != null) {
                        initPlayerController(params,playerController,intent.getBooleanExtra("key_has_saved_instance", true));
                    }
                }
                // Runs after both branches, so a service whose controller was idle is stopped even
                // when its params were just adopted.
                if (!isRestore) {
                    Intent intentService = new Intent(context, BackgroundMusicService.class);
                    intentService.setAction("tv.danmaku.bili.ui.player.notification.AbsMusicService.STOP");
                    context.startService(intentService);
                }
            }
        } else if (BackgroundMusicService.ended) {
            HandlerFactory.post(0, () -> {
                Intent intentService = new Intent(context, BackgroundMusicService.class);
                intentService.setAction("tv.danmaku.bili.ui.player.notification.AbsMusicService.STOP");
                context.startService(intentService);
            });
        }
    }

    private boolean isBackgroundMusicRunning() {
        return BackgroundMusicService.running;
    }

    /**
     * A shared selection builds a brand-new controller from its params, with no base controller.
     * Nothing is built while the presenter is terminating or has no context.
     */
    private void restoreFromExistingContext() {
        if (sharedContext == null || !sharedContext.available) {
            BLog.w("AbsPlayer", "try restoreFromExistContext, but sharing bundle is null or could not share");
            return;
        }
        if (getContext() != null && !shouldTerminate) {
            createPlayer(sharedContext.params);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (shouldTerminate) {
            return null;
        }
        viewProvider = playerViewFactory.getViewProviderHolder();
        return viewProvider.getRootView(container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (playerController != null) {
            playerController.onViewCreated(view, savedInstanceState);
        }
    }

    public void setSharedContext(PlaybackSelection context) {
        this.sharedContext = context;
    }

    /**
     * Returns the controller's snapshot, of the same type setSharedContext accepts, or null when
     * there is no controller.
     */
    public PlaybackSelection getPlayerInfo() {
        return (playerController == null) ? null : playerController.buildSnapshot();
    }

    protected Intent getActivityIntent() {
        Activity activity = getActivity();
        return (activity != null) ? activity.getIntent() : null;
    }

    /**
     * Any IllegalArgumentException thrown by a restore path is logged and discards the controller.
     * If no controller results, the activity is finished. When the intent has no params, the early
     * return finishes the activity without reaching the final block. On success the stored event
     * listener is attached.
     */
    protected void restorePlayer(Intent intent) {
        Context context = getContext();
        if (context == null || intent == null || shouldTerminate) {
            return;
        }
        try {
            BLog.i("AbsPlayer", "try restore from exist context");
            restoreFromExistingContext();

            if (playerController == null) {
                BLog.i("AbsPlayer", "try restore from service");
                restoreFromService(intent);
            }

            if (playerController == null) {
                BLog.i("AbsPlayer", "try create a new playerController");

                Bundle extras = intent.getExtras();
                // Params come from the intent extras, which onCreate may have filled from saved
                // state.
                PlayerParams params = (extras != null) ? PlayerParamsStore.restoreParams(context, extras) : null;
                if (playerController == null) {
                    if (params == null) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        return;
                    }
                    createPlayer(params);
                }
            }
        } catch (IllegalArgumentException e) {
            BLog.e("AbsPlayer", e);
            playerController = null;
        }

        if (playerController == null) {
            BLog.e("AbsPlayer", "something error, could not create playerController. try to finish activity");
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            ParamsBundle.fromParams(getPlayerParams()).getValue("pref_key_player_enable_vertical_player", enableVerticalPlayer);

            playerController.setEventSink(eventListener);
        }
    }

    /**
     * Overridable hook used by both the shared-context path and the intent path. It always builds
     * without a base controller and with restore set to true.
     */
    protected void createPlayer(@NonNull PlayerParams params) {
        initPlayerController(params,null, true);
    }

    /**
     * Replaces playerController with a newly built one and subscribes to the lock event. The lock
     * flag becomes true only when the first event argument is Boolean.TRUE; no arguments or any
     * other value gives false.
     */
    private void initPlayerController(@NonNull PlayerParams params, @Nullable PlayerContext2 baseContext, boolean restore) {
        PageSelector pageSelector = new PageSelector(params,sharedContext);
        CodecConfigResolver codecContext = createCodecProvider();
        PlayerContext2.Builder builder = new PlayerContext2.Builder();
        playerController = builder.setContext(getContext())
                .setPlayerContext(pageSelector)
                .setConfigStrategy(codecContext)
                .setDelegate(playerViewFactory)
                .build(baseContext,restore);
        playerController.registerEvent((event, args) -> locked = args.length > 0 && Boolean.TRUE.equals(args[0]),
                "BasePlayerEventLockPlayerControllerChanged");
    }

    /**
     * Subclasses override this to change how codec configs are chosen; the default picks and falls
     * back as CodecConfigProvider does.
     */
    protected CodecConfigResolver createCodecProvider() {
        return new CodecConfigProvider();
    }

    /**
     * Needs a controller; calling this while playerController is null throws NullPointerException.
     */
    protected PlayerParams getPlayerParams() {
        return playerController.getPlayerContext().params;
    }

    /**
     * The activity callbacks below map onto controller calls under other names. Start goes to
     * onResume, resume to onStart and finish to onForeground, while create, pause, stop and
     * destroy keep their names.
     */
    @Override
    @CallSuper
    public void onActivityStart() {
        if (null != playerController) {
            playerController.onResume();
        }
    }

    @Override
    @CallSuper
    public void onActivityCreate(Bundle savedInstanceState) {
        if (null != playerController) {
            playerController.onRestoreState(savedInstanceState);
        }
    }

    @Override
    @CallSuper
    public void onActivitySaveInstanceState(Bundle outState) {
        // The marker entry is written whenever outState exists, even when there is no controller
        // to save.
        if (outState != null) {
            outState.putString("key_abs_player", "empty");
        }
        if (null != playerController) {
            playerController.onSaveInstanceState(outState);
        }
    }

    @Override
    @CallSuper
    public void onActivityResume() {
        if (null != playerController) {
            playerController.onStart();
        }
    }

    @Override
    @CallSuper
    public void onActivityPause() {
        if (null != playerController) {
            playerController.onPause();
        }
    }

    @Override
    @CallSuper
    public void beforeActivityFinish() {
        if (null != playerController) {
            playerController.onForeground();
        }
    }

    @Override
    @CallSuper
    public void onActivityDestroy() {
        if (null != playerController) {
            playerController.onDestroy();
        }
    }

    @Override
    public void onActivityStop() {
        if (null != playerController) {
            playerController.onStop();
        }
    }

    /**
     * Without a controller, key, touch and back events report unhandled, so the caller keeps its
     * default handling.
     */
    @Override
    @CallSuper
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return playerController != null && playerController.onKeyDown(keyCode, event);
    }

    @Override
    @CallSuper
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return playerController != null && playerController.onKeyUp(keyCode, event);
    }

    @Override
    @CallSuper
    public boolean onTouchEvent(MotionEvent event) {
        return playerController != null && playerController.onTouchEvent(event);
    }

    @Override
    @CallSuper
    public void onWindowFocusChanged(boolean hasFocus) {
        if (playerController != null) {
            playerController.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    @CallSuper
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (playerController != null) {
            playerController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @CallSuper
    public void onConfigurationChanged(Configuration newConfig) {
        if (playerController != null) {
            playerController.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Multi-window changes reach the controller as a visibility change.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindoMode) {
        if (playerController != null) {
            playerController.onVisibilityChanged(isInMultiWindoMode);
        }
    }

    @Override
    @CallSuper
    public boolean onBackPressed() {
        return playerController != null && playerController.shouldHandleTouch();
    }


    /**
     * Returns 0 when no controller exists.
     */
    public int getPosition() {
        return playerController == null ? 0 : playerController.getCurrentPosition();
    }

    public void setTitle(CharSequence title) {
        if (playerController != null) {
            playerController.onTitleChanged(title);
        }
    }

    public void reload() {
        if (playerController != null) {
            playerController.startPlaybackIfReady();
        }
    }

    public void seekTo(int msec) {
        if (playerController != null) {
            playerController.startPlaybackAt(msec);
        }
    }

    public void stopPlayback() {
        if (playerController != null) {
            playerController.resumeIfNotFinished();
        }
    }

    public void sendEvent(String event, Object... args) {
        if (playerController != null) {
            playerController.sendEvent(event, args);
        }
    }

    public EventHub.EventInvoker getEventInvoker(String name) {
        return playerController == null ? null : playerController.getEventHandler(name);
    }

    public boolean isMediaPlaying() {
        return playerController != null && playerController.isPlayingOrPaused();
    }

    public boolean isVerticalVideo() {
        return playerController != null && playerController.isStartedState();
    }

    public PlayerScreenMode getScreenMode() {
        return playerController == null ? null : playerController.getScreenMode();
    }

    public boolean isControllerShowing() {
        return playerController != null && playerController.isNotLandscape();
    }

    public boolean isInFullscreen() {
        return playerController != null && playerController.isVerticalThumb();
    }

    public VideoInfo2 getPlayerExtras() {
        return playerController == null ? null : playerController.getPlayerInfo();
    }

    /**
     * Width and height read 0 when there is no controller or it reports no info.
     */
    public int getVideoWidth() {
        VideoInfo2 info = getPlayerExtras();
        return info == null ? 0 : info.videoWidth;
    }

    public int getVideoHeight() {
        VideoInfo2 info = getPlayerExtras();
        return info == null ? 0 : info.videoHeight;
    }

    /**
     * Last value seen from the lock event. It starts false and is not reset when a new controller
     * is built.
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Buffering while the buffering view shows or the player is in state 1, as the adapters see it.
     */
    public boolean isBuffering() {
        return playerController != null && (playerController.getPlayerState() == 1
                || viewProvider != null && viewProvider.getBufferingView() != null && viewProvider.getBufferingView().isShowing());
    }

    public boolean isSeeking() {
        return playerController != null && playerController.isVideoSeeking();
    }

    public void stop() {
        if (playerController != null) {
            playerController.stopPlayback();
        }
    }

    /**
     * Moves playback to the position (ms); seekTo switches the page.
     */
    public void seekToPosition(int msec) {
        if (playerController != null) {
            playerController.seekTo(msec);
        }
    }

    public void setScreenMode(PlayerScreenMode mode) {
        if (playerController != null) {
            playerController.setScreenMode(mode);
        }
    }

    /**
     * The listener is stored so restorePlayer can attach it to controllers created later, and is
     * pushed at once to the current one.
     */
    public void setEventListener(PlayerEventListener2 eventListener) {
        this.eventListener = eventListener;
        if (playerController != null) {
            playerController.setEventSink(eventListener);
        }
    }

    /**
     * Applies new params, and does nothing without an activity. With a live controller, only its
     * page selector is replaced, with no shared context. Without a controller but with a view, the
     * root view is swapped in its parent for a fresh provider's view, and the player is rebuilt
     * through restorePlayer from the activity intent. The view and state callbacks are then
     * replayed by hand, and resume and start follow only when the window has focus.
     */
    public void refreshParams(PlayerParams params) {
        Activity activity = getActivity();
        if (activity == null) {
            BLog.e("AbsPlayer", "activity is null!");
            return;
        }
        ParamsBundle paramsBundle = ParamsBundle.fromParams(params);
        paramsBundle.getValue("bundle_key_player_params_changed", true);
        paramsBundle.getValue("pref_key_player_enable_vertical_player", enableVerticalPlayer);
        if (playerController != null) {
            PageSelector pageSelector = new PageSelector(params,null);
            playerController.setPlayerContext(pageSelector);
        } else if (viewProvider != null) {
            View rootView = viewProvider.getRootView(null);
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // With no parent, the old provider and root view stay in place, but the rebuild still
            // runs.
            if (parent != null) {
                parent.removeView(rootView);
                viewProvider = null;
                viewProvider = playerViewFactory.getViewProviderHolder();
                rootView = viewProvider.getRootView(null);
                parent.addView(rootView);
            }
            restorePlayer(getActivityIntent());
            if (playerController == null) {
                return;
            }
            playerController.onViewCreated(rootView, null);
            //这里必须手动调用两个重要的Activity回调
            playerController.onRestoreState((Bundle) null);
            if (activity.hasWindowFocus()) {
                playerController.onResume();
                playerController.onStart();
            }
        } else {
            BLog.e("AbsPlayer", "ViewProvider is null!");
        }
    }

    protected Activity getActivity() {
        if (context instanceof Activity) return (Activity) context;
        return null;
    }

    protected Context getContext() {
        return context;
    }
}
