package app.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.bilibili.base.BiliContext;

/**
 * The permission the floating player needs: drawing over other apps. Asking opens the system's
 * setting for the app; the answer only shows on the next check, so the request itself ends as
 * cancelled.
 */
public final class PlaybackPermission {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onCancelled();
    }

    /** Denied and cancelled both mean that the music may not play on (onPlayNotAllowed). */
    public static class PermissionListener implements PermissionCallback {
        @Override
        public void onGranted() {
        }

        @Override
        public void onDenied() {
            onPlayNotAllowed();
        }

        @Override
        public void onCancelled() {
            onPlayNotAllowed();
        }

        public void onPlayNotAllowed() {
        }
    }

    public static boolean isGranted() {
        Context context = BiliContext.getApplication();
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (context != null && Settings.canDrawOverlays(context));
    }

    public static void request(Context context, PermissionCallback callback) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ErrorReporter2.report(e);
            }
        }
        if (callback != null) {
            if (isGranted()) {
                callback.onGranted();
            } else {
                callback.onCancelled();
            }
        }
    }
}
