package app.player;

import android.media.AudioManager;

import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.demand.DemandPlayerFragment;

/**
 * The fragment of a small player that a manager puts into a list's container (the mini player, the
 * clip player): the embedded player, given its params, delegate and listener by the manager before
 * it is added; its host pauses and resumes it through {@link AdFragmentControl}.
 */
public abstract class BasePlayerFragment extends DemandPlayerFragment implements AdFragmentControl {

    private boolean pausedByHost;

    /** What a subclass posts its player events to and mutes: this fragment, whose player may not exist yet. */
    protected final BasePlayerFragment playerController = this;

    /**
     * The listener that this player's audio focus changes go to; none by default.
     */
    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        return null;
    }

    /**
     * The params are handed to the player when it is created, and to a running player at once.
     */
    public void setPlayerParams(PlayerParams playerParams) {
        PlaybackSelection selection = new PlaybackSelection();
        selection.params = playerParams;
        setPlayerData(selection);
        bindPlayerParams(playerParams);
    }

    public void setAdapter(PlayerDelegateHolder.Delegate delegate) {
        setAdapterCallback(delegate);
    }

    /**
     * Idle while the player has no use of a back press of its own (no player, or nothing to close).
     */
    public boolean isPlayerIdle() {
        return getPlayerCore() == null || !getPlayerCore().onBackPressed();
    }

    @Override
    public boolean isPlaying() {
        return isPlayingMedia();
    }

    @Override
    public void pauseIfPlaying() {
        if (isPlaying()) {
            pausePlayback();
            pausedByHost = true;
        }
    }

    @Override
    public void resumeIfPaused() {
        if (pausedByHost) {
            pausedByHost = false;
            play();
        }
    }

    @Override
    public boolean isPaused() {
        return pausedByHost;
    }

    @Override
    public void onDraggingStarted() {
        if (getPlayerCore() != null) {
            getPlayerCore().sendEvent("player_list_dragging");
        }
    }

    public void setMute(boolean mute) {
        if (getPlayerCore() != null && getPlayerCore().playerController != null) {
            getPlayerCore().playerController.setMuted(mute);
        }
    }

    public void stopPlayback() {
        stop();
    }

    /** Stops a playing clip (the manager's stopPlayback). */
    public void clearPlayer() {
        stopPlayback();
    }

    /** Plays the held clip on (the manager's resume, and the same clip chosen again). */
    public void releasePlayer() {
        play();
    }

    /** Plays other params: the manager's next clip in the same player. */
    public void resetPlayer(PlayerParams playerParams) {
        setPlayerParams(playerParams);
        play();
    }

    /** The clip has played to its end (the player's state 5, playback completed). */
    public boolean isPlayerEnded() {
        return getPlayerCore() != null && getPlayerCore().playerController != null
                && getPlayerCore().playerController.getPlayerState() == 5;
    }

    /** Asks the light browser's network adapter to check the network again before playing. */
    public void startNetworkAlert() {
        postEvent("ClipPlayerEventStartNetworkAlertPlay");
    }

    public void pausePlayer() {
        pausePlayback();
    }

    public void stopPlayer() {
        stop();
    }

    /** The player's view takes the video's new size. */
    public void resetVideoSize(int width, int height) {
        android.view.View view = getView();
        if (view != null && view.getLayoutParams() != null) {
            view.getLayoutParams().width = width;
            view.getLayoutParams().height = height;
            view.requestLayout();
        }
    }
}
