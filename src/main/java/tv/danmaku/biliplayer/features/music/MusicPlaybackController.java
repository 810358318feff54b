package tv.danmaku.biliplayer.features.music;

import android.media.session.PlaybackState;
import android.support.v4.media.MediaMetadataCompat;

import app.player.AppResources14;
import app.player.MainSettingsStore;
import app.player.PlaybackCallback;
import app.player.PlayerContext2;

import tv.danmaku.bili.ui.player.notification.AbsMusicService;
import tv.danmaku.bili.ui.player.notification.NotificationMusicPlayer;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;

/**
 * Bridges a PlayerContext2 player and an AbsMusicService notification. Notification commands
 * (toggle, pause, next, previous, release) become player calls. Player callbacks become
 * PlaybackState codes pushed to the listener, usually followed by the service's current metadata.
 * The controller registers itself as the player listener at construction and removes that
 * registration in release, after which playerController and adapter are null. playState holds the
 * last code set; skips report a skipping code first and STATE_PLAYING afterwards. Completion-mode
 * changes are applied to the service, saved in MainSettingsStore and announced with a toast.
 */
public class MusicPlaybackController implements NotificationMusicPlayer, PlaybackCallback {

    private static final String TAG = MusicPlaybackController.class.getSimpleName();

    private AbsMusicService musicService;
    private PlayerContext2 playerController;
    private PlayerAdapter adapter;
    private NotificationMusicPlayer.Listener listener;
    private int playState;
    private ConfigReader playerParams;

    /**
     * musicService is used without null checks elsewhere and must be non-null; the listener
     * registration happens only when a controller is given.
     */
    public MusicPlaybackController(AbsMusicService musicService, PlayerContext2 playerController, ConfigReader playerParams, PlayerAdapter adapter) {
        this.musicService = musicService;
        this.playerController = playerController;
        this.adapter = adapter;
        if (this.playerController != null) {
            this.playerController.setPlayerListener(this);
        }
        this.playerParams = playerParams;
    }

