/*
 * Combines two item sources behind one OfflineContract: a local OfflineDownloadPresenter and a
 * second contract obtained from OfflineUtils.getAudioManager. Single-item calls are routed by
 * state type, with AUDIO going to the second source and everything else to the local one. Loading
 * and search call both sources at once, collect into one shared list, and deliver once both have
 * answered, using a pair of done flags per operation. This class's own loadDownloading and
 * loadDownloaded do nothing, and both extras are null, so callers use the combined methods
 * instead.
 */
package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.support.annotation.Nullable;

import app.player.DownloadState;
import app.player.OfflineContract;
import app.player.OfflineExtraHolder;
import app.player.OfflineItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Offline data source manager.
 */
public class OfflineDataManager implements OfflineContract {

    private OfflineDownloadPresenter localSource;
    private OfflineContract networkSource;
    /**
     * The done flags are instance fields that live across calls and are reset only when a merged
     * result is delivered.
     */
    private boolean localDone;
    private boolean networkDone;

    public OfflineDataManager(Context context) {
        localSource = new OfflineDownloadPresenter(context);
        networkSource = OfflineUtils.getAudioManager();
    }

    /**
     * Only the local source is queried, with no merging.
     */
    public void loadLocalItems(final DataLoadCallback callback) {
        localSource.loadDownloaded(0, 0, callback);
    }

    public void loadAllItems(final DataLoadCallback callback) {
        // Both callbacks append to this one list, so its order before sorting depends on which
        // source answers first.
        final List<OfflineItem> all = new ArrayList<>();
        localSource.loadDownloading(0, 0, new DataLoadCallback() {
            @Override
            public void onDataLoaded(List<OfflineItem> items) {
                all.addAll(items);
                localDone = true;
                deliverWhenBothLoaded(all, callback);
            }
        });
        networkSource.loadDownloading(0, 0, new DataLoadCallback() {
            @Override
            public void onDataLoaded(List<OfflineItem> items) {
                all.addAll(items);
                networkDone = true;
                deliverWhenBothLoaded(all, callback);
            }
        });
    }

    /**
     * Delivers only on the second arrival. For example, if local returns 3 items and network 2,
     * the first callback just stores its items, and the second sorts all 5 oldest first and
     * delivers them. Resetting the flags lets the next load wait for both sources again.
     */
    private void deliverWhenBothLoaded(List<OfflineItem> all, DataLoadCallback callback) {
        if (localDone && networkDone) {
            localDone = false;
            networkDone = false;
            // sort the merged items
            Collections.sort(all, OfflineUtils.OLDEST_FIRST);
            callback.onDataLoaded(all);
        }
    }

    private boolean searchLocalDone;
    private boolean searchNetworkDone;
    /**
     * Matching is case-insensitive substring search. toLowerCase is applied to both the keyword
     * and each title.
     */
    public void searchItems(String keyword, final DataLoadCallback callback) {
        final String text = keyword.toLowerCase();
        final List<OfflineItem> list = new ArrayList<>();
        localSource.loadDownloaded(0, 0, new DataLoadCallback() {
            @Override
            public void onDataLoaded(List<OfflineItem> items) {
                for (OfflineItem item : items) {
                    // A group whose own title matches is added whole, and its pages are not
                    // examined. Otherwise each matching page is added on its own. For example,
                    // with keyword "ep", a group "Show" with pages "EP1" and "Intro" yields just
                    // the page "EP1".
                    if (item.title.toLowerCase().contains(text)) {
                        list.add(item);
                        continue;
                    }
                    for (OfflineItem page : item.children) {
                        if (page.title.toLowerCase().contains(text) ||
                            OfflineUtils.getItemTitle(page).toLowerCase().contains(text)) {
                            // wrap the matching page as its own group
                            page.children = new ArrayList<>(1);
                            page.children.add(page);
                            list.add(page);
                        }
                    }
                }
                searchLocalDone = true;
                deliverWhenSearchLoaded(list, callback);
            }
        });
        networkSource.loadDownloaded(0, 0, new DataLoadCallback() {
            @Override
            public void onDataLoaded(List<OfflineItem> items) {
                for (OfflineItem item : items) {
                    // Network items match on title or payload text. Each match becomes a
                    // one-child group, the same shape as a local page match.
                    if (item.title.toLowerCase().contains(text) ||
                        String.valueOf(item.payload).toLowerCase().contains(text)) {
                        // wrap the matching item as its own group
                        item.children = new ArrayList<>(1);
                        item.children.add(item);
                        list.add(item);
                    }
                }
                searchNetworkDone = true;
                deliverWhenSearchLoaded(list, callback);
            }
        });
    }

