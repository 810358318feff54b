/*
 * Routes toast events posted on the player's event hub to three on-screen presenters: a left list,
 * a single centered view and a top presenter. When attached, the adapter registers for show,
 * dismiss and page-change events. It builds the presenters lazily, either once the player is
 * prepared or when the first toast needs one, and picks the presenter from the toast's location
 * code. The last screen mode seen is kept so each shown toast is rescaled to match it, and every
 * mode change cancels the top toast.
 */
package tv.danmaku.biliplayer.features.toast2;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import app.player.ToastView;
import app.player.EventHub;
import app.player.ToastListView;
import app.player.PlayerContext2;
import app.player.TopToastPresenter;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class PlayerToastAdapter extends PlayerAdapter implements EventHub.EventListener {
    /**
     * Mode from the most recent screen-mode callback. It stays null until the first one arrives,
     * and refreshToast changes nothing for null, so toasts shown before any mode change are not
     * rescaled.
     */
    private PlayerScreenMode mLastNotifyScreenMode;
    /**
     * Each presenter is created once, either in onPrepared or on first use in showToast, and then
     * reused.
     */
    private ToastListView mLeftToastView;
    private ToastView mCenterToastView;
    private TopToastPresenter mTopToastView;

    public PlayerToastAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // These names must match the strings PlayerToastFactory posts and onEvent tests; a toast
        // posted under any other name never reaches this adapter.
        registerEvent(this, "BasePlayerEventToastShow","BasePlayerEventToastDismiss", "BasePlayerEventPlayingPageChanged");
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        super.onPrepared(player);
        Activity activity = getActivity();
        ViewGroup controllerContainer = getControllerContainer();
        // Presenters need both the host activity and the controller container; if either is
        // missing, creation waits until showToast finds both.
        if (activity == null || controllerContainer == null) {
            return;
        }
        // The null checks keep presenters already built by showToast, so a later prepare does not
        // replace views that may hold toasts.
        if (mLeftToastView == null) {
            mLeftToastView = new ToastListView(activity, controllerContainer, isVerticalPlaying(), getHandler());
        }
        if (mCenterToastView == null) {
            mCenterToastView = new ToastView(activity, controllerContainer);
        }
        if (mTopToastView == null) {
            mTopToastView = new TopToastPresenter(activity);
        }
    }

    @Override
    public void onRelease() {
        // Only the left list is cleared on release; the centered and top presenters are left as
        // they are.
        if (mLeftToastView != null) {
            mLeftToastView.clear();
        }
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldMode, PlayerScreenMode newMode) {
        super.onPlayerScreenModeChanged(oldMode, newMode);
        // The top toast is cancelled on every mode change, before the other views are rescaled.
        if (mTopToastView != null) {
            mTopToastView.cancel();
        }
        refreshToast(newMode);
        // Stored after refreshing so later showToast calls rescale for this mode.
        mLastNotifyScreenMode = newMode;
    }

    /**
     * LANDSCAPE sets scale 1 on both views and VERTICAL_THUMB shrinks both to 0.8.
     * VERTICAL_FULLSCREEN keeps the center at 1, while the left list gets the fullscreen bottom
     * offset and full opacity instead of a scale. Any other mode, or null, changes nothing, and
     * the top presenter is never scaled here.
     */
    private void refreshToast(PlayerScreenMode mode) {
        if (mode == PlayerScreenMode.LANDSCAPE) {
            if (mLeftToastView != null) {
                mLeftToastView.applyScale(1);
            }
            if (mCenterToastView != null) {
                mCenterToastView.applyScale(1);
            }
        } else if (mode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            if (mLeftToastView != null) {
                mLeftToastView.setBottomMargin(
                    PlayerAdapterHelper.getScreenModeOffset(this, PlayerScreenMode.VERTICAL_FULLSCREEN)
                );
                mLeftToastView.setAlpha(1f);
            }
            if (mCenterToastView != null) {
                mCenterToastView.applyScale(1);
            }
        } else if (mode == PlayerScreenMode.VERTICAL_THUMB) {
            if (mLeftToastView != null) {
                mLeftToastView.applyScale(0.8f);
            }
            if (mCenterToastView != null) {
                mCenterToastView.applyScale(0.8f);
            }
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("BasePlayerEventToastShow".equals(event)) {
            // Show and dismiss carry the toast as their first argument; an empty argument list is
            // logged and ignored, and a first argument of another type is dropped silently.
            if (args == null || args.length == 0) {
                BLog.w("PlayerToastAdapter : ToastShow event data is empty");
                return;
            }
            Object arg0 = args[0];
            if (arg0 instanceof PlayerToast) {
                showToast((PlayerToast) arg0);
            }
        } else if ("BasePlayerEventToastDismiss".equals(event)) {
            if (args == null || args.length == 0) {
                BLog.w("PlayerToastAdapter : ToastDismiss event data is empty");
                return;
            }
            Object arg0 = args[0];
            if (arg0 instanceof PlayerToast) {
                dismissToast((PlayerToast) arg0);
            }
        } else if ("BasePlayerEventPlayingPageChanged".endsWith(event)) {
            // On a playing-page change the left list is emptied so its toasts do not carry over to
            // the new page.
            if (mLeftToastView != null) {
                mLeftToastView.clear();
            }
        }
    }

    /**
     * Location 32 adds the toast to the left list, 33 passes it to the centered view with the
     * current orientation, and 34 hands it to the top presenter. Any other code shows nothing but
     * still triggers the rescale below.
     */
    private void showToast(PlayerToast toast) {
        Activity activity = getActivity();
        ViewGroup controllerContainer = getControllerContainer();
        if (activity == null || controllerContainer == null) {
            return;
        }
        if (toast.location == 32) {
            if (mLeftToastView == null) {
                mLeftToastView = new ToastListView(activity, controllerContainer, isVerticalPlaying(), getHandler());
                // A list created here gets the vertical-fullscreen bottom offset at once, whatever
                // the current mode; refreshToast below then applies the last known mode.
                mLeftToastView.setBottomMargin(
                    PlayerAdapterHelper.getScreenModeOffset(this, PlayerScreenMode.VERTICAL_FULLSCREEN)
                );
            }
            mLeftToastView.addToast(toast);
        } else if (toast.location == 33) {
            if (mCenterToastView == null) {
                mCenterToastView = new ToastView(activity, controllerContainer);
            }
            mCenterToastView.showToast(toast, isVerticalPlaying());
        } else if (toast.location == 34) {
            if (mTopToastView == null) {
                mTopToastView = new TopToastPresenter(activity);
            }
            mTopToastView.show(toast);
        }
        // Rescales for the last known mode so a presenter created just now matches the screen.
        refreshToast(mLastNotifyScreenMode);
    }

    /**
     * Dismiss never creates a presenter. Location 32 removes that toast from the list, 33 hides
     * the centered view whichever toast it shows, and other locations are not handled.
     */
    private void dismissToast(PlayerToast toast) {
        Activity activity = getActivity();
        ViewGroup controllerContainer = getControllerContainer();
        if (activity == null || controllerContainer == null) {
            return;
        }
        if (toast.location == 32) {
            if (mLeftToastView != null) {
                mLeftToastView.removeToast(toast);
            }
        } else if (toast.location == 33) {
            if (mCenterToastView != null) {
                mCenterToastView.hideToast();
            }
        }
    }
}