    @Override
    public void refreshState() {
        if (playerController != null) {
            // Only a started player notifies the service and pushes its completion mode; in both
            // branches the listener then gets the state and then the metadata.
            if (isPlaying()) {
                musicService.onPlayerStarted();
                int mode = playerController.getPlayerContext().params.videoParams.completionMode;
                playState = PlaybackState.STATE_PLAYING;
                musicService.setCompletionAction(mode);
            } else {
                playState = PlaybackState.STATE_PAUSED;
            }

            if (null != listener) {
                listener.onStateChanged(playState);
            }

            if (null != listener) {
                listener.onMetadataChanged(musicService.getMetadata());
            }
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStop(boolean force) {
        // The stop is always recorded and passed to the service, but the listener hears it only
        // when force is true, as it is from onPause.
        playState = PlaybackState.STATE_STOPPED;
        if (force && null != listener) {
            listener.onStateChanged(playState);
        }
        musicService.onPlayerStopped();
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        // Treats new metadata as a play request: a player that is not started is asked to start,
        // and STATE_PLAYING is reported whether or not it actually began.
        if (!isPlaying() && playerController != null) {
            playerController.startPlaybackIfReady();
        }
        playState = PlaybackState.STATE_PLAYING;
        if (null != listener) {
            listener.onStateChanged(playState);
        }
        if (null != listener) {
            listener.onMetadataChanged(metadata);
        }
    }

    @Override
    public void pausePlayback() {
        // The player is called only when both the stored state and the player agree it is playing;
        // paused is reported in every case.
        if (playState == PlaybackState.STATE_PLAYING && isPlaying() && playerController != null) {
            playerController.resumeIfNotFinished();
        }
        playState = PlaybackState.STATE_PAUSED;
        if (null != listener) {
            listener.onStateChanged(playState);
        }
    }

    @Override
    public void togglePlayback() {
        if (isPlaying()) {
            pausePlayback();
        } else {
            // Playing is done by sending the service's current metadata through onMetadataChanged,
            // which starts the player.
            onMetadataChanged(musicService.getMetadata());
        }
    }

    @Override
    public void playNext() {
        playState = PlaybackState.STATE_SKIPPING_TO_NEXT;
        dispatchState(playState);
        // adapter must still be set, so this cannot run after release; an expanded UGC season view
        // skips through an adapter event with seek enabled (true for next, false for previous),
        // otherwise the player switches resource directly.
        if (PlayerUgcVideoViewModel.isExpanded(adapter.getActivity())) {
            PlayerUgcVideoViewModel.setSeekEnabled(adapter.getActivity(), true);
            adapter.postEvent("DemandPlayerEventUgcSeasonPlayNext", true);
        } else if (playerController != null) {
            playerController.switchToNextResource(true);
        }
        // Metadata and the final PLAYING state follow the switch request at once, so the listener
        // sees SKIPPING_TO_NEXT, metadata, then PLAYING.
        if (null != listener) {
            listener.onMetadataChanged(musicService.getMetadata());
        }
        playState = PlaybackState.STATE_PLAYING;
        dispatchState(playState);
    }

    @Override
    public void playPrevious() {
        playState = PlaybackState.STATE_SKIPPING_TO_PREVIOUS;
        dispatchState(playState);
        if (PlayerUgcVideoViewModel.isExpanded(adapter.getActivity())) {
            PlayerUgcVideoViewModel.setSeekEnabled(adapter.getActivity(), false);
            adapter.postEvent("DemandPlayerEventUgcSeasonPlayPrevious", true);
        } else if (playerController != null) {
            playerController.switchToPreviousResource();
        }
        if (null != listener) {
            listener.onMetadataChanged(musicService.getMetadata());
        }
        playState = PlaybackState.STATE_PLAYING;
        dispatchState(playState);
    }

    @Override
    public void saveProgress() {
        if (playerController != null) {
            playerController.saveProgress();
        }
    }

    @Override
    public boolean isPlaying() {
        // Returns false once release has cleared the controller.
        return playerController != null ? playerController.isStartedState() : false;
    }

    @Override
    public void release() {
        // Only a busy player is unmuted and stopped; the listener is unhooked before the reference
        // is dropped so the player stops calling back.
        if (playerController != null && playerController.isPlayerBusy()) {
            playerController.setMuted(false);
            playerController.stopPlayback();
        }
        if (playerController != null) {
            playerController.setPlayerListener(null);
        }
        playerController = null;
        adapter = null;
    }

    @Override
    public void setListener(Listener l) {
        this.listener = l;
    }

    @Override
    public void onResume() {
        playState = PlaybackState.STATE_PAUSED;
        if (null != listener) {
            listener.onStateChanged(playState);
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        playState = playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
        if (null != listener) {
            listener.onStateChanged(playState);
        }
        if (null != listener) {
            listener.onMetadataChanged(musicService.getMetadata());
        }
    }

    @Override
    public void onPause() {
        // Delegates to onStop(true), so the listener hears STATE_STOPPED and the service is told
        // the player stopped.
        onStop(true);
    }

    @Override
    public void onProgress(int mode) {
        // The mode is applied to the service and saved as a string under the completion-action
        // preference, so it is restored in later sessions.
        musicService.setCompletionAction(mode);
        showModeToast(mode);
        MainSettingsStore.getInstance().putString(musicService, "pref_player_completion_action_key3", String.valueOf(mode));
        if (null != listener) {
            listener.onMetadataChanged(musicService.getMetadata());
        }
    }

    private void showModeToast(int mode) {
        // The toast goes through the adapter, so this also requires that release has not run.
        PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToast((CharSequence) musicService.getString(
                AppResources14.Strings.player_notification_mode_toggle_toast,
                musicService.getString(getTitleResId(mode))
        )));
    }

    /**
     * Maps completion modes 0 to 4 to their title strings; any other value, for example -1, falls
     * back to the "next" title.
     */
    public static int getTitleResId(int playMode) {
        int resId;
        switch (playMode) {
            case 0:
                resId = AppResources14.Strings.Player_options_title_action_next;
                break;

            case 1:
                resId = AppResources14.Strings.Player_options_title_action_pause;
                break;

            case 2:
                resId = AppResources14.Strings.Player_options_title_action_loop;
                break;

            case 3:
                resId = AppResources14.Strings.Player_options_title_action_quit;
                break;

            case 4:
                resId = AppResources14.Strings.Player_options_title_action_next_loop;
                break;

            default:
                resId = AppResources14.Strings.Player_options_title_action_next;
        }
        return resId;
    }

    private void dispatchState(int state) {
        if (null != listener) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void setPlayState(int state) {
        // Stores the state without notifying the listener.
        playState = state;
    }

    public PlayerContext2 getPlayerController() {
        return playerController;
    }

}
