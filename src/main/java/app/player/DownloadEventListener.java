/*
 * Receives entry changes forwarded by DownloadDispatcher: a batch add stamped with an update time,
 * a single add, a remove, an update carrying session, method label and state, and a delete.
 */
package app.player;

import android.content.Context;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.ArrayList;

public interface DownloadEventListener {

    void addEntries(Context context, ArrayList<VideoDownloadEntry> entryList, long updateTime);

    void addEntry(Context context, VideoDownloadEntry entry);

    void removeEntry(Context context, VideoDownloadEntry entry);

    void updateEntry(Context context, DownloadSession session, VideoDownloadEntry entry, String method, int state);

    void deleteEntry(Context context, VideoDownloadEntry entry);

}
