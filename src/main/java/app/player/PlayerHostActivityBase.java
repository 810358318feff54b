/*
 * Embeds a DemandPlayerFragment into a container of the host FragmentActivity instead of launching
 * a separate player activity, and exposes that fragment's playback controls and state. start and
 * startPreloaded build fresh params, mark whether playback was started by the user, and call
 * attachFragment. attachFragment creates the fragment on first use and only rebinds params
 * afterwards. Most other methods forward to the fragment and, while none is attached, do nothing
 * or return a neutral value such as 0, false, null or VERTICAL_THUMB. The fragment field is
 * cleared only by detachFragment.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.AnimRes;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import tv.danmaku.biliplayer.api.PlayerApiWrapper;
import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.demand.DemandPlayerFragment;
import tv.danmaku.biliplayer.features.remote.RemotePresenterPlayer;

public abstract class PlayerHostActivityBase extends PlayerLaunchBuilder {

    /**
     * Set only by attachFragment and cleared by detachFragment; null means no player is attached.
     */
    protected DemandPlayerFragment playerFragment;
    protected PlayerEventListener2 playerListener;

    /**
     * Supplies the adapter callback given to each newly created fragment, with the host activity
     * as argument.
     */
    protected abstract PlayerDelegateHolder.Delegate createAdapter(Activity activity);

    public PlayerHostActivityBase setListener(PlayerEventListener2 listener) {
        // Stored first so attachFragment can hand it to a fragment created later; an already
        // attached fragment gets it immediately.
        this.playerListener = listener;
        if (playerFragment != null) {
            playerFragment.setEventListener(playerListener);
        }
        return this;
    }

    public int getCurrentPosition() {
        return playerFragment == null ? 0 : playerFragment.getCurrentPosition();
    }

    /** The video's length in ms, 0 while no fragment or player is there. */
    public int getDuration() {
        AbsPlayerPresenter core = playerFragment == null ? null : playerFragment.getPlayerCore();
        return core == null || core.playerController == null ? 0 : core.playerController.getDuration();
    }

    public boolean isPaused() {
        // Reports paused when no fragment exists; getState returns 0 in that case, so isStopped is
        // true then as well.
        return playerFragment == null || getState() == 4;
    }

    /**
     * The player's play state (0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed),
     * 0 while no fragment or player is there.
     */
    public int getState() {
        AbsPlayerPresenter core = playerFragment == null ? null : playerFragment.getPlayerCore();
        return core == null || core.playerController == null ? 0 : core.playerController.getPlayerState();
    }

    public boolean isCompleted() {
        return getState() == 5;
    }

    public boolean isStopped() {
        return getState() == 0;
    }

    public boolean isLoading() {
        return getState() == 1;
    }

    public void setMuted(boolean muted) {
        AbsPlayerPresenter core = playerFragment == null ? null : playerFragment.getPlayerCore();
        if (core != null && core.playerController != null) {
            core.playerController.setMuted(muted);
        }
    }

    /**
     * Sends an event to the player's adapters (for example the background-playing pause).
     */
    public void dispatchEvent(String event, Object... args) {
        AbsPlayerPresenter core = playerFragment == null ? null : playerFragment.getPlayerCore();
        if (core != null) {
            core.sendEvent(event, args);
        }
    }

    /**
     * The video player takes its source from the params that start() builds: there is no other
     * source to switch to.
     */
    public void setSource(String source) {
    }

    public boolean isRemoteControl() {
        // Remote control is detected by runtime type: true only when the fragment's player core is
        // a RemotePresenterPlayer.
        return playerFragment != null && playerFragment.getPlayerCore() instanceof RemotePresenterPlayer;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return playerFragment != null && playerFragment.dispatchKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return playerFragment != null && playerFragment.dispatchKeyUp(keyCode, event);
    }

    public VideoInfo2 getPlaybackInfo() {
        return playerFragment == null ? null : playerFragment.getPlaybackInfo();
    }

    public int getVideoWidth() {
        return playerFragment == null ? 0 : playerFragment.getVideoWidth();
    }

    public int getVideoHeight() {
        return playerFragment == null ? 0 : playerFragment.getVideoHeight();
    }

    public boolean isLocked() {
        return playerFragment != null && playerFragment.isLocked();
    }

    public boolean isBuffering() {
        return playerFragment != null && playerFragment.isBuffering();
    }

    public PlayerScreenMode getScreenMode() {
        return playerFragment != null ? playerFragment.getScreenMode() : PlayerScreenMode.VERTICAL_THUMB;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return playerFragment != null && playerFragment.dispatchTouchEvent(event);
    }

    public void setControlsVisible(boolean visible) {
        if (playerFragment != null) {
            playerFragment.setControllerShown(visible);
        }
    }

    public void detachFragment() {
        // Removal needs a FragmentActivity context. executePendingTransactions runs the removal
        // before the field is cleared, so a later attachFragment creates a fresh fragment.
        if (playerFragment != null && context instanceof FragmentActivity) {
            FragmentActivity fa = (FragmentActivity) context;
            fa.getSupportFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
            fa.getSupportFragmentManager().executePendingTransactions();
            playerFragment = null;
        }
    }

    public boolean isSeeking() {
        return playerFragment != null && playerFragment.isSeeking();
    }

    public void pause() {
        if (playerFragment != null) {
            playerFragment.pausePlayback();
        }
    }

    public void play() {
        if (playerFragment != null) {
            playerFragment.play();
        }
    }

    public void stop() {
        if (playerFragment != null) {
            playerFragment.stop();
        }
    }

    public void showMessage(String text) {
        if (playerFragment != null) {
            playerFragment.showTip(text);
        }
    }

    public int seekTo(long position) {
        return playerFragment == null ? 0 : playerFragment.seekTo(position);
    }

    public void setPlayerMode(int mode) {
        if (playerFragment != null) {
            playerFragment.setPlayerMode(mode);
        }
    }

    public Object invokeService(String service, Object... args) {
        return playerFragment != null ? playerFragment.postEvent(service, args) : null;
    }

    public PlayerApiWrapper getService(String service) {
        return playerFragment != null ? playerFragment.getService(service) : null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (playerFragment != null) {
            playerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Overrides the builder's start: params are rebuilt and shown in this activity's own container
     * rather than sent by intent to a separate player activity.
     */
    @Override public PlayerLaunchBuilder start() {
        this.params = createParams();
        ParamsBundle paramsBundle = ParamsBundle.fromParams(params);
        // Marks this play as started by the user; startPreloaded sets the same key to false.
        paramsBundle.putSerializable("bundle_key_play_started_by_user", true);
        attachFragment();
        return this;
    }

    public PlayerLaunchBuilder startPreloaded() {
        this.params = createParams();
        ParamsBundle paramsBundle = ParamsBundle.fromParams(params);
        paramsBundle.putSerializable("bundle_key_play_started_by_user", false);
        // set preload extra param
        params.videoParams.getResolveParams().mExtraParams.set("is_player_preload", true);
        attachFragment();
        return this;
    }

    public PlayerLaunchBuilder resume() {
        // Reuses the params from the last start and does not reattach, so with no fragment the
        // flag is set but nothing plays.
        ParamsBundle paramsBundle = ParamsBundle.fromParams(params);
        paramsBundle.putSerializable("bundle_key_play_started_by_user", true);
        play();
        return this;
    }

    protected void attachFragment() {
        // extras must already be set; a container id of 0 or a context that is not a
        // FragmentActivity skips attaching without any error.
        int container = extras.getInt("key_video_container_res_id", 0);
        if (container == 0 || !(context instanceof FragmentActivity)) {
            return;
        }

        FragmentActivity fa = (FragmentActivity) context;
        // The params are persisted through PlayerParamsStore and the extras copied into the
        // activity's intent before any fragment work.
        PlayerParamsStore.saveParams(fa, extras, params);
        Intent intent = fa.getIntent();
        if (intent != null) {
            intent.putExtras(extras);
        }

        if (playerFragment == null) {
            playerFragment = new DemandPlayerFragment();
            playerFragment.updatePlayerParams(params);
            playerFragment.setAdapterCallback(createAdapter(fa));
            if (playerListener != null) {
                playerFragment.setEventListener(playerListener);
            }

            // commitNow adds the fragment synchronously, so player calls that follow can reach it
            // at once; allowing state loss lets this run even after the activity has saved its
            // state.
            fa.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(getEnterAnimation(), 0)
                    .replace(container, playerFragment, "player.fragment")
                    .commitNowAllowingStateLoss();
        } else {
            // An existing fragment keeps its adapter and listener and only receives the new
            // params.
            playerFragment.bindPlayerParams(params);
        }
    }

    /**
     * 0 means no enter animation; subclasses may return an animation resource instead.
     */
    protected @AnimRes
    int getEnterAnimation() {
        return 0;
    }

    /**
     * Acts only when a fragment exists: marks the play as started by the user and asks the
     * fragment to play the given page.
     */
    protected void playFrom(int page) {
        if (playerFragment != null) {
            ParamsBundle bundle = ParamsBundle.fromParams(params);
            bundle.putSerializable("bundle_key_play_started_by_user", true);
            playerFragment.playPage(page);
        }
    }
}
