/*
 * Wraps a CardPlayerDelegate in a fragment, forwards lifecycle calls to it, and ties its playback
 * to audio focus, global mute changes, the host's lifecycle and fullscreen changes.
 * setPlayerParams and setCallback must be called before onCreate, because a fresh creation passes
 * both to the new delegate. After recreation from saved state only the params come back and no
 * delegate is built. Every delegate-guarded method then does nothing, and onCreateView returns
 * null. resumeIfPaused acts only in player state 4 and pauseIfPlaying only in state 3, so the many
 * callers that use them can repeat calls without effect.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player.CardPlayerDelegate;
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player.CardPlayerFactory;

import tv.danmaku.videoplayer.core.common.AudioFocusManager;

public class PlayerFragment3 extends Fragment implements AdFragmentControl, LifecycleCallback2, MuteListener {

    @Nullable private PlayerParams   playerParams;
    @Nullable private IntEventCallback callback;
    @Nullable private CardPlayerDelegate playerDelegate;

    /**
     * Returned as a plain Fragment; callers cast it to PlayerFragment3 to set params and callback.
     */
    public static Fragment create() {
        return new PlayerFragment3();
    }

    public void setPlayerParams(PlayerParams playerParams) {
        this.playerParams = playerParams;
    }

    public void setCallback(@Nullable IntEventCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore path keeps the saved params but leaves playerDelegate null, and the callback
        // is not restored.
        if (savedInstanceState != null) {
            playerParams = savedInstanceState.getParcelable("bundle_key_player_params");
        } else {
            playerDelegate = new CardPlayerDelegate(true, new CardPlayerFactory(getActivity()));
            playerDelegate.setPlayerParams(playerParams);
            playerDelegate.setExtraListener(callback);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return playerDelegate != null ? playerDelegate.createView(inflater, container, savedInstanceState) : null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (playerDelegate != null) playerDelegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The delegate's onCreate runs here, after its view exists, not in the fragment's own
        // onCreate.
        if (playerDelegate != null) playerDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (playerDelegate != null) playerDelegate.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerDelegate != null) playerDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putParcelable("bundle_key_player_params", playerParams);
        if (playerDelegate != null) playerDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (playerDelegate != null) playerDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerDelegate != null) {
            playerDelegate.onResume();
            // Each resume registers the notifier's shared focus listener and then restarts the
            // player if it is in state 4.
            AudioFocusManager.getInstance().setListener(LiveFollowNotifier.getInstance().getAudioFocusListener(), true);
            resumeIfPaused();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the removal in onDetach, so the mute manager holds the fragment only while
        // it is attached.
        MuteManager.addListener(this);
    }

    @Override
    public void onDetach() {
        MuteManager.removeListener(this);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerDelegate != null) {
            playerDelegate.onPause();
            pauseIfPlaying();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerDelegate != null) {
            playerDelegate.onStop();
            // Abandons focus with the same listener instance registered in onResume.
            AudioFocusManager.getInstance().abandonAudioFocus(LiveFollowNotifier.getInstance().getAudioFocusListener());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerDelegate != null) playerDelegate.onDestroy();
    }

    @Override
    public boolean isPlaying() {
        return playerDelegate != null && playerDelegate.isPlaying();
    }

    @Override
    public void resumeIfPaused() {
        if (playerDelegate != null && playerDelegate.getPlayerState() == 4) {
            // State 4 restarts the player; any other state does nothing.
            playerDelegate.restartPlayer();
        }
    }

    @Override
    public void pauseIfPlaying() {
        if (playerDelegate != null && playerDelegate.getPlayerState() == 3) {
            // State 3 releases the player; any other state does nothing.
            playerDelegate.releasePlayer();
        }
    }

    @Override
    public boolean isPaused() {
        return playerDelegate != null && playerDelegate.getPlayerState() == 4;
    }

    @Override
    public void onDraggingStarted() {
        if (playerDelegate != null) {
            playerDelegate.invokeCommand("player_list_dragging", new Object[0]);
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        if (playerDelegate != null) {
            playerDelegate.invokeCommand("volume_value_changed", volume);
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (playerDelegate != null) {
            // The delegate is muted when enabled is true, and the same flag is then sent as a
            // command.
            playerDelegate.setMuted(enabled);
            playerDelegate.invokeCommand("mute_state_changed", enabled);
        }
    }

    @Override
    public void onHostStart() {
        // Releases whatever fragment the notifier currently hosts, which removes this one when it
        // is the one attached.
        LiveFollowNotifier.getInstance().release();
    }

    @Override
    public void onHostResume() {
        if (isPaused()) {
            resumeIfPaused();
        }
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostStop() {
        if (isPlaying()) {
            pauseIfPlaying();
        }
    }

    @Override
    public void onFullscreenChanged(boolean enabled) {
        // Leaving fullscreen pauses playback. Entering it resumes only a player in state 4.
        if (!enabled) {
            pauseIfPlaying();
        } else if (enabled && isPaused()) {
            resumeIfPaused();
        }
    }
}
