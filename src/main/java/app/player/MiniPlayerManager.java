/*
 * Process-wide singleton that places one player fragment, made by an AdFragmentFactory, into a
 * container and pauses or resumes it on audio focus changes. attach releases any earlier fragment,
 * builds the new one with a listener, commits it at once and sets the container alpha to 0; event
 * 1033 from that listener posts showTask, which restores alpha 1. release and releaseIfManager
 * remove the fragment and drop all references. The focus logic requires the fragment to implement
 * AdFragmentControl.
 */
package app.player;

import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.base.BiliContext;

import tv.danmaku.android.log.BLog;

public class MiniPlayerManager {

    private FragmentManager fragmentManager;
    private Fragment miniPlayerFragment;
    private ViewGroup container;

    private MiniPlayerManager() {
        // The constructor is private and called only from getInstance, so the receiver is
        // registered once, with the application context.
        AudioEventReceiver.register(BiliContext.getApplication());
    }

    // 音频焦点管理
    private int focusState = 0;
    /**
     * Set by a non-duck loss while playing and cleared when the resume branch of applyFocusState
     * runs.
     */
    private boolean wasPlaying = false;
    /**
     * Snapshot of isPlaying on each full loss; it must be true before a resume happens.
     */
    private boolean resumeAfterFocus = false;
    /**
     * Same focus mapping as the other managers: 0 for a full or transient loss, 1 for a duckable
     * loss, 2 for a gain. applyFocusState runs after every change.
     */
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
                    wasPlaying = true;
                }
            }
            applyFocusState();
        }
    };

    /**
     * The pause and resume paths cast the fragment to AdFragmentControl and throw
     * ClassCastException if it lacks that interface. isPlaying, by contrast, answers only for
     * BasePlayerFragment instances.
     */
    private void applyFocusState() {
        if (focusState == 0) {
            resumeAfterFocus = isPlaying();
            // focusLoss, 主动暂停
            if (miniPlayerFragment != null && !((AdFragmentControl) miniPlayerFragment).isPaused()) {
                ((AdFragmentControl) miniPlayerFragment).pauseIfPlaying();
            }
        } else if (wasPlaying) {
            if (miniPlayerFragment != null && !isPlaying() && resumeAfterFocus) {
                ((AdFragmentControl) miniPlayerFragment).resumeIfPaused();
            }
            wasPlaying = false;
        }
    }

    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        return audioFocusListener;
    }

    private static MiniPlayerManager instance;

    public static MiniPlayerManager getInstance() {
        if (instance == null) {
            synchronized (MiniPlayerManager.class) {
                if (instance == null) {
                    instance = new MiniPlayerManager();
                }
            }
        }
        return instance;
    }

    public void releaseIfManager(FragmentManager fragmentManager) {
        // Lets a screen release only what it attached itself, leaving a fragment attached through
        // another FragmentManager in place.
        if (this.fragmentManager == fragmentManager) {
            release();
        }
    }

    public void release() {
        // commitNow removes the fragment synchronously. The three fields are cleared only when
        // both a fragment and a manager were set.
        if (miniPlayerFragment != null && fragmentManager != null) {
            fragmentManager.beginTransaction()
                    .remove(miniPlayerFragment).commitNowAllowingStateLoss();
            miniPlayerFragment = null;
            container = null;
            fragmentManager = null;
        }
    }

    private void hideContent() {
        if (container != null) {
            container.setAlpha(0);
        }
    }

    private void removeOverlay() {
        if (container == null) return;
        // An id of 0 means no overlay is present; resetting it to 0 makes a second call do
        // nothing.
        if (overlayId == 0) return;
        View v = container.findViewById(overlayId);
        container.removeView(v);
        overlayId = 0;
    }

    private int overlayId = 0;

    private void showContent() {
        if (container != null) {
            removeOverlay();
            container.setAlpha(1);
        }

    }

    private Runnable showTask = new Runnable() {
        @Override
        public void run() {
            showContent();
        }
    };

    public Fragment attach(FragmentManager fragmentManager, ViewGroup parent,
                           AdFragmentFactory fragmentFactory) {
        // Any invalid argument returns null before anything changes, so the current fragment stays
        // attached.
        if (fragmentManager == null || fragmentManager.isDestroyed() || parent == null || fragmentFactory == null) {
            return null;
        }
        // Cancels a pending removeTask, which would otherwise remove the fragment built below once
        // it ran.
        HandlerFactory.removeCallbacks(0, removeTask);
        release();
        this.fragmentManager = fragmentManager;
        this.container = parent;
        try {
            miniPlayerFragment = fragmentFactory.createFragmentWithListener(new PlayerEventListener2() {
                @Override
                public void onEvent(int type, Object... model) {
                    switch (type) {
                        case 1033:
                            // Removing before posting leaves at most one pending showTask.
                            HandlerFactory.removeCallbacks(0, showTask);
                            HandlerFactory.post(0, showTask);
                            break;
                    }
                }
            });
            this.fragmentManager.beginTransaction()
                    .replace(this.container.getId(), miniPlayerFragment)
                    .commitNowAllowingStateLoss();
            // The container stays at alpha 0 until the first 1033 event runs showTask.
            hideContent();
        } catch (Exception e) {
            // The failure is logged and null is returned, so no unattached fragment is kept.
            BLog.d("when removed ,May Cause RunTime Exception");
            miniPlayerFragment = null;
        }
        // After a failure, fragmentManager and container stay assigned, but release does nothing
        // until a fragment exists again.
        return miniPlayerFragment;
    }

    public boolean isPlaying() {
        return miniPlayerFragment instanceof BasePlayerFragment ? ((BasePlayerFragment) miniPlayerFragment).isPlaying() : false;
    }

    private boolean hasFragmentManager() {
        return fragmentManager != null && !fragmentManager.isDestroyed();
    }

    /**
     * Unlike release, this commits asynchronously and clears only the fragment reference, keeping
     * the container and FragmentManager.
     */
    private Runnable removeTask = new Runnable() {
        @Override
        public void run() {
            if (miniPlayerFragment instanceof BasePlayerFragment && hasFragmentManager()) {
                fragmentManager.beginTransaction().remove(miniPlayerFragment).commitAllowingStateLoss();
                miniPlayerFragment = null;
            }
        }
    };
}
