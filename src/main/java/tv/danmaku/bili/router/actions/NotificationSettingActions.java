package tv.danmaku.bili.router.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.R;

/**
 * The system's notification switch for the app: action://main/sys-setting/notification/check/
 * tells whether the app may notify; .../setting/ asks, with the caller's "show_message", to turn
 * notifications on in the system settings when they are off.
 */
public final class NotificationSettingActions {

    private NotificationSettingActions() {
    }

    public static boolean notificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static class NotificationCheckAction implements Action<Boolean> {
        @Override
        public Boolean act(RouteRequest2 request) {
            Context context = request.context != null ? request.context : BiliContext.getApplication();
            return notificationsEnabled(context);
        }
    }

    public static class NotificationSettingAction implements Action<Void> {
        @Override
        public Void act(RouteRequest2 request) {
            if (!(request.context instanceof Activity) || notificationsEnabled(request.context)) {
                return null;
            }
            Activity activity = (Activity) request.context;
            String message = request.extras == null ? null : request.extras.getString("show_message");
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                    .setPositiveButton(R.string.nav_settings, (d, which) -> activity.startActivity(settingsIntent(activity)))
                    .setNegativeButton(android.R.string.cancel, null);
            if (!TextUtils.isEmpty(message)) {
                dialog.setMessage(message);
            }
            dialog.show();
            return null;
        }

        /** The app's notification settings page, or its details page before Android 8. */
        public static Intent settingsIntent(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            }
            return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
    }
}
