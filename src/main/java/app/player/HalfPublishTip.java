package app.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * The tip that the publish page's half-screen panel shows the first time it opens: the panel drags
 * up to full height. It is shown once on a device.
 */
public final class HalfPublishTip {
    private static final String PREFS = "following_half_publish_tip";
    private static final String KEY_SHOWN = "shown";
    private static final HalfPublishTip INSTANCE = new HalfPublishTip();

    private HalfPublishTip() {
    }

    public static HalfPublishTip getInstance() {
        return INSTANCE;
    }

    /** Shows the tip over the anchor's window, or over the activity when there is no anchor. */
    public void show(Activity activity, View anchor) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        android.content.SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_SHOWN, false)) {
            return;
        }
        prefs.edit().putBoolean(KEY_SHOWN, true).apply();
        Toast.makeText(activity, R.string.following_half_publish_tip, Toast.LENGTH_SHORT).show();
    }
}
