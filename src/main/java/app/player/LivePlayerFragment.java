/*
 * Wraps a live-list player delegate in a support Fragment and forwards lifecycle callbacks to it.
 * Play, pause, volume and mute requests from ListPlayerManager and SoundStateManager become
 * delegate calls. The delegate is built only when the fragment is created without saved state.
 * After a restore liveController stays null, so each method guarded on it does nothing and
 * onCreateView returns no view. Resume and unmute use ListPlayerManager's shared audio focus
 * listener, and host lifecycle signals release the manager's whole slot.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.listplayer.live.player.LiveListPlayerDelegate;
import com.bilibili.norraria.listplayer.live.player.LiveListPlayerFactory;

import tv.danmaku.videoplayer.core.common.AudioFocusManager;

public class LivePlayerFragment extends Fragment implements AdFragmentControl, LifecycleCallback2, VolumeMuteListener {

    private @Nullable
    LiveListPlayerDelegate liveController;

    /**
     * Must be set before the fragment is created, because onCreate hands it to the delegate;
     * onSaveInstanceState also saves it.
     */
    private @Nullable
    PlayerParams playerParams;
    /**
     * Like playerParams, it is read only in onCreate, so setting it afterwards never reaches the
     * delegate.
     */
    private @Nullable
    IntEventCallback playerCallback;

    public static Fragment create() {
        return new LivePlayerFragment();
    }

    public void setPlayerParams(PlayerParams playerParams) {
        this.playerParams = playerParams;
    }

    public void setPlayerCallback(@Nullable IntEventCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore branch reads back the params that onSaveInstanceState wrote under the same
        // key.
        if (savedInstanceState != null) {
            playerParams = savedInstanceState.getParcelable("bundle_key_player_params");
        } else {
            liveController = new LiveListPlayerDelegate(true, new LiveListPlayerFactory(getActivity()));
            liveController.setPlayerParams(playerParams);
            liveController.setExtraListener(playerCallback);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return liveController == null ? null : liveController.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (liveController != null) {
            liveController.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (liveController != null) {
            // The delegate's onCreate runs here, after createView and onViewCreated, so its view
            // already exists and is wired.
            liveController.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (liveController != null) {
            liveController.onStart();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (liveController != null) {
            liveController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("bundle_key_player_params", playerParams);
        if (liveController != null) {
            liveController.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (liveController != null) {
            liveController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (liveController != null) {
            liveController.onResume();
            if (!SoundStateManager.isSoundEnabled()) {
                AudioFocusManager.getInstance().requestAudioFocus(ListPlayerManager.getInstance().getAudioFocusListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            // Registers the shared listener on every resume. resumeIfPaused then restarts the
            // player if the delegate reports state 4.
            AudioFocusManager.getInstance().setListener(ListPlayerManager.getInstance().getAudioFocusListener(), true);
            resumeIfPaused();
        }
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration spans attach to detach, so volume and mute changes reach the fragment even
        // while it is stopped. Duplicate registration is ignored.
        SoundStateManager.registerListener(this);
    }

    @Override
    public void onDetach() {
        SoundStateManager.unregisterListener(this);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (liveController != null) {
            liveController.onPause();
            pauseIfPlaying();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (liveController != null) {
            liveController.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (liveController != null) {
            liveController.onDestroy();
        }
    }

    /************************************************************************************************
     *                                            Controls
     ***********************************************************************************************/

    @Override
    public boolean isPlaying() {
        return liveController != null && liveController.isPlaying();
    }

    @Override
    public void resumeIfPaused() {
        // Restarts only when the delegate reports state 4; pauseIfPlaying releases only at state
        // 3. Any other state makes both calls no-ops.
        if (liveController != null && liveController.getPlayerState() == 4) {
            liveController.restartPlayer();
        }
    }

    @Override
    public void pauseIfPlaying() {
        if (liveController != null && liveController.getPlayerState() == 3) {
            liveController.releasePlayer();
        }
    }

    @Override
    public boolean isPaused() {
        return liveController != null && liveController.getPlayerState() == 4;
    }

    @Override
    public void onDraggingStarted() {
        if (liveController != null) {
            // Sends the dragging command with an empty argument array.
            liveController.invokeCommand("player_list_dragging", new Object[0]);
        }
    }

    /************************************************************************************************
     *                                           Sound State
     ***********************************************************************************************/
    @Override
    public void onVolumeChanged(int volume) {
        if (liveController != null) {
            liveController.invokeCommand("volume_value_changed", volume);
        }
    }

    @Override
    public void onMuteChanged(boolean mute) {
        if (liveController != null) {
            // Mute is applied to the delegate and also sent as a command. Only unmuting requests
            // focus, through the manager's shared listener, so later focus changes return to
            // ListPlayerManager.
            liveController.setMuted(mute);
            liveController.invokeCommand("mute_state_changed", mute);
            if (!mute) {
                AudioFocusManager.getInstance().requestAudioFocus(ListPlayerManager.getInstance().getAudioFocusListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    /************************************************************************************************
     *                                             生命周期
     ***********************************************************************************************/
    @Override
    public void onHostStart() {
        // Host start, stop and resume each release the manager's slot, which removes this fragment
        // too; host pause changes nothing.
        ListPlayerManager.getInstance().release();
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostStop() {
        ListPlayerManager.getInstance().release();
    }

    @Override
    public void onHostResume() {
        ListPlayerManager.getInstance().release();
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // Only leaving fullscreen releases; entering it changes nothing.
        if (!isFullscreen) {
            ListPlayerManager.getInstance().release();
        }
    }
}
