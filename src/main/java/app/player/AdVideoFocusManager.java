/*
 * Process-wide singleton that holds the current ad video fragment and pauses or resumes it as
 * audio focus changes. attachFragment replaces any previous fragment by committing a new one into
 * the given container. The playback helpers forward only when that fragment is an AdVideoFragment.
 * The focus listener records the new focus state and a resume flag, then updateFocusState pauses
 * on loss and resumes on regain only if the ad had been playing.
 */
package app.player;

import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.bilibili.base.BiliContext;

import tv.danmaku.android.log.BLog;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

public class AdVideoFocusManager {

    /**
     * volatile pairs with the double-checked lock in getInstance so that other threads see a fully
     * built instance.
     */
    private static volatile AdVideoFocusManager instance;
    private FragmentManager fragmentManager;
    private Fragment fragment;
    private ViewGroup container;
    /**
     * Set when focus is lost while the ad plays, except for duck-able losses, and cleared after
     * the next update that is not FOCUS_NONE.
     */
    private boolean resumeOnFocus;
    private boolean wasPlaying;

    private static final int FOCUS_NONE = 0;   // 无焦点
    private static final int FOCUS_CAN_DUCK = 1;
    private static final int FOCUS_GAINED = 2;

    private int focusState = FOCUS_NONE;


    public AudioManager.OnAudioFocusChangeListener getFocusListener() {
        return focusListener;
    }

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            if (i == AudioManager.AUDIOFOCUS_GAIN) {
                focusState = FOCUS_GAINED;
            } else if (i == AudioManager.AUDIOFOCUS_LOSS ||
                    i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                    i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

                // 自动暂停
                boolean withDuck = i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                // A duck-able transient loss maps to FOCUS_CAN_DUCK, which updateFocusState treats
                // like holding focus, so the ad keeps playing. Full and transient losses map to
                // FOCUS_NONE and pause it.
                focusState = withDuck ? FOCUS_CAN_DUCK : FOCUS_NONE;
                // This runs before updateFocusState pauses anything, so isAdPlaying still reports
                // the state from before the loss.
                if (isAdPlaying() && !withDuck) {
                    resumeOnFocus = true;
                }

            }
            updateFocusState();
        }

    };

    public static AdVideoFocusManager getInstance() {
        if (instance == null) {
            synchronized (AdVideoFocusManager.class) {
                if (instance == null) {
                    instance = new AdVideoFocusManager();
                }
            }
        }
        return instance;
    }

    private AdVideoFocusManager() {
        // Registration happens once, when the single instance is created, using the application
        // context.
        AudioEventReceiver.register(BiliContext.getApplication());
    }

    private void updateFocusState() {
        if (focusState == FOCUS_NONE) {
            // Trace: with the ad playing, AUDIOFOCUS_LOSS_TRANSIENT sets resumeOnFocus, then
            // wasPlaying becomes true here and the fragment pauses. On AUDIOFOCUS_GAIN the ad is
            // not playing and wasPlaying is true, so it resumes and the flag clears.
            wasPlaying = isAdPlaying();
            if (fragment != null && !((AdFragmentControl) fragment).isPaused()) {
                ((AdFragmentControl) fragment).pauseIfPlaying();
            }
        } else {
            if (resumeOnFocus) {
                if (fragment != null && !isAdPlaying()) {
                    if (wasPlaying) {
                        ((AdFragmentControl) fragment).resumeIfPaused();
                    }
                }
                resumeOnFocus = false;
            }
        }
    }

    public void attachFragment(FragmentManager fragmentManager, ViewGroup container, AdFragmentFactory autoPlayResult) {
        // Does nothing when the manager is null or destroyed, or the container or factory is null;
        // the previous fragment then stays attached.
        if (fragmentManager == null || fragmentManager.isDestroyed() || container == null || autoPlayResult == null) {
            return;
        }
        // The old fragment is removed before the fields are replaced, so only one ad fragment is
        // held at a time.
        detachFragment();

        this.fragmentManager = fragmentManager;
        this.container = container;
        try {
            this.fragment = autoPlayResult.createFragmentWithListener(
                    (eventType, data) -> {
                        // Player event listener
                    }
            );
            // Only an AdVideoFragment is committed; any other result is kept in the field but
            // never added to the container.
            if (fragment instanceof AdVideoFragment) {
                FragmentTransaction ft = this.fragmentManager.beginTransaction();
                ft.replace(this.container.getId(), this.fragment);
                // Committing now and running pending transactions makes the fragment live before
                // this method returns, so calls such as seekTo can follow at once.
                ft.commitNowAllowingStateLoss();
                this.fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            // Failures while creating or committing are logged and otherwise swallowed.
            BLog.d("ad video played with an fatal exception");
        }
    }

    private boolean isFragmentAttached() {
        return fragmentManager != null && !fragmentManager.isDestroyed();
    }

    private void detachFragment() {
        // The fields are cleared only when a removal was committed; if the manager is already
        // destroyed they keep their old values.
        if (fragment != null && isFragmentAttached()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
            fragment = null;
            container = null;
            fragmentManager = null;
        }
    }

    public void setPlayerProgress(int position) {
        if (fragment instanceof AdVideoFragment) {
            ((AdVideoFragment) fragment).seekTo(position);
        }
    }

    public int getPlayerProgress() {
        // Returns 0 when no AdVideoFragment is held.
        return fragment instanceof AdVideoFragment ? ((AdVideoFragment) fragment).getProgress() : 0;
    }

    public void setAspectRatio(AspectRatio ratio) {
        if (fragment instanceof AdVideoFragment) {
            ((AdVideoFragment) fragment).setAspectRatio(ratio);
        }
    }

    public boolean isAdPlaying() {
        return fragment instanceof AdVideoFragment ? ((AdVideoFragment) fragment).isPlaying() : false;
    }

    public void pausePlayer() {
        if (fragment instanceof AdVideoFragment) {
            ((AdVideoFragment) fragment).pause();
        }
    }

    public void resumePlayer() {
        if (fragment instanceof AdVideoFragment) {
            ((AdVideoFragment) fragment).resume();
        }
    }
}
