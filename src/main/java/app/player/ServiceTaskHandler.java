/*
 * Starts downloads and starts or stops tasks inside a service; reached through DownloadDispatcher,
 * which skips the call when no handler is registered.
 */
package app.player;

import android.app.Service;
import android.content.Context;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

public interface ServiceTaskHandler {
    public void startTaskInService(Service service, VideoDownloadEntry entry);

    public void stopTask(Context context, int entryId);

    public void startDownload(Context context, VideoDownloadEntry entry);
}
