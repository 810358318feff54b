/*
 * Shows and hides an activity's system UI in step with its lifecycle, using a main Handler for
 * delayed work. Three flags drive it: enabled gates every action, foreground follows onResume and
 * onPause, and hideAllowed is set by allowHideTask or forceHide. A hide request retries every
 * second until hiding is allowed, while onPause shows the UI at once. The activity is held weakly,
 * and each entry point returns quietly once it has been cleared.
 */
package app.player;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;

public class ImmersiveController extends ActivityHelper{

    /**
     * Milliseconds between retries of hideSystemUi while hiding is not yet allowed.
     */
    private static final int SYS_UI_HIDE_DELAY = 1000;
    private Handler handler = new Handler();
    private Runnable hideUiTask = new Runnable() {
        @Override
        public void run() {
            hideSystemUi();
        }
    };
    /**
     * Only sets the flag if the activity is still in the foreground when the task fires; nothing
     * here sets hideAllowed back to false.
     */
    private Runnable allowHideTask = new Runnable(){
        @Override
        public void run() {
            if (foreground)
                hideAllowed = true;
        }
    };

    private boolean enabled;
    private boolean foreground;
    private boolean hideAllowed;

    private VisibilityChangeListener listener;
    /**
     * Weak, so the controller does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityRef;

    public ImmersiveController(Activity activity) {
        super(activity);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onPause() {
        // Set before the enabled check, so foreground stays accurate even while disabled.
        this.foreground = false;
        if(!enabled)
            return;
        Activity activity = activityRef.get();
        if(activity == null)
            return;
        // Cancels any pending hide so the bars do not vanish after the pause; the 5000 ms
        // allowHideTask sets nothing unless the activity is back in the foreground when it fires.
        handler.removeCallbacks(hideUiTask);
        handler.removeCallbacks(allowHideTask);
        handler.postDelayed(allowHideTask, 5000);
        SystemUiHelper.showSystemUi(activity);
    }

    @Override
    public void onResume() {
        this.foreground = true;
        if(!enabled){
            return;
        }
        Activity activity = activityRef.get();
        if(activity == null)
            return;
        handler.removeCallbacks(hideUiTask);
        // onResume does not hide by itself; hides requested in the next 100 ms are deferred
        // through hideUiTask until this task allows them.
        handler.postDelayed(allowHideTask, 100);
    }

    @Override
    public void forceHide() {
        handler.removeCallbacks(hideUiTask);
        handler.removeCallbacks(hideUiTask);
        // Setting both flags lets hideSystemUi hide at once instead of scheduling a retry.
        foreground = true;
        hideAllowed = true;
        hideSystemUi();
    }

    // Hides the system UI once allowed, otherwise retries after a delay.
    private void hideSystemUi(){
        if(!foreground || !enabled)
            return;
        Activity activity = activityRef.get();
        if(activity == null)
            return;
        // Example: a hide requested 20 ms after onResume finds hideAllowed false and reschedules
        // itself for 1000 ms later, by which point the 100 ms task has allowed hiding.
        if(hideAllowed) {
            handler.removeCallbacks(hideUiTask);
            SystemUiHelper.hideSystemUi(activity);
        } else {
            handler.removeCallbacks(hideUiTask);
            handler.postDelayed(hideUiTask, SYS_UI_HIDE_DELAY);
        }
    }


    @Override
    public void setVisibilityListener(VisibilityChangeListener listener) {
        Activity activity = activityRef.get();
        if(activity == null)
            return;
        // The new listener is kept only while the activity exists; forwarding is still gated by
        // enabled at the time each event arrives.
        this.listener = listener;
        SystemUiHelper.setUiVisibilityListener(activity, systemUiListener);
    }

    private View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener(){
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            if(enabled && listener != null) {
                listener.onVisibilityChanged(visibility);
            }
        }
    };
}
