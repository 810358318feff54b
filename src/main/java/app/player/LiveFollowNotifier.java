/*
 * Hosts one PlayerFragment3 inside a caller's container, shows it through a fade sequence, and
 * pauses or resumes it as audio focus changes. attach releases any fragment already hosted and
 * builds a new one with the given params and an event callback. It commits that fragment
 * synchronously into the container and then schedules the fade. The fade works on two pieces of
 * state kept here: the container's alpha and a full-size black ImageView whose id is held in
 * overlayId. release cancels pending fade tasks, removes the overlay and the fragment, and clears
 * the fragment, container and manager references. One shared instance exists, and PlayerFragment3
 * registers this object's audio focus listener with AudioFocusManager.
 */
package app.player;

import android.media.AudioManager;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.base.BiliContext;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

import tv.danmaku.android.log.BLog;

public class LiveFollowNotifier {

    private static volatile LiveFollowNotifier instance;
    private                            boolean resumeAfterFocus;
    /**
     * Set by the focus listener: 2 after a gain, 1 after a duckable transient loss, 0 after any
     * other loss. applyFocusChange treats 1 the same as 2.
     */
    private                            int     focusState        = 0;
    /**
     * Whether the fragment was playing when focus was last lost. It lets applyFocusChange resume
     * only playback that the focus loss interrupted.
     */
    private                            boolean playingBeforeFocus;
    private                            boolean started           = false;
    @Nullable
    private                            Fragment                 fragment;
    @Nullable
    private                            FragmentManager          fragmentManager;
    @Nullable
    private                            ViewGroup                container;
    private                            int                      lastFadeMode;
    /**
     * The same instance is returned on every getAudioFocusListener call, so PlayerFragment3 can
     * register it in onResume and abandon it in onStop.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                focusState = 2;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                boolean transient_duck =
                        focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                focusState = transient_duck ? 1 //需要降低音量
                        : 0;
                // This check runs before applyFocusChange pauses the player, so it sees the
                // pre-loss state. A duckable loss never arms a resume.
                if (isPlaying() && !transient_duck) {
                    resumeAfterFocus = true;
                }
            }
            applyFocusChange();
        }
    };

    /**
     * Traced example: a transient loss while playing sets focusState 0 and resumeAfterFocus,
     * records playingBeforeFocus true and pauses. A later gain sets focusState 2, finds the player
     * not playing, resumes it and clears the flag.
     */
    private void applyFocusChange() {
        if (focusState == 0) {
            // pause only player is playing
            playingBeforeFocus = isPlaying();
            if (fragment != null && !((AdFragmentControl) fragment).isPaused()) ((AdFragmentControl) fragment).pauseIfPlaying();
        } else {
            if (resumeAfterFocus) {
                // resume only player is pause by this
                if (fragment != null && !isPlaying() && playingBeforeFocus) ((AdFragmentControl) fragment).resumeIfPaused();
                // The flag is cleared even when no resume was made, so one focus loss allows at
                // most one resume.
                resumeAfterFocus = false;
            }
        }
    }

    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        return audioFocusListener;
    }

    public static LiveFollowNotifier getInstance() {
        if (instance == null) {
            synchronized (LiveFollowNotifier.class) {
                if (instance == null) {
                    instance = new LiveFollowNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once for the shared instance, so the headset receiver is registered once, with the
     * application context.
     */
    private LiveFollowNotifier() {
        HeadsetVolumeReceiver.register(BiliContext.getApplication());
    }

    public void release() {
        // With nothing attached this is a no-op, so attach can call it unconditionally and
        // repeated calls are harmless.
        if (fragment == null || fragmentManager == null) {
            return;
        }
        // Pending fade tasks are cancelled first so none of them can touch the container after it
        // has been cleared.
        HandlerFactory.cancel(0, blackOverlayTask);
        HandlerFactory.cancel(0, fadeInTask);
        removeOverlay();
        // Removal is skipped if the manager is destroyed, but the references below are still
        // cleared. commitNowAllowingStateLoss removes the fragment synchronously even after state
        // was saved.
        if (!fragmentManager.isDestroyed()) {
            fragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitNowAllowingStateLoss();
        }

        fragment = null;
        container = null;
        fragmentManager = null;
        lastFadeMode = 0;
    }

    /**
     * Hides the whole container, so the player is invisible rather than covered.
     */
    private void hideOverlay() {
        if (container != null) {
            container.setAlpha(0f);
        }
    }

    /**
     * Pending transactions are run first so the fragment's views are in the container before the
     * black view is added on top. The old overlay is removed so at most one exists.
     */
    private void showOverlay() {
        if (container != null) {
            if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                fragmentManager.executePendingTransactions();
            }
            removeOverlay();
            container.setAlpha(1f);
            ImageView overlay = new ImageView(container.getContext());
            overlay.setImageResource(R.color.black);
            overlay.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The fresh id is kept so removeOverlay can find this view later. An overlayId of 0
            // means no overlay is present.
            overlayId = IdGenerator.nextId();
            overlay.setId(overlayId);
            container.addView(overlay);
        }
    }

    private void removeOverlay() {
        if (container != null && overlayId != 0) {
            container.removeView(container.findViewById(overlayId));
            overlayId = 0;
        }
    }

    private void revealPlayer() {
        if (container != null) {
            removeOverlay();
            container.setAlpha(1f);
        }
    }

    private int overlayId = 0;

    private Runnable removeTask = () -> this.release();

    private Runnable fadeOutTask = () -> this.hideOverlay();

    private Runnable fadeInTask = () -> this.revealPlayer();

    private Runnable blackOverlayTask = () -> this.showOverlay();

    /**
     * Traced cases: (300, 200) hides now, covers in black at 300 and reveals at 500. (300, 0)
     * hides now and reveals at 300. (0, 200) covers in black now and reveals at 200. (0, 0)
     * reveals at once.
     */
    private void scheduleFade(@IntRange(from = 0) int delayFadeOut,
                              @IntRange(from = 0) int delayFadeIn) {
        if (delayFadeOut > 0) {
            hideOverlay();
            if (delayFadeIn > 0) {
                HandlerFactory.post(0, blackOverlayTask, delayFadeOut);
                HandlerFactory.post(0, fadeInTask, delayFadeOut + delayFadeIn);
            } else {
                HandlerFactory.post(0, fadeInTask, delayFadeOut);
            }
        } else if (delayFadeIn > 0) {
            showOverlay();
            HandlerFactory.post(0, fadeInTask, delayFadeIn);
        } else {
            revealPlayer();
        }
    }

    public void attachImmediately(FragmentManager fm,
                                  ViewGroup container,
                                  PlayerParams params, PlayerEventListener3 callback) {
        attach(fm, container, params, 0, 0, callback);
    }

    public void attach(FragmentManager fm,
                       ViewGroup container,
                       PlayerParams params,
                       @IntRange(from = 0) int delayFadeThroughBlack,
                       @IntRange(from = 0) int delayFadeIn,
                       PlayerEventListener3 callback) {
        // A null or destroyed manager or a null container leaves the current attachment untouched.
        if (fm == null || fm.isDestroyed() || container == null) return;
        HandlerFactory.cancel(0, removeTask);
        // Only one fragment is hosted at a time. The previous one is removed before the fields are
        // reassigned.
        release();
        fragmentManager = fm;
        this.container = container;
        try {
            // Params and callback are set before the commit because PlayerFragment3.onCreate hands
            // them to its delegate during the commit.
            fragment = PlayerFragment3.create();
            ((PlayerFragment3) fragment).setPlayerParams(params);
            ((PlayerFragment3) fragment).setCallback((eventId, extras) -> {
                // With a null callback every event is dropped, including 5201, so the fade then
                // runs only on its schedule.
                if (callback != null) {
                    if (eventId == 521) {
                        callback.onClose();
                    } else if (eventId == 5201) {
                        // Event 5201 stops the scheduled fade and shows the player straight away.
                        HandlerFactory.cancel(0, blackOverlayTask);
                        HandlerFactory.cancel(0, fadeInTask);
                        revealPlayer();
                    } else {
                        callback.onEvent(eventId, extras);
                    }
                }
            });
            fragmentManager.beginTransaction().replace(this.container.getId(), fragment).commitNowAllowingStateLoss();
            scheduleFade(delayFadeThroughBlack, delayFadeIn);
        } catch (Exception e) {
            // Any exception from creation, commit or fade scheduling is logged and swallowed.
            // fragmentManager and container stay assigned.
            BLog.d("when removed ,May Cause RunTime Exception");
        }
    }

    public boolean isPlaying() {
        // The instanceof test also covers a null fragment.
        return fragment instanceof AdFragmentControl
                && ((AdFragmentControl) fragment).isPlaying();
    }
}
