/*
 * Hosts a player fragment in a container, forwards pause, resume and parameter updates to it, and
 * handles audio focus like the other managers. attach must come first to set the container and
 * FragmentManager. show then either updates an existing BasePlayerFragment or creates a
 * NullPlayerFragment, sets params, adapter and listener, and commits a replace. release removes
 * the fragment and clears all references.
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

public class PlayerFragmentController {

    private FragmentManager fragmentManager;
    private Fragment playerFragment;
    private ViewGroup container;

    // 音频焦点管理
    private int focusState = 0;
    /**
     * Set by a non-duck loss while playing and cleared once the resume branch runs.
     */
    private boolean pausedByFocus = false;
    /**
     * Snapshot of isPlaying on each full loss; it must be true before a resume happens.
     */
    private boolean wasPlaying = false;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                focusState = 2; // has focus
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // 临时失去焦点 or 完全失去焦点, 并且是可播放状态, 都不是duck模式 -> 视为用户主动暂停
                boolean duck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                focusState = duck ? 1 : 0;
                if (isPlaying() && !duck) {
                    pausedByFocus = true;
                }
            }
            applyFocusState();
        }
    };

    /**
     * Example: LOSS_TRANSIENT while playing sets pausedByFocus and wasPlaying to true and pauses
     * through AdFragmentControl. The next GAIN finds the player not playing, resumes it and clears
     * pausedByFocus. The fragment must implement AdFragmentControl or the casts throw.
     */
    private void applyFocusState() {
        if (focusState == 0) {
            wasPlaying = isPlaying();
            // focusLoss, 主动暂停
            if (playerFragment != null && !((AdFragmentControl) playerFragment).isPaused()) {
                ((AdFragmentControl) playerFragment).pauseIfPlaying();
            }
        } else if (pausedByFocus) {
            if (playerFragment != null && !isPlaying() && wasPlaying) {
                ((AdFragmentControl) playerFragment).resumeIfPaused();
            }
            pausedByFocus = false;
        }
    }

    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        return audioFocusListener;
    }

    /**
     * Fragment used by show when no BasePlayerFragment is held; its getAudioFocusListener returns
     * null rather than a listener.
     */
    public static class NullPlayerFragment extends BasePlayerFragment {
        public static BasePlayerFragment create() {
            return new NullPlayerFragment();
        }

        @Override
        public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
            return null;
        }
    }

    public void attach(@NonNull ViewGroup parent, @NonNull FragmentManager fragmentManager) {
        // Runs release first, which clears the fields only if a fragment existed, then stores the
        // new container and manager.
        release();
        this.container = parent;
        this.fragmentManager = fragmentManager;
    }

    public void release() {
        // The references are cleared even when a destroyed FragmentManager means nothing is
        // removed.
        if (playerFragment != null) {
            if (isFragmentAttached()) {
                fragmentManager.beginTransaction()
                        .remove(playerFragment).commitAllowingStateLoss();
            }
            playerFragment = null;
            container = null;
            fragmentManager = null;
        }
    }

    public Fragment getFragment() {
        return playerFragment;
    }

    public void show(PlayerParams playerParams, PlayerDelegateHolder.Delegate delegate, PlayerEventListener2 listener) {
        // Does nothing until attach has supplied a container and a FragmentManager that is not
        // destroyed.
        if (isFragmentAttached() && hasContainer()) {
            // Cancels a pending removeFragmentTask so it cannot remove the fragment being shown.
            HandlerFactory.removeCallbacks(0, removeFragmentTask);
            if (playerFragment instanceof BasePlayerFragment) {
                ((BasePlayerFragment) playerFragment).setPlayerParams(playerParams);
                ((BasePlayerFragment) playerFragment).setAdapter(delegate);
                ((BasePlayerFragment) playerFragment).setEventListener(listener);
                fragmentManager.beginTransaction()
                        .replace(container.getId(), playerFragment)
                        .commitAllowingStateLoss();
            } else {
                release();
                try {
                    playerFragment = NullPlayerFragment.create();
                    ((BasePlayerFragment) playerFragment).setPlayerParams(playerParams);
                    ((BasePlayerFragment) playerFragment).setAdapter(delegate);
                    ((BasePlayerFragment) playerFragment).setEventListener(listener);
                    fragmentManager.beginTransaction()
                            .replace(container.getId(), playerFragment)
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    BLog.d("when removed ,May Cause RunTime Exception");
                }
            }
        }
    }

    public void pausePlayer() {
        // Only a BasePlayerFragment is driven; any other fragment, or none, is ignored.
        if (playerFragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) playerFragment).pauseIfPlaying();
        }
    }

    public void resumePlayer() {
        if (playerFragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) playerFragment).resumeIfPaused();
        }
    }

    public void setVolume(int volume) {
        if (playerFragment instanceof BasePlayerFragment) {
            ((BasePlayerFragment) playerFragment).seekTo(volume);
        }
    }

    private Runnable removeFragmentTask = new Runnable() {
        @Override
        public void run() {
            // Uses an asynchronous commit and clears only the fragment reference, keeping
            // container and fragmentManager for a later show.
            if (playerFragment instanceof BasePlayerFragment && isFragmentAttached()) {
                fragmentManager.beginTransaction().remove(playerFragment).commitAllowingStateLoss();
                playerFragment = null;
            }
        }
    };

    private boolean isFragmentAttached() {
        // Checks only that the FragmentManager exists and is not destroyed, not the fragment's own
        // state.
        return fragmentManager != null && !fragmentManager.isDestroyed();
    }

    public boolean isActive() {
        // Returns the same value as isPlaying.
        return playerFragment instanceof BasePlayerFragment ? ((BasePlayerFragment) playerFragment).isPlaying() : false;
    }

    public boolean isPlaying() {
        return playerFragment instanceof BasePlayerFragment ? ((BasePlayerFragment) playerFragment).isPlaying() : false;
    }

    private boolean hasContainer() {
        return container != null;
    }
}
