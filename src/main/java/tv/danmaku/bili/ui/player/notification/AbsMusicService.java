package tv.danmaku.bili.ui.player.notification;

import android.app.Service;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.player.IntPair;

/**
 * Base of the background playback service. Its media session drives the attached player (play,
 * pause, next, previous, stop) and shows the state and metadata that the player reports. An intent
 * with the STOP action releases the player and stops the service.
 */
public abstract class AbsMusicService extends Service implements NotificationMusicPlayer.Listener {

    protected NotificationMusicPlayer musicPlayer;
    private MediaSessionCompat session;
    private int completionAction;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "BackgroundMusic");
        session.setCallback(new MediaSessionCompat.Callback() {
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
    public void onStateChanged(int state) {
        if (session != null) {
            long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            session.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions)
                    .setState(state, getProgress(), 1.0f).setActiveQueueItemId(getQueueIndex()).build());
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        if (session != null) {
            session.setMetadata(metadata);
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
