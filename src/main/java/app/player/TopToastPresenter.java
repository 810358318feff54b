/*
 * Shows the title of a PlayerToast as a custom Toast centered on screen. Only weak references to
 * the activity and the last toast are kept, so this presenter keeps neither reachable. Each
 * successful show cancels the previous toast first.
 */
package app.player;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.ToastExtras;

public class TopToastPresenter {
    private WeakReference<Activity> activityRef;
    private WeakReference<Toast> toastRef;

    public TopToastPresenter(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void show(PlayerToast toast) {
        final String title = ToastExtras.getTitle(toast);
        int length = toast.getExtraIntValue("extra_toast_origin_length");

        // An empty title or a collected activity returns before the old toast is cancelled, so any
        // toast already showing stays up.
        if (TextUtils.isEmpty(title) || activityRef.get() == null) {
            return;
        }
        if (toastRef != null) {
            Toast oldToast = toastRef.get();
            if (oldToast != null) {
                oldToast.cancel();
            }
        }

        Toast newToast = new Toast(activityRef.get());
        View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.bili_app_player_top_center_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.message);
        textView.setText(title);
        newToast.setView(view);
        // A negative length falls back to Toast.LENGTH_LONG; any other value passes straight to
        // setDuration.
        if (length < 0) {
            length = Toast.LENGTH_LONG;
        }
        newToast.setDuration(length);
        newToast.setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.showCompat(newToast);
        toastRef = new WeakReference<>(newToast);
    }

    public void cancel() {
        // Any Exception thrown while cancelling is swallowed here.
        try {
            if (toastRef != null && toastRef.get() != null) {
                toastRef.get().cancel();
            }
        } catch (Exception e) {
        }
    }
}
