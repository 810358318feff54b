/*
 * Callbacks through which a download client reports changed entries and the end of loading.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.ArrayList;

public interface DownloadClientListener<T extends VideoDownloadEntry> {
    void onLoadComplete();

    void onEntriesChanged(@NonNull ArrayList<T> list);
}
