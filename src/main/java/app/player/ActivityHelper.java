package app.player;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Hides and shows an activity's system bars for the player; one helper per activity, an
 * {@link ImmersiveController}, which does the hiding and reports the bars' visibility changes.
 */
public abstract class ActivityHelper {

    private static final WeakHashMap<Activity, ActivityHelper> HELPERS = new WeakHashMap<>();

    private final WeakReference<Activity> activity;
    private boolean hidden;

    protected ActivityHelper(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static synchronized ActivityHelper getInstance(Activity activity) {
        ActivityHelper helper = HELPERS.get(activity);
        if (helper == null) {
            helper = new ImmersiveController(activity);
            HELPERS.put(activity, helper);
        }
        return helper;
    }

    public abstract void setEnabled(boolean enable);

    public abstract boolean isEnabled();

    public abstract boolean isForeground();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void forceHide();

    public abstract void setVisibilityListener(VisibilityChangeListener listener);

    public boolean isHidden() {
        return hidden;
    }

    public void hide() {
        hidden = true;
        forceHide();
    }

    public void show() {
        hidden = false;
        Activity host = activity.get();
        if (host != null) {
            SystemUiHelper.showSystemUi(host);
        }
    }

    /**
     * Hides the bars again after the system showed them, if they were hidden before.
     */
    public void restoreHidden() {
        if (hidden) {
            forceHide();
        }
    }

    public interface VisibilityChangeListener {
        void onVisibilityChanged(int visibility);
    }
}
