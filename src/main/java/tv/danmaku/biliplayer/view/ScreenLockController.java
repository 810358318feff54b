/*
 * Runs a lock overlay on a player: a container with two unlock buttons. attach must come first,
 * since it stores the activity, container, buttons and handler. Tapping the overlay switches
 * between locked (buttons hidden) and buttons shown for 5 s, after which LockHandler calls lock
 * again. An unlock button hides the overlay, cancels any pending lock, restores orientation and
 * notifies the listener. Orientation is locked and restored only while autoHideEnabled is true and
 * the activity is still alive.
 */
package tv.danmaku.biliplayer.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import app.player.ActivityHelper;
import app.player.AppResources14;
import app.player.OrientationLocker;

import java.lang.ref.WeakReference;

import tv.danmaku.android.log.BLog;

public class ScreenLockController {
    protected static final String TAG = ScreenLockController.class.getSimpleName();

    private LockHandler handler;
    private ViewGroup container;
    private View unlockLeft, unlockRight;
    private LockListener listener;
    private boolean autoHideEnabled = true;
    private ActivityHelper callback;
    /**
     * Weak, so the controller does not keep a finished activity alive; orientation calls are
     * skipped once it is gone.
     */
    private WeakReference<Activity> activityRef;

    public void attach(Activity activity, ViewGroup container) {
        activityRef = new WeakReference<>(activity);
        handler = new LockHandler(this);
        this.container = container;

        unlockLeft = container.findViewById(AppResources14.Ids.unlock_left);
        unlockRight = container.findViewById(AppResources14.Ids.unlock_right);

        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BLog.dfmt(TAG, "lock screen");
                // Button visibility is the state flag. Visible means a tap locks at once; hidden
                // means a tap brings the buttons back with a timeout.
                if (unlockLeft.getVisibility() == View.VISIBLE) {
                    lock();
                } else {
                    showWithDefaultTimeout();
                }
            }
        });

        View.OnClickListener unlock = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BLog.dfmt(TAG, "unlock screen");
                unlock();
            }
        };
        unlockLeft.setOnClickListener(unlock);
        unlockRight.setOnClickListener(unlock);
    }

    public boolean isShown() {
        // Uses View.isShown, so this is also false when an ancestor is hidden or the view is
        // detached.
        return container.isShown();
    }

    private void showContainer() {
        Activity activity = activityRef.get();
        // Orientation is locked on every show, not only the first.
        if (activity != null && autoHideEnabled) {
            OrientationLocker.lockOrientation(activity);
        }
        container.setVisibility(View.VISIBLE);
    }

    public void showUnlockButtons() {
        showContainer();
        unlockLeft.setVisibility(View.VISIBLE);
        unlockRight.setVisibility(View.VISIBLE);
    }

    public void showWithDefaultTimeout() {
        showFor(5000);
    }

    /**
     * 0 shows the buttons with no timer and leaves any earlier pending lock in place. Other values
     * replace the pending lock: showFor(3000) locks 3 s from now even if a 5 s lock was queued.
     */
    public void showFor(int timeoutMills) {
        showUnlockButtons();
        Message hideMsg = handler.obtainMessage(LockHandler.MSG_DO_LOCK);
        if (timeoutMills != 0) {
            handler.removeMessages(LockHandler.MSG_DO_LOCK);
            handler.sendMessageDelayed(hideMsg, timeoutMills);
        }
    }

    public void lock() {
        showContainer();
        // Locked state: the overlay is visible and the buttons are hidden, so taps go to the
        // container's toggle.
        unlockLeft.setVisibility(View.GONE);
        unlockRight.setVisibility(View.GONE);
        if (callback != null) {
            callback.hide();
        }
    }

    public void unlock() {
        Activity activity = activityRef.get();
        if (activity != null && autoHideEnabled) {
            OrientationLocker.restoreOrientation(activity);
        }
        container.setVisibility(View.GONE);
        // Cancels any pending timeout so it cannot show the overlay again after unlocking.
        handler.removeMessages(LockHandler.MSG_DO_LOCK);
        if (listener != null) {
            listener.onHidden();
        }
    }

    public void setAutoHideEnabled(boolean autoHideEnabled) {
        this.autoHideEnabled = autoHideEnabled;
    }

    public void setLockListener(LockListener listener) {
        this.listener = listener;
    }

    public interface LockListener {
        void onHidden();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the controller
     * alive; a message that arrives after the controller is collected is dropped.
     */
    private static class LockHandler extends Handler {
        public static final int MSG_DO_LOCK = 1;

        private WeakReference<ScreenLockController> controller;

        public LockHandler(ScreenLockController controller) {
            this.controller = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            ScreenLockController c = controller.get();
            if (c != null) {
                switch (msg.what) {
                    case MSG_DO_LOCK:
                        c.lock();
                        break;
                }
            }
        }
    }
}
