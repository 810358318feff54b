package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.List;

/**
 * A source of offline (download) list rows: the video downloads or the music downloads.
 */
public interface OfflineContract {

    interface DataLoadCallback {
        void onDataLoaded(List<OfflineItem> items);
    }

    interface ItemActionCallback {
        void onItemsChanged(List<OfflineItem> items);
    }

    void loadDownloading(int count, int offset, DataLoadCallback callback);

    void loadDownloaded(int count, int offset, DataLoadCallback callback);

    void startEntry(OfflineItem item, int status);

    void startEntries(List<OfflineItem> items, int status);

    void pauseEntry(OfflineItem item);

    void pauseAll();

    void removeEntries(Collection<OfflineItem> items);

    void openEntry(Context context, OfflineItem item);

    void release();

    @Nullable
    OfflineExtraHolder getDownloadingExtra();

    @Nullable
    OfflineExtraHolder getDownloadedExtra();

    void registerCallback(ItemActionCallback callback);

    void unregisterCallback(ItemActionCallback callback);
}
