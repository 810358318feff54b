/*
 * Adds a screen lock to the on-demand landscape player. A click on the controller's lock button
 * first finds or inflates the lock overlay and attaches it to a ScreenLockController. The click
 * then either locks or unlocks. Locking hides the media controllers, shows the overlay, locks
 * orientation and reports the action. Whether the ScreenLockController is shown is the lock state.
 * Its onHidden callback brings back the controllers and orientation. Navigation-visibility events
 * pad the overlay with the insets they carry, and a back press ends an active lock.
 */
package tv.danmaku.biliplayer.features.lock;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import app.player.AppResources;
import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.view.ScreenLockController;

public final class LockablePlayerAdapter extends PlayerAdapter
        implements EventHub.EventListener {
    /**
     * Looked up only when the inflated view is not found by id; a ViewStub loses its parent once
     * inflated, so inflation happens at most once.
     */
    private ViewStub mLockViewStub;
    private ViewGroup mLockHoverView;
    /**
     * Owns the overlay's show/hide state; its isShown is what isLocked reports.
     */
    private ScreenLockController mLockViewHolder = new ScreenLockController();

    /**
     * Installed on each DemandLandscapeController in onMediaControllerChanged.
     */
    private DemandLandscapeController.LockClickListener mLockActionCallback =
            new DemandLandscapeController.LockClickListener() {

        @Override
        public void onLockClick(View v) {
            // Must run before isLocked, because isLockable stays false until the overlay exists,
            // so the first click would otherwise do nothing.
            setupViews();
            if (isLocked()) {
                unlock();
            } else {
                // Controllers are hidden before the overlay shows, so only the lock overlay stays
                // on screen.
                hideMediaControllers();
                lock();
            }
            // update screen lock status.
            postEvent("BasePlayerEventLockPlayerControllerChanged", !!isLocked());
        }
    };

    public LockablePlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Lets onEvent keep the overlay's padding in step with navigation visibility.
        registerEvent(this, "BasePlayerEventNavigationVisibility");
    }

    /**
     * Finds the inflated overlay by id, or else inflates the stub. It then hides the overlay,
     * turns off auto-hide and re-attaches the controller with a fresh listener. The attach part
     * runs on every click, not just the first.
     */
    private void setupViews() {
        if (mLockHoverView == null) {
            mLockHoverView = (ViewGroup) findViewById(AppResources.Ids.stub_id_player_lock);
            if (mLockHoverView == null) {
                if (mLockViewStub == null) {
                    mLockViewStub = (ViewStub) findViewById(AppResources.Ids.lock_view);
                }
                if (mLockViewStub.getParent() != null) {
                    mLockHoverView = (ViewGroup) mLockViewStub.inflate();
                }
            }
        }
        if (mLockHoverView != null && getActivity() != null) {
            mLockHoverView.setVisibility(View.GONE);
            mLockViewHolder.setAutoHideEnabled(false);
            mLockViewHolder.attach(getActivity(), mLockHoverView);
            // onHidden is the unlock path driven by the lock controller. It sends the same unlock
            // reports as unlock(), also reports the lock as off, and shows the controllers again.
            mLockViewHolder.setLockListener(new ScreenLockController.LockListener() {
                @Override
                public void onHidden() {
                    postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_screen_unlock_click", "click", "", "");
                    postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.lock.0.player", "lock_type", "2"));
                    postEvent("BasePlayerEventLockPlayerControllerChanged", false);
                    postEvent("BasePlayerEventUnlockOrientation");
                    showMediaControllers();
                }
            });
        }
    }

    private boolean isLockable() {
        return mLockHoverView != null;
    }

    private boolean isLocked() {
        return isLockable() && mLockViewHolder.isShown();
    }

    private void lock() {
        if (isLockable()) {
            // Showing the overlay is the lock itself, so isLocked turns true from here.
            mLockViewHolder.showWithDefaultTimeout();
            postEvent("BasePlayerEventLockOrientation");
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_screen_lock_click", "click", "", "");
            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.lock.0.player", "lock_type", "1"));
        }
    }

    private void unlock() {
        if (isLockable()) {
            mLockViewHolder.unlock();
            postEvent("BasePlayerEventUnlockOrientation");
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_screen_unlock_click", "click", "", "");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, so the press is not consumed; it only ends an active lock on the
        // way through.
        if (isLockable() && isLocked()) {
            unlock();
        }
        return false;
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);

        // Only the landscape controller gets the lock listener; other controllers are left
        // unwired.
        if (newController instanceof DemandLandscapeController) {
            // lock clicks.
            ((DemandLandscapeController)newController).setLockClickListener(mLockActionCallback);
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (TextUtils.equals(event, "BasePlayerEventNavigationVisibility") &&
                args != null && args.length > 0) {
            // Ignored in vertical playback and before the overlay exists.
            if (mLockHoverView != null && !isVerticalPlaying()) {
                // args[0] must be an Integer visibility; args 1 to 4 are start, top, end and
                // bottom padding, used only with exactly five args. Example: VISIBLE, 0, 0, 48, 0
                // gives an end padding of 48; any other visibility resets padding to zero.
                int visible = (Integer)args[0];
                if (visible == View.VISIBLE) {
                    if (args.length == 5) {
                        int start = (int)args[1];
                        int top = (int)args[2];
                        int end = (int)args[3];
                        int bottom = (int)args[4];
                        mLockHoverView.setPadding(start, top, end, bottom);
                    }
                } else {
                    mLockHoverView.setPadding(0, 0, 0, 0);
                }
            }
        }
    }
}
