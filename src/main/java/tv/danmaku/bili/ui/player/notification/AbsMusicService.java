package tv.danmaku.bili.ui.player.notification;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.player.IntPair;
import app.player.IntPair2;
import app.player.PlayerSettings;

/**
 * Base of the background playback service. Its media session drives the attached player (play,
 * pause, next, previous, stop) and shows the state and metadata that the player reports, in the
 * session and in the playback notification, whose buttons come back as broadcasts to the same
 * controls. An intent with the STOP action releases the player and stops the service.
 */
public abstract class AbsMusicService extends Service implements NotificationMusicPlayer.Listener, PlaybackController {
    /** The notification's id while the service plays in the foreground. */
    static final int NOTIFICATION_ID = 2333;
    private static final String ACTION_PREFIX = "com.bilibili.player.music.notification.";
    /** Pink, the notification's colour when its art gives none. */
    private static final int DEFAULT_COLOR = 0xFFFB7299;

    protected NotificationMusicPlayer musicPlayer;
    private MediaSessionCompat session;
    private PlaybackStateCompat playbackState;
    private MusicNotificationBuilder notificationBuilder;
    private int completionAction;
    private MediaSessionCompat.Callback controls;

    /** The notification's buttons: each action is the session control of the same name. */
    private final BroadcastReceiver buttons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction() == null ? "" : intent.getAction().substring(ACTION_PREFIX.length());
            switch (action) {
                case "play":
                    controls.onPlay();
                    break;
                case "pause":
                    controls.onPause();
                    break;
                case "next":
                    controls.onSkipToNext();
                    break;
                case "prev":
                    controls.onSkipToPrevious();
                    break;
                case "stop":
                    controls.onStop();
                    break;
                case "toggle_mode":
                    if (musicPlayer != null) {
                        musicPlayer.toggleMode();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "BackgroundMusic");
        notificationBuilder = new MusicNotificationBuilder(this, this);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"play", "pause", "next", "prev", "stop", "toggle_mode"}) {
            filter.addAction(ACTION_PREFIX + action);
        }
        registerReceiver(buttons, filter);
        session.setCallback(controls = new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                if (musicPlayer != null && !musicPlayer.isPlaying()) {
                    musicPlayer.togglePlayback();
                }
            }

            @Override
            public void onPause() {
                if (musicPlayer != null) {
                    musicPlayer.pausePlayback();
                }
            }

            @Override
            public void onSkipToNext() {
                if (musicPlayer != null) {
                    musicPlayer.playNext();
                }
            }

            @Override
            public void onSkipToPrevious() {
                if (musicPlayer != null) {
                    musicPlayer.playPrevious();
                }
            }

            @Override
            public void onStop() {
                release();
                stopSelf();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "tv.danmaku.bili.ui.player.notification.AbsMusicService.STOP".equals(intent.getAction())) {
            release();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(buttons);
        release();
        if (session != null) {
            session.release();
        }
        super.onDestroy();
    }

    public void onPlayerStarted() {
        if (session != null) {
            session.setActive(true);
        }
    }

    public void onPlayerStopped() {
        if (musicPlayer != null) {
            musicPlayer.saveProgress();
        }
        if (session != null) {
            session.setActive(false);
        }
    }

    /**
     * What the player does when a video ends (next, pause, loop, quit, loop the list).
     */
    public void setCompletionAction(int action) {
        completionAction = action;
    }

    public MediaMetadataCompat getMetadata() {
        return buildMetadata();
    }

    @Override
    public PlaybackStateCompat getPlaybackState() {
        return playbackState;
    }

    /** The notification's mode: the completion action. */
    @Override
    public int getPlayMode() {
        return completionAction;
    }

    /** first: the notification style of the settings (0 custom, 1 media style); second: its colour. */
    public IntPair2 getNotificationConfig() {
        IntPair2 config = new IntPair2();
        config.first = PlayerSettings.MiscSettings.getNotificationStyle(this);
        config.second = DEFAULT_COLOR;
        return config;
    }

    /** Shows the player's track and state in the foreground notification. */
    private void updateNotification() {
        Notification notification = notificationBuilder == null ? null : notificationBuilder.buildNotification(null);
        if (notification != null) {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (session != null) {
            long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            playbackState = new PlaybackStateCompat.Builder().setActions(actions)
                    .setState(state, getProgress(), 1.0f).setActiveQueueItemId(getQueueIndex()).build();
            session.setPlaybackState(playbackState);
            updateNotification();
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        if (session != null) {
            session.setMetadata(metadata);
            updateNotification();
        }
    }

    public void release() {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    public abstract MediaMetadataCompat buildMetadata();

    public abstract boolean isReady();

    public abstract boolean isPrepared();

    public abstract int getQueueIndex();

    public abstract int getProgress();

    public abstract IntPair getPlaybackInfo();
}
