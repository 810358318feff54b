/*
 * Receives notification updates and cancel-all requests from DownloadDispatcher, with progress
 * passed before state.
 */
package app.player;

import android.content.Context;

public interface NotificationListener {
    void updateNotification(Context context, int progress, int downloading);
    void cancelAllNotifications(Context context);
}
