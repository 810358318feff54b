/*
 * Bridges an RxMediaPlayer to the notification service and its Listener: notification commands
 * become player calls, and player events become PlaybackStateCompat states. The constructor
 * subscribes to the player's state, current-source and play-mode streams, each delayed 2000 ms and
 * then delivered on the main thread, and keeps all three in one CompositeSubscription. playState
 * is shared by those handlers and the command methods, each of which overwrites it before telling
 * the listener. release() clears the subscriptions and nulls player, listener and service; onStop
 * ends by calling it, and every method that touches the player checks it for null, so those become
 * no-ops afterwards.
 */
package com.bilibili.music.app.base.mediaplayer;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.player.AppResources11;
import app.player.ErrorLogger2;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import app.player.ToastUtils;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayListProxy;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.player.notification.AbsMusicService;
import tv.danmaku.bili.ui.player.notification.NotificationMusicPlayer;

class MusicPlaybackNotifier implements NotificationMusicPlayer {

    private AbsMusicService service;
    private RxMediaPlayer<MediaSource> player;
    /**
     * Holds all three stream subscriptions so that release() can cancel them together.
     */
    private final CompositeSubscription subscriptions;
    /**
     * Holds the PlaybackStateCompat constant most recently set.
     */
    private int playState;
    private Listener listener;
    private StopListener stopListener;

    public interface StopListener {
        /**
         * Called once per onStop, after player.stop() and before release().
         */
        void onStopped();
    }

    public MusicPlaybackNotifier(AbsMusicService service,
                                 RxMediaPlayer<MediaSource> player,
                                 StopListener stopListener) {
        this.service = service;
        this.player = player;
        this.stopListener = stopListener;
        this.subscriptions = new CompositeSubscription();

        // setup subscriptions
        Subscription subscription = this.player.observeState()
                .delay(2000, TimeUnit.MILLISECONDS)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(
                        new Action1<RxMediaPlayer.PlayerState>() {
                            @Override
                            public void call(RxMediaPlayer.PlayerState state) {
                                onPlayerStateChanged(state);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                ErrorLogger2.report(throwable);
                            }
                        }
                );
        // The state subscription created above is added here together with the other two, so that
        // clear() cancels it too.
        subscriptions.addAll(this.player.observeCurrentSource()
                .delay(2000, TimeUnit.MILLISECONDS)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(media -> {
                    onMediaChanged(media);
                }, RxErrorAction.createWithTag("Notification info stream")), this.player.observePlayMode()
                .delay(2000, TimeUnit.MILLISECONDS)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(new Action1<PlayMode>() {
                    @Override
                    public void call(PlayMode playMode) {
                        onPlayerModeChanged(playMode);
                    }
                }, RxErrorAction.create()), subscription);
    }

    @Override
    public void refreshState() {
        BLog.d("music_bg_playback", "init");
        if (player != null) {
            // Only the playing path tells the service playback started and pushes the current
            // completion-action code; the paused path does neither.
            if (isPlaying()) {
                service.onPlayerStarted();
                playState = PlaybackStateCompat.STATE_PLAYING;
                service.setCompletionAction(PlayModeCodes.toCode(player.getPlayMode()));
            } else {
                playState = PlaybackStateCompat.STATE_PAUSED;
            }
            if (listener != null) {
                listener.onStateChanged(playState);
            }
            // Metadata is forwarded only when a current source exists.
            if (listener != null && player.getCurrentSource() != null) {
                listener.onMetadataChanged(service.getMetadata());
            }
        }
    }

    @Override
    public void onReady() {
        BLog.d("music_bg_playback", "start");
        // ignore
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat media) {
        BLog.d("music_bg_playback", "play");

        // Despite receiving metadata, this starts playback, reports PLAYING, then forwards the
        // same metadata object it was given.
        if (player != null) {
            player.play();
            playState = PlaybackStateCompat.STATE_PLAYING;
            if (listener != null) {
                listener.onStateChanged(playState);
            }
            if (listener != null) {
                listener.onMetadataChanged(media);
            }
        }
    }

    @Override
    public void pausePlayback() {
        BLog.d("music_bg_playback", "pause");

        if (player != null) {
            player.pause();
            playState = PlaybackStateCompat.STATE_PAUSED;
            if (listener != null) {
                listener.onStateChanged(playState);
            }
        }
    }

    @Override
    public void togglePlayback() {
        BLog.d("music_bg_playback", "playPause");
        if (player != null) {
            // playState is not touched here; the new state reaches the listener later through the
            // delayed state stream.
            player.togglePlayPause();
        }
    }

    @Override
    public void playNext() {
        BLog.d("music_bg_playback", "skipToNext");

        if (player != null) {
            // The listener sees SKIPPING_TO_NEXT, then fresh metadata, then PLAYING, which is
            // reported without checking whether the player actually started.
            playState = PlaybackStateCompat.STATE_SKIPPING_TO_NEXT;
            dispatchState(playState);
            player.next();
            if (listener != null && player.getCurrentSource() != null) {
                listener.onMetadataChanged(service.getMetadata());
            }
            playState = PlaybackStateCompat.STATE_PLAYING;
            dispatchState(playState);
        }
    }

