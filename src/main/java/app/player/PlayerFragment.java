/*
 * Hosts an inline video player in a support Fragment by passing lifecycle calls and playback
 * commands to an AbstractEndController created in onCreate. Two flags, attached and active, record
 * whether the fragment is in place and whether its host is in the foreground. Host callbacks,
 * fullscreen changes and player events read these flags to choose between pausing and resuming. A
 * PlayerEventTracker is started in onCreate from values in the PlayerParams bundle and is reported
 * and cleared in onStop. saveAndPause gives up audio focus and marks the playlist state as
 * retained, so host pause and stop leave playback alone until resetPlaylistState clears the mark.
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

import com.alibaba.fastjson.JSONObject;
import com.bilibili.norraria.listplayer.video.player.AbstractEndController;
import com.bilibili.norraria.listplayer.video.player.InlinePlayerPresenter;
import com.bilibili.norraria.listplayer.video.report.PlayerEventTracker;
import com.bilibili.commons.StringUtils;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.videoplayer.core.common.AudioFocusManager;

public class PlayerFragment extends Fragment implements AdFragmentControl, LifecycleCallback2, ToggleListener, Source, VolumeMuteListener, InlinePlayerControl {
    @Nullable
    private PlayerParams playerParams;
    @Nullable
    private AbstractEndController playerDelegate;
    @Nullable
    private PlayerEventListener2 eventListener;
    @Nullable
    private PlayerEventTracker eventTracker;
    /**
     * Parsed from the string given to setExtras and sent with the end_mask_prepare event; null
     * when that string was empty or null.
     */
    @Nullable
    private JSONObject extras;

    /**
     * Only the value 1 matters: together with a positive headDurationMs, it makes the prepared
     * event set progress to headDurationMs.
     */
    private int prepareMode;
    private int headDurationMs;
    /**
     * Snapshot written by saveAndPause and cleared in place by resetPlaylistState; its retained
     * flag stops onHostPause and onHostStop from pausing.
     */
    protected PlaybackSelection playlistState = new PlaybackSelection();

    // lifecycle related
    private boolean attached = false;
    /**
     * active follows host resume, pause and stop and setActive; attached follows onAttach,
     * onDetach, fullscreen changes and setAttached. The first-frame handler pauses when either
     * flag is false.
     */
    private boolean active = false;

    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    public void setPlayerParams(PlayerParams playerParams) {
        this.playerParams = playerParams;
    }

    /**
     * An empty or null string clears extras; any other text must be a JSON object, and a fastjson
     * parse failure reaches the caller.
     */
    public void setExtras(String extras) {
        if (!StringUtils.isEmpty((CharSequence) extras)) {
            this.extras = JSONObject.parseObject(extras);
        } else {
            this.extras = null;
        }
    }

    public void setPrepareMode(int prepareMode) {
        this.prepareMode = prepareMode;
    }

    public void setHeadDurationSeconds(int headDurationSeconds) {
        // Uses int arithmetic, so 15 seconds gives 15000 ms and inputs above 2147483 seconds
        // overflow; zero or a negative value turns off the head seek on prepare.
        this.headDurationMs = headDurationSeconds * 1000;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring from saved state replaces any params set through setPlayerParams, so the
        // bundle, tracker and delegate below all see the saved ones.
        if (savedInstanceState != null) {
            playerParams = savedInstanceState.getParcelable("bundle_key_player_params");
        }
        eventTracker = new PlayerEventTracker();
        final ParamsBundle bundle = ParamsBundle.fromParams(playerParams);
        // The stored value is cast to Long, which matches what PlayerParamsBuilder writes; 0L is
        // the fallback passed to getValue.
        final long startTime = (Long) bundle.getValue("inline_start_time", (Object) 0L);
        eventTracker.startWatchDog(startTime);
        final Object from = bundle.getValue("bundle_key_player_params_jump_from", (Object) 0);
        eventTracker.putExtra("from", from);
        // With no params object, the avid extra is 0.
        final long avid = playerParams == null ? 0 : playerParams.getAvid();
        eventTracker.putExtra("avid", avid);
        // The delegate is created and bound only here, so the lifecycle forwards below skip their
        // work while playerDelegate is still null.
        playerDelegate = createPlayer();
        playerDelegate.bindParams(playerParams);
        playerDelegate.onCreate(savedInstanceState);
        // Internal handling runs first; then every event, whatever its type, goes to the listener
        // set through setEventListener.
        playerDelegate.setEventListener(new PlayerEventListener2() {
            @Override
            public void onEvent(int type, Object... extra) {
                // 1030: prepared, 1033: first frame rendered
                if (type == 1030) {
                    if (eventTracker != null) {
                        eventTracker.split2(PlayerEventTracker.Entry.ON_PLAYER_PREPARED);
                        playerDelegate.sendEvent("end_mask_prepare", extras, prepareMode);
                        // Example: prepareMode 1 with setHeadDurationSeconds(15) sets progress to
                        // 15000 once the player is prepared; any other mode skips this.
                        if (prepareMode == 1 && headDurationMs > 0) {
                            playerDelegate.setProgress(headDurationMs);
                        }
                    }
                } else if (type == 1033) {
                    if (eventTracker != null) {
                        eventTracker.split2(PlayerEventTracker.Entry.ON_PLAYER_FIRST_FRAME);
                    }
                    // A first frame that arrives while the fragment is detached or its host is
                    // inactive is paused at once, so a hidden player does not keep running.
                    if (!attached || !active) {
                        pauseIfPlaying();
                    }
                } else if (type == 1028) {
                    // For event 1028 the same pause applies, but only while the delegate position
                    // is 3.
                    if (playerDelegate.getPosition() == 3 && (!attached || !active)) {
                        pauseIfPlaying();
                    }
                }
                if (eventListener != null) {
                    eventListener.onEvent(type, extra);
                }
            }
        });
    }

    /**
     * Factory called once from onCreate, which runs after onAttach, so getActivity() has a host;
     * subclasses can override it to supply another controller.
     */
    protected AbstractEndController createPlayer() {
        return new InlinePlayerPresenter(true, getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return playerDelegate != null ? playerDelegate.onCreateView(inflater, container, savedInstanceState) : null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (playerDelegate != null) {
            playerDelegate.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (playerDelegate != null) {
            playerDelegate.onActivityCreate(savedInstanceState);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Registering before super.onAttach and setting both flags lets volume and mute callbacks
        // reach this fragment from the start; onDetach undoes all three.
        SoundStateManager.registerListener(this);
        super.onAttach(context);
        attached = true;
        active = true;
    }

    @Override
    public void onDetach() {
        SoundStateManager.unregisterListener(this);
        super.onDetach();
        attached = false;
        active = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (playerDelegate != null) {
            playerDelegate.onActivityStart();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerDelegate != null) {
            playerDelegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("bundle_key_player_params", playerParams);
        if (playerDelegate != null) {
            playerDelegate.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (playerDelegate != null) {
            playerDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerDelegate != null) {
            playerDelegate.onActivityResume();
            // Each resume routes audio focus changes to the shared ListPlayerManager listener
            // again.
            AudioFocusManager.getInstance().setListener(ListPlayerManager.getInstance().getAudioFocusListener(), true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerDelegate != null) {
            playerDelegate.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerDelegate != null) {
            playerDelegate.beforeActivityFinish();
        }
        // Timing is ended before it is logged and reported, and it is cleared only after the
        // report.
        if (eventTracker != null) {
            eventTracker.endWatchDog();
            eventTracker.logWatchDog();
            eventTracker.report();
            eventTracker.clearWatchDog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerDelegate != null) {
            playerDelegate.onActivityDestroy();
        }
    }

    @Override
    public boolean isPlaying() {
        return playerDelegate != null && playerDelegate.isMediaPlaying();
    }

    @Override
    public void resumeIfPaused() {
        if (playerDelegate != null && canPlay()) {
            // Focus for STREAM_MUSIC is requested only when SoundStateManager reports sound as
            // disabled; the focus listener is installed either way before reload restarts
            // playback.
            if (!SoundStateManager.isSoundEnabled()) {
                AudioFocusManager.getInstance().requestAudioFocus(ListPlayerManager.getInstance().getAudioFocusListener(),
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            AudioFocusManager.getInstance().setListener(ListPlayerManager.getInstance().getAudioFocusListener(), true);
            playerDelegate.reload();
        }
    }

    @Override
    public void pauseIfPlaying() {
        // Any delegate position except 5 leads to stopPlayback; without a delegate nothing
        // happens.
        if (playerDelegate != null && playerDelegate.getPosition() != 5) {
            playerDelegate.stopPlayback();
        }
    }

    @Override
    public boolean isPaused() {
        // Position 4 is also one of the two states canPlay accepts for resuming.
        return playerDelegate != null && playerDelegate.getPosition() == 4;
    }

    public void releasePlayer() {
        if (playerDelegate != null) {
            playerDelegate.onHide();
        }
    }

    @Override
    public int getCurrentPosition() {
        // Returns the delegate's getPosition value, the same state code canPlay switches on, not a
        // playback time; it is 0 without a delegate.
        return playerDelegate != null ? playerDelegate.getPosition() : 0;
    }

    @Override
    public void pausePlayer() {
        pauseIfPlaying();
    }

    @Override
    public void clearPlayback() {
        releasePlayer();
    }

    /**
     * The attached flag is not checked here, so callers that need it test it themselves, as
     * onHostResume does.
     */
    public boolean canPlay() {
        if (!active || playerDelegate == null) {
            return false;
        }
        // Only positions 0 and 4 allow a resume; any other value, including 3 and 5 that are
        // tested elsewhere, gives false.
        switch (playerDelegate.getPosition()) {
        default:
            return false;
        case 0:
        case 4:
            return true;
        }
    }

    public void setEventListener(PlayerEventListener2 listener) {
        this.eventListener = listener;
    }

    @Override
    public boolean isSameVideo(long avid) {
        // False when no params are bound, so an unbound fragment never matches, not even avid 0.
        return playerParams != null && (playerParams.getAvid() == avid);
    }

    @Nullable
    @Override
    public PlaybackSelection getPlaylistState() {
        return playlistState;
    }

    @Override
    public void saveAndPause() {
        // Unregisters from sound state changes and gives up audio focus before taking the
        // delegate's playlist snapshot.
        SoundStateManager.unregisterListener(this);
        AudioFocusManager.getInstance().abandonAudioFocus(ListPlayerManager.getInstance().getAudioFocusListener());
        AudioFocusManager.getInstance().removeListener(ListPlayerManager.getInstance().getAudioFocusListener());
        if (playerDelegate != null) {
            if (playlistState != null) {
                playlistState = playerDelegate.getPlayerInfo();
                // retained makes onHostPause and onHostStop skip pauseIfPlaying until
                // resetPlaylistState sets it back to false.
                playlistState.retained = true;
            }
            playerDelegate.restoreFromExistingContext();
        }
    }

    @Override
    public void resetPlaylistState() {
        if (playlistState != null) {
            // Fields are cleared on the existing object rather than replacing it, so anyone
            // holding the result of getPlaylistState sees the reset.
            playlistState.item = null;
            playlistState.extra = null;
            playlistState.index = 0;
            playlistState.retained = false;
        }
        if (playerDelegate != null) {
            playerDelegate.onDetach();
        }
    }

    @Override
    public void onDraggingStarted() {
        if (playerDelegate != null) {
            playerDelegate.sendEvent("player_list_dragging");
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        if (playerDelegate != null) {
            playerDelegate.sendEvent("volume_value_changed", volume);
        }
    }

    @Override
    public void onMuteChanged(boolean mute) {
        if (playerDelegate != null) {
            playerDelegate.setMuted(mute);
            playerDelegate.sendEvent("mute_state_changed", mute);
            if (!mute) {
                AudioFocusManager.getInstance().requestAudioFocus(ListPlayerManager.getInstance().getAudioFocusListener(),
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    private boolean isPlaylistMarked() {
        return playlistState != null && playlistState.retained;
    }

    @Override
    public void onHostStart() {
        // Releases the shared ListPlayerManager singleton whenever the host starts.
        ListPlayerManager.getInstance().release();
    }

    @Override
    public void onHostResume() {
        active = true;
        if (attached) {
            resumeIfPaused();
        }
    }

    @Override
    public void onHostPause() {
        active = false;
        // A retained playlist state leaves playback running through a host pause; otherwise the
        // player is stopped.
        if (!isPlaylistMarked()) {
            pauseIfPlaying();
        }
    }

    @Override
    public void onHostStop() {
        active = false;
        if (!isPlaylistMarked()) {
            pauseIfPlaying();
        }
    }

    @Override
    public void onFullscreenChanged(boolean isAttached) {
        // attached takes the new value; false stops playback, while true tries to resume through
        // canPlay, which still requires active.
        attached = isAttached;
        if (!isAttached) {
            pauseIfPlaying();
            return;
        }
        if (isAttached) {
            resumeIfPaused();
        }
    }

    @Override
    public void setActive(boolean isActive) {
        // Changes only the flag and does not pause or resume the player.
        this.active = isActive;
    }

    @Override
    public void setAttached(boolean isAttached) {
        this.attached = isAttached;
    }
}
