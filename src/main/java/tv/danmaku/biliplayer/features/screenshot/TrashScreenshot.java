package tv.danmaku.biliplayer.features.screenshot;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The saved-screenshot notification's delete action: removes the picture that the notification
 * shows from the gallery and closes the notification.
 */
public class TrashScreenshot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String uri = intent.getStringExtra("tv.danmaku.player.screenshot.trashscreenshot.SNAPSHOT_URI");
        if (!TextUtils.isEmpty(uri)) {
            context.getContentResolver().delete(Uri.parse(uri), null, null);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(ImageSaver.NOTIFICATION_ID_SHARE);
        }
    }
}