    @Override
    public void playPrevious() {
        BLog.d("music_bg_playback", "skipToPrevious");

        if (player != null) {
            playState = PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS;
            dispatchState(playState);
            boolean isFMPlaylist = player.getPlayListProxy().getCurrentType()
                    == PlayListProxy.PlayListType.FM;
            // FM playlists cannot step back, so a toast is shown instead, but the same SKIPPING
            // then PLAYING sequence is still dispatched.
            if (isFMPlaylist) {
                ToastUtils.showShort(service, service.getString(AppResources11.string.music_fm_toPre));
            } else {
                player.previous();
            }
            if (listener != null && player.getCurrentSource() != null) {
                listener.onMetadataChanged(service.getMetadata());
            }
            playState = PlaybackStateCompat.STATE_PLAYING;
            dispatchState(playState);
        }
    }

    @Override
    public void toggleMode() {
        BLog.d("music_bg_playback", "toggleMode");
        if (player != null) {
            boolean isFMPlaylist = player.getPlayListProxy().getCurrentType() == PlayListProxy.PlayListType.FM;
            // In an FM playlist the play mode stays fixed and no toast is shown.
            if (isFMPlaylist) {
                // do nothing
            } else {
                PlayMode playMode = player.switchPlayMode();
                // switchPlayMode returns the new mode; the toast is a fixed prefix followed by
                // that mode's label.
                String strModeChanged = "播放模式已切换为：" + service.getString(getPlayModeStringRes(PlayModeCodes.toCode(playMode)));
                ToastUtils.showShort(service, strModeChanged);
            }
        }
    }

    @Override
    public void onStop(boolean notify) {
        BLog.d("music_bg_playback", "stop");

        if (player != null) {
            playState = PlaybackStateCompat.STATE_STOPPED;
            // With notify false, the listener never receives STOPPED, but the player is still
            // stopped and released.
            if (notify && listener != null) {
                listener.onStateChanged(playState);
            }
            player.stop();

            if (stopListener != null) {
                stopListener.onStopped();
            }

            // release() must come last because it nulls the player and service used above;
            // stopListener is not cleared by it.
            release();
        }
    }

    @Override
    public void release() {
        BLog.d("music_bg_playback", "release");

        // unsubscribe
        subscriptions.clear();
        player = null;
        listener = null;
        service = null;
    }

    @Override
    public boolean isPlaying() {
        BLog.d("music_bg_playback", "isPlaying");
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Codes map as 0 to list loop, 1 to random and 2 to single loop; any other code returns 0.
     */
    public static int getPlayModeStringRes(int mode) {
        int ret = 0;
        switch (mode) {
            case 0:
                ret = AppResources11.string.music_playmode_listloop;
                break;
            case 2:
                ret = AppResources11.string.music_playmode_singleloop;
                break;
            case 1:
                ret = AppResources11.string.music_playmode_random;
                break;
            default:
                break;
        }
        return ret;
    }

    private void dispatchState(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void setPlayState(int state) {
        // Only records the state; unlike the other setters of playState, it does not notify the
        // listener.
        playState = state;
    }

    private void onPlayerStateChanged(RxMediaPlayer.PlayerState state) {
        BLog.d("music_bg_playback", "onPlayerStateChanged, cur state is[" + state.ordinal() + "]");
        // Idle, stopped, paused, completed, ended and preparing-then-pause all report PAUSED;
        // started, prepared and preparing-then-start report PLAYING; any other state leaves
        // playState as it was and notifies nothing.
        switch (state) {
            case IDLE:
            case STOPPED:
            case PAUSED:
            case COMPLETED:
            case PREPARING_THEN_PAUSE:
            case ENDED:
                playState = PlaybackStateCompat.STATE_PAUSED;
                if (listener != null) {
                    listener.onStateChanged(playState);
                }
                break;
            case STARTED:
            case PREPARING_THEN_START:
            case PREPARED:
                playState = PlaybackStateCompat.STATE_PLAYING;
                if (listener != null) {
                    listener.onStateChanged(playState);
                }
                break;
        }
    }

    private void onMediaChanged(MediaSource media) {
        BLog.d("music_bg_playback", "onMediaChanged, cur media is[" + (media == null ? "" : media.getName()) + "]");
        // The state comes from isPlaying() rather than the media; a null media still reports the
        // state but skips the metadata.
        playState = isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        // Exceptions from the listener or the service are reported here instead of ending the
        // stream.
        try {
            if (listener != null) {
                listener.onStateChanged(playState);
            }
            if (listener != null && media != null) {
                MediaMetadataCompat mediaMetadata = service.getMetadata();
                listener.onMetadataChanged(mediaMetadata);
            }
        } catch (Exception e) {
            ErrorLogger2.report(e);
        }
    }

    private void onPlayerModeChanged(PlayMode playMode) {
        BLog.d("music_bg_playback", "onPlayerModeChanged, cur mode is[" + playMode.ordinal() + "]");
        // The service gets the new mode's completion-action code before metadata is refreshed, and
        // the refresh happens only when a current source exists.
        service.setCompletionAction(PlayModeCodes.toCode(playMode));
        if (listener != null && player.getCurrentSource() != null) {
            MediaMetadataCompat mediaMetadata = service.getMetadata();
            listener.onMetadataChanged(mediaMetadata);
        }
    }
}