    /**
     * Works like deliverWhenBothLoaded, but sorts newest first.
     */
    private void deliverWhenSearchLoaded(List<OfflineItem> list, DataLoadCallback callback) {
        if (searchLocalDone && searchNetworkDone) {
            searchLocalDone = false;
            searchNetworkDone = false;
            // sort the merged results
            Collections.sort(list, OfflineUtils.NEWEST_FIRST);
            callback.onDataLoaded(list);
        }
    }

    @Override
    public void loadDownloading(int count, int offset, DataLoadCallback callback) {}

    @Override
    public void loadDownloaded(int count, int offset, DataLoadCallback callback) {}

    @Override
    public void startEntry(OfflineItem item, int indexInGroup) {
        if (item.state.type == DownloadState.AUDIO) {
            networkSource.startEntry(item, indexInGroup);
        } else {
            localSource.startEntry(item, indexInGroup);
        }
    }

    @Override
    public void startEntries(List<OfflineItem> group, int position) {
        // Unlike the single-item calls, this split sends only VIDEO and SEASON to the local source
        // and AUDIO to the second one. Entries of any other type go to neither source.
        List<OfflineItem> localList = new ArrayList<>();
        List<OfflineItem> remoteList = new ArrayList<>();
        for (OfflineItem aGroup : group) {
            if (aGroup.state.type == DownloadState.VIDEO || aGroup.state.type == DownloadState.SEASON) {
                localList.add(aGroup);
            } else if (aGroup.state.type == DownloadState.AUDIO) {
                remoteList.add(aGroup);
            }
        }
        localSource.startEntries(localList, position);
        networkSource.startEntries(remoteList, position);
    }

    @Override
    public void pauseEntry(OfflineItem item) {
        if (item.state.type == DownloadState.AUDIO) {
            networkSource.pauseEntry(item);
        } else {
            localSource.pauseEntry(item);
        }
    }

    @Override
    public void pauseAll() {
        localSource.pauseAll();
        networkSource.pauseAll();
    }

    @Override
    public void removeEntries(Collection<OfflineItem> deleteItems) {
        List<OfflineItem> localList = new ArrayList<>();
        List<OfflineItem> remoteList = new ArrayList<>();
        for (OfflineItem item : deleteItems) {
            if (item.state.type == DownloadState.AUDIO) {
                remoteList.add(item);
            } else {
                localList.add(item);
            }
        }
        localSource.removeEntries(localList);
        networkSource.removeEntries(remoteList);
    }

    @Override
    public void openEntry(@Nullable Context context, OfflineItem item) {
        // A null context is ignored instead of being passed on.
        if (context != null) {
            if (item.state.type == DownloadState.AUDIO) {
                networkSource.openEntry(context, item);
            } else {
                localSource.openEntry(context, item);
            }
        }
    }

    @Override
    public void release() {
        localSource.release();
        networkSource.release();
    }

    @Nullable
    @Override
    public OfflineExtraHolder getDownloadingExtra() {
        return null;
    }

    @Nullable
    @Override
    public OfflineExtraHolder getDownloadedExtra() {
        return null;
    }

    @Override
    public void registerCallback(ItemActionCallback callback) {
        localSource.registerCallback(callback);
        networkSource.registerCallback(callback);
    }

    @Override
    public void unregisterCallback(ItemActionCallback callback) {
        localSource.unregisterCallback(callback);
        networkSource.unregisterCallback(callback);
    }

    /**
     * Only the local source is called. The callback receives a count, which BatchEditCallback
     * shows in a toast.
     */
    public void processItems(Collection<OfflineItem> items, int quality,
                             OfflineDownloadPresenter.DeleteCallback callback) {
        localSource.deleteEntries(items, quality, callback);
    }

    /**
     * Called from the fragment's onStart, paired with detachContext in onStop. Both ignore a null
     * context.
     */
    public void attachContext(@Nullable Context context) {
        if (context != null) {
            localSource.startDownloads(context);
        }
    }

    public void detachContext(@Nullable Context context) {
        if (context != null) {
            localSource.stopDownloads(context);
        }
    }
}
