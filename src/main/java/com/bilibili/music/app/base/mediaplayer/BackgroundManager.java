/*
 * Reports this process's foreground state, and in the main process the player's playing state, to
 * ForegroundStateProvider through a ForegroundStateClient, so every app process shares one view of
 * them. install subscribes once. uninstall cancels pending delayed work, releases the client and
 * clears the subscriptions, so a later install can subscribe again. Outside the main process, each
 * newly opened activity triggers a delayed check. If playback is reported and the float permission
 * is missing, the user is asked for it, and a refusal broadcasts a stop request and shows a toast.
 */
package com.bilibili.music.app.base.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import app.player.ActivityTracker2;
import app.player.AppResources11;
import app.player.FloatAudioManager;
import app.player.PlaybackPermission;
import app.player.ProcessUtils;

import com.bilibili.music.app.base.rx.RxErrorAction;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxErrorHandler;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import rx.subscriptions.CompositeSubscription;

import tv.danmaku.android.log.BLog;

class BackgroundManager implements BackgroundLifecycle {

    /**
     * Guard that makes repeated install calls a no-op until unsubscribe resets it.
     */
    private boolean subscribed = false;

    private Context context;

    private CompositeSubscription subscriptions;

    private ForegroundStateProvider.ForegroundStateClient foregroundClient;

    /**
     * Bound to the main looper, so the delayed permission check runs on the main thread and can be
     * cancelled in unsubscribe.
     */
    private Handler handler;

    BackgroundManager(Context context) {
        subscriptions = new CompositeSubscription();
        this.context = context;
        handler = new Handler(Looper.getMainLooper());

    }

    @Override
    public void install() {
        subscribe2();
    }

    @Override
    public void uninstall() {
        BLog.d("music_bg_manager", "uninstall");

        unsubscribe();
    }

    private void subscribe2() {
        if (subscribed)
            return;
        subscribed = true;

        foregroundClient = new ForegroundStateProvider.ForegroundStateClient(context);

        // Each foreground change is written with Process.myPid(), so the provider keeps one entry
        // per process; errors are dropped.
        subscriptions.add(ActivityTracker2.observeForeground()
                        .subscribe(foreground -> foregroundClient.setForeground(Process.myPid(), foreground),
                                error -> {
                                }));

        // Only the main process reports the playing flag; other processes read it back through
        // foregroundClient.isPlaying().
        if (ProcessUtils.isMainProcess()) {
            // PREPARED is dropped, so it neither sets nor clears the flag. STARTED and
            // PREPARING_THEN_START map to true and every other state to false.
            // distinctUntilChanged skips repeated writes, e.g. PREPARING_THEN_START followed by
            // STARTED writes true only once.
            subscriptions.add(MusicContext.ensureTracker().getRxPlayer().observeState()
                            .filter(state -> state != RxMediaPlayer.PlayerState.PREPARED)
                            .map(state -> state == RxMediaPlayer.PlayerState.STARTED ||
                                    state == RxMediaPlayer.PlayerState.PREPARING_THEN_START)
                            .distinctUntilChanged()
                            .subscribe((playing) -> foregroundClient.setPlaying(playing), new RxErrorHandler("music_bg_manager getPlayerStateObservable")));
        } else {
            // Passes only events with state 1 where the activity count grew and the activity is
            // still referenced, i.e. a newly added live activity.
            subscriptions.add(ActivityTracker2.observeActivities()
                            .filter(event -> event.state == 1 && event.count > event.previousCount
                                    && event.activity.get() != null)
                            .subscribe(event -> {
                                        // Playing is checked now and again after 1000 ms, so the
                                        // prompt appears only if playback is still reported after
                                        // the delay and the float permission is still missing.
                                        if (foregroundClient.isPlaying()) {
                                            handler.postDelayed(() -> {
                                                boolean playing = foregroundClient.isPlaying();
                                                boolean hasPermission = FloatAudioManager.hasPermission();
                                                if (playing && !hasPermission) {
                                                    // Both the tracker's reference and its target are
                                                    // checked because the activity may have been
                                                    // collected during the delay.
                                                    if (ActivityTracker2.getInstance().getCurrentActivity() != null && ActivityTracker2.getInstance().getCurrentActivity().get() != null) {
                                                        FloatAudioManager.checkPermission((Context) ActivityTracker2.getInstance().getCurrentActivity().get(), new PlaybackPermission.PermissionListener() {
                                                            @Override
                                                            public void onDenied() {
                                                                notifyPlaybackStopped();
                                                            }

                                                            @Override
                                                            public void onCancelled() {
                                                                notifyPlaybackStopped();
                                                            }
                                                        });
                                                    }
                                                }
                                            }, 1000);

                                        }
                                    }, RxErrorAction.create()
                            )

            );
        }
    }

    /**
     * Asks the playback side to stop by broadcasting the BILI_MUSIC_BEHAVIOR action with the
     * playstop URL, then shows the music_not_allow toast.
     */
    private void notifyPlaybackStopped() {
        Intent intent = new Intent("BILI_MUSIC_BEHAVIOR");
        intent.putExtra("key_url", "bilibili://music/playstop");
        context.sendBroadcast(intent);
        ToastUtils.showShort(context, AppResources11.StringRes2.music_not_allow);
    }

    /**
     * Resets the guard first so install can run again. The CompositeSubscription is cleared rather
     * than unsubscribed, which keeps it usable for the next install.
     */
    private void unsubscribe() {
        subscribed = false;
        handler.removeCallbacksAndMessages(null);
        if (foregroundClient != null) {
            foregroundClient.release();
        }
        subscriptions.clear();
    }
}
