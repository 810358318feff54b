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
}
