/*
 * Bridges the player and the background music notification. Pause and resume requests from the
 * notification drive PlayerContext, and the resulting state and the metadata built by
 * AbsMusicService go to the Listener set through setListener. The notification host gets this
 * object in the constructor, is told of attach in onAttach, and of detach in release. After
 * release the player and host are null, so later calls no longer touch playback but can still
 * change and report the state.
 */
package app.player;

import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;

import com.bilibili.norraria.blps.playerwrapper.PlayerCallback;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerFeatureConfig;

import tv.danmaku.bili.ui.player.notification.AbsMusicService;
import tv.danmaku.bili.ui.player.notification.NotificationMusicPlayer;

public class MusicPlaybackController implements PlayerCallback, NotificationMusicPlayer {

    @Nullable
    private AbsMusicService musicService;

    @Nullable
    private NotificationMusicPlayer.Listener statusListener;

    @Nullable
    private PlayerContextListener notificationHost;

    @Nullable
    private PlayerContext playerContext;

    private PlayerFeatureConfig adapterContext;

    /**
     * This class writes only 1, 2 or 3 itself; setPlayState can store any value.
     */
    private int playbackState;

    public MusicPlaybackController(AbsMusicService musicService,
                                   PlayerContextListener notificationHost,
                                   PlayerContext playerContext,
                                   PlayerFeatureConfig adapterContext) {
        this.musicService = musicService;
        this.notificationHost = notificationHost;
        // The host receives this object before playerContext is assigned.
        if (this.notificationHost != null) {
            this.notificationHost.attachPlayer(this);
        }
        this.playerContext = playerContext;
        this.adapterContext = adapterContext;
    }

    /**
     * 1 idle/none
     * 2 pause
     * 3 playing
     */
    @Override
    public void refreshState() {
        // Without a host nothing happens, so after release this is a no-op.
        if (notificationHost != null) {
            // 选择状态
            if (isPlaying() && musicService != null) {
                musicService.onPlayerStarted();
                playbackState = 3;
            } else {
                playbackState = 2;
            }
            // 通知状态
            if (statusListener != null) {
                statusListener.onStateChanged(playbackState);
            }
            // 通知metData，进行通知栏
            if (statusListener != null && musicService != null) {
                statusListener.onMetadataChanged(musicService.buildMetadata());
            }
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStop(boolean clearSpec) {
        playbackState = 1;
        // Listeners hear of the stop only when clearSpec is true; the music service is told in
        // both cases.
        if (clearSpec && statusListener != null) {
            statusListener.onStateChanged(playbackState);
        }
        if (musicService != null) {
            musicService.onPlayerStopped();
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        // Any metadata change resumes a paused player and reports playing without checking the
        // player again.
        if (!isPlaying() && playerContext != null) {
            playerContext.resume();
        }
        playbackState = 3;
        if (statusListener != null) {
            statusListener.onStateChanged(playbackState);
        }
        if (statusListener != null) {
            statusListener.onMetadataChanged(metadata);
        }
    }

    @Override
    public void pausePlayback() {
        // The player is paused only if this object recorded playing and the player really is
        // playing; the state becomes 2 either way.
        if (playbackState == 3 && isPlaying() && playerContext != null) {
            playerContext.pause();
        }
        playbackState = 2;
        if (statusListener != null) {
            statusListener.onStateChanged(playbackState);
        }
    }

    @Override
    public void togglePlayback() {
        if (isPlaying()) {
            pausePlayback();
            return;
        }
        // When not playing, resuming goes through onMetadataChanged with fresh metadata; without a
        // music service nothing happens.
        if (musicService != null) {
            // 构建当前的音乐项目运行
            onMetadataChanged(musicService.buildMetadata());
        }
    }

    @Override
    public void playNext() {

    }

    @Override
    public void playPrevious() {

    }

    public void onAttach() {
        if (notificationHost != null) {
            notificationHost.onAttached();
        }
    }

    @Override
    public boolean isPlaying() {
        return playerContext != null ? playerContext.isPlaying() : false;
    }

    @Override
    public void release() {
        // The player is released and the host detached only when the player was prepared; both
        // references are cleared in every case.
        if (playerContext != null && playerContext.isPrepared()) {
            playerContext.setPlayWhenReady(false);
            playerContext.release();
            if (notificationHost != null) {
                notificationHost.onDetached();
            }
        }
        playerContext = null;
        notificationHost = null;
    }

    @Override
    public void setListener(Listener listener) {
        this.statusListener = listener;
    }

    @Override
    public void onPlayStart() {
        // Play start reports 2; playing (3) is reported later by refreshState or onPlayPause.
        playbackState = 2;
        if (statusListener != null) {
            statusListener.onStateChanged(playbackState);
        }
    }

    @Override
    public void onPlayPause() {
        playbackState = isPlaying() ? 3 : 2;
        if (statusListener != null) {
            statusListener.onStateChanged(playbackState);
        }
        if (statusListener != null && musicService != null) {
            statusListener.onMetadataChanged(musicService.buildMetadata());
        }
    }

    @Override
    public void onPlayStop() {
        onStop(true);
    }

    @Override
    public void onPlayerStateChanged(int state) {

    }

    @Override
    public void setPlayState(int state) {
        this.playbackState = state;
    }
}
