/*
 * Keeps one process-wide player fragment and places it in a container that the caller supplies
 * through attach. The play call reuses the held BasePlayerFragment when one exists, otherwise it
 * creates a ClipPlayerEmptyFragment; in both cases the fragment is committed into the container.
 * The other playback methods forward to that fragment and do nothing when none is held. The audio
 * focus listener turns focus changes into audioFocusState and resumeOnFocus. applyAudioFocusState
 * then pauses the fragment on loss and resumes it on regain if it was playing before.
 */
package app.player;

import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class PlayerHolder {

    /**
     * Player fragment used by play; it returns no audio focus listener of its own.
     */
    public static class ClipPlayerEmptyFragment extends BasePlayerFragment {

        public static BasePlayerFragment create() {
            BasePlayerFragment f = new ClipPlayerEmptyFragment();
            return f;
        }

        @Override
        public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
            return null;
        }

    }

    // 0: focus lost, 1: focus lost but may duck, 2: focus held
    private int audioFocusState = AudioManager.AUDIOFOCUS_NONE;
    /**
     * Captured when focus drops to NONE, so that regaining focus resumes only a clip that was
     * playing at the moment of loss.
     */
    private boolean wasPlayingBeforeFocusLoss;

    private Fragment fragment;

    private ViewGroup container;
    private FragmentManager fragmentManager;
    private static PlayerHolder instance;

    /**
     * Lazily creates the single instance, and takes the class lock only while it is still null.
     */
    public static PlayerHolder getInstance() {
        if (instance == null) {
            synchronized (PlayerHolder.class) {
                if (instance == null) {
                    instance = new PlayerHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Example: a transient loss while playing sets the state to NONE, records wasPlaying as true
     * and pauses. A later GAIN sets the state to 2; since resumeOnFocus is set and the clip is
     * paused, it resumes and the flag is cleared.
     */
    private void applyAudioFocusState() {
        if (audioFocusState == AudioManager.AUDIOFOCUS_NONE) {
            wasPlayingBeforeFocusLoss = isPlaying();
            if (fragment != null) {
                if (!((AdFragmentControl) fragment).isPaused()) {
                    ((AdFragmentControl) fragment).pauseIfPlaying();
                }
            }
        } else {
            // The ducking state 1 also lands here, but it never sets resumeOnFocus, so ducking
            // does not pause or resume playback.
            if (resumeOnFocus) {
                if (fragment != null) {
                    if (!isPlaying() && wasPlayingBeforeFocusLoss) {
                        ((AdFragmentControl) fragment).resumeIfPaused();
                    }
                }
                resumeOnFocus = false;
            }
        }
    }

    /**
     * Set only by a full or transient loss while the clip is playing; cleared once a non-NONE
     * state has been applied.
     */
    private boolean resumeOnFocus;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // GAIN maps to state 2, CAN_DUCK to 1, and LOSS or LOSS_TRANSIENT to NONE. Any other
            // change value keeps the previous state, but the state is still re-applied.
            boolean hasLostFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                audioFocusState = 2;
            } else if (hasLostFocus || canDuck) {
                audioFocusState = canDuck ? 1
                        : AudioManager.AUDIOFOCUS_NONE;
                if (isPlaying() && !canDuck) {
                    resumeOnFocus = true;
                }
            }
            applyAudioFocusState();
        }
    };

    /**
     * Removes the held fragment only when it is a BasePlayerFragment and the manager is alive;
     * otherwise the reference is kept.
     */
    private Runnable removeFragmentTask = new Runnable() {
        @Override
        public void run() {
            if (fragment instanceof BasePlayerFragment) {
                if (isFragmentManagerAlive()) {
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    fragment = null;
                }

            }
        }
    };

    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        return audioFocusListener;
    }

    /**
     * Any previously held fragment is removed from the old manager before the new container and
     * manager are stored.
     */
    public void attach(@NonNull ViewGroup container, @NonNull FragmentManager fragmentManager) {
        detach();
        this.container = container;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Does nothing when no fragment is held, so container and manager stay set in that case.
     */
    public void detach() {
        if (fragment != null) {
            if (isFragmentManagerAlive()) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            // Cleared even when the manager is gone, so a destroyed manager does not keep the
            // fragment referenced here.
            fragment = null;
            container = null;
            fragmentManager = null;
        }
    }

    /**
     * Requires a prior attach. Without a live manager and a container, the call is silently
     * ignored.
     */
    public void play(PlayerParams playerParams, PlayerDelegateHolder.Delegate adapter, PlayerEventListener2 eventListener) {
        if (isFragmentManagerAlive() && hasContainer()) {
            // Cancels any pending run of removeFragmentTask so that it cannot remove the fragment
            // that is about to be reused.
            HandlerFactory.removeCallbacks(0, removeFragmentTask);
            if (fragment instanceof BasePlayerFragment) {
                ((BasePlayerFragment) fragment).setPlayerParams(playerParams);
                ((BasePlayerFragment) fragment).setAdapter(adapter);
                ((BasePlayerFragment) fragment).setEventListener(eventListener);
                // The reused fragment receives the new params, adapter and listener before it is
                // placed in the container again.
                fragmentManager.beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
            } else {
                // Removes a held fragment that is not a player fragment; when fragment is null,
                // this clears nothing.
                detach();
                try {
                    fragment = ClipPlayerEmptyFragment.create();
                    ((BasePlayerFragment) fragment).setPlayerParams(playerParams);
                    ((BasePlayerFragment) fragment).setAdapter(adapter);
                    ((BasePlayerFragment) fragment).setEventListener(eventListener);
                    fragmentManager.beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
                } catch (Exception e) {
                    // Any exception while creating or committing the fragment is only logged;
                    // fragment may then hold a fragment that was never committed.
                    BLog.d("when removed ,May Cause RunTime Exception");
                }

            }
        }
    }

    /**
     * Resuming only restarts the fragment's network alert; playback itself is not resumed here.
     */
    public void resume() {
        if (fragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) fragment).startNetworkAlert();
        }
    }

    public void pause() {
        if (fragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) fragment).pausePlayer();
        }
    }

    public void stop() {
        if (fragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) fragment).stopPlayer();
        }
    }

    public void seekTo(int second) {
        if (fragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) fragment).seekTo(second);
        }
    }

    private boolean hasContainer() {
        return container != null;
    }

    private boolean isFragmentManagerAlive() {
        // A destroyed manager would reject transactions, so every commit path checks this first.
        return fragmentManager != null && !fragmentManager.isDestroyed();
    }

    public boolean isPlaying() {
        if (fragment instanceof BasePlayerFragment) {
            return ((BasePlayerFragment) fragment).isPlaying();
        } else {
            return false;
        }
    }

    public void release() {
        if (fragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) fragment).releasePlayer();
        }
    }


    public void updateLayout(int width, int height) {
        if (fragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) fragment).resetVideoSize(width, height);
        }
    }
}
