/*
 * Serves the offline-cache screens their lists of downloading and downloaded videos, built from a
 * download service client and from drama season data. The client fills the shared entries list.
 * Requests made before loading has completed and the drama data has arrived are queued and
 * answered in notifyPendingCallbacks; later requests are answered at once. createItem turns each
 * entry into an OfflineItem: a drama item when dramaSeason knows its avid, a plain item otherwise.
 * The item id groups entries by drama season, avid or season id. User actions map items back to
 * entries through matchesEntry and send keys and statuses to the client.
 */
package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ByteSizeFormatter;
import app.player.CodecSupport;
import app.player.DownloadErrorCodes;
import app.player.DownloadClientListener;
import app.player.DownloadServiceClient;
import app.player.DownloadState;
import app.player.DownloadStatus;
import android.support.v4.util.ArrayMap;
import app.player.OfflineContract;
import app.player.OfflineExtraHolder;
import app.player.OfflineItem;
import app.player.Pair2;
import app.player.PlayerLauncherFactory;

import com.bilibili.base.BiliContext;
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;
import com.bilibili.videodownloader.model.av.Page;
import com.bilibili.videodownloader.model.progress.AvDownloadProgress;
import com.bilibili.videodownloader.model.progress.SeasonDownloadProgress;
import com.bilibili.videodownloader.model.progress.VideoDownloadProgress;
import com.bilibili.videodownloader.model.season.Episode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.offline.drama.DramaInfo;
import tv.danmaku.bili.ui.offline.drama.DramaManager;
import tv.danmaku.bili.ui.offline.drama.DramaService;
import tv.danmaku.bili.ui.offline.drama.DramaVideo;

public class OfflineDownloadPresenter implements OfflineContract {
    /**
     * Set after the first onServiceReady, so the pending flag update goes out only once per
     * presenter.
     */
    private boolean initialized;
    /**
     * Filled from CodecSupport when the presenter is built.
     */
    private int[] gridSizes;
    private int[] gridSpacings;
    private DownloadClientListener<VideoDownloadEntry> downloadListener;
    private DownloadServiceClient downloadManager;
    private ItemActionCallback listener;
    /**
     * Filled by onEntriesLoaded and cleared in onUnbound. Every list builder, lookup and user
     * action reads this list.
     */
    private List<VideoDownloadEntry> entries = new LinkedList<>();
    /**
     * True after onLoadComplete and false again after onUnbound. It is one of the two conditions
     * for answering requests.
     */
    private boolean dataLoaded;
    /**
     * These requests arrived before the data was ready. They are answered and cleared together in
     * notifyPendingCallbacks. The per-avid map holds one callback per avid, so a later request for
     * the same avid replaces the earlier one.
     */
    private List<DataLoadCallback> pendingListCallbacks = new ArrayList<>();
    private List<DataLoadCallback> pendingGroupCallbacks = new ArrayList<>();
    private ArrayMap<Long, DataLoadCallback> pendingAvidCallbacks = new ArrayMap<>();
    private boolean refreshPending;
    /**
     * Null until DramaManager reports readiness. createItem, groupEntriesByAvid and the comparator
     * dereference it, so they must only run after onReady.
     */
    private DramaService dramaSeason;
    private DramaManager.DramaListener dramaListener = new DramaManager.DramaListener() {
        @Override
        public void onReady( DramaService seasons) {
            // The listener drops its own reference after its first call, then stores the data and
            // answers any queued requests.
            dramaListener = null;
            dramaSeason = seasons;
            notifyPendingCallbacks();
        }
    };
    /**
     * Orders entries by ascending sort time and places null entries before non-null ones.
     */
    private Comparator<VideoDownloadEntry> entryComparator = new Comparator() {
        @Override
        public int compare( Object rhsObj,  Object lhsObj) {
            return compareEntries( (VideoDownloadEntry)rhsObj, (VideoDownloadEntry)lhsObj);
        }

        public int compareEntries( VideoDownloadEntry rhs,  VideoDownloadEntry lhs) {
            int cmp;
            // Trace: rhs non-null with lhs null gives 1; rhs null with lhs non-null gives -1; both
            // null gives 0. Otherwise the sort times are compared, so start times 100 and 200 give
            // -1 and the earlier video comes first.
            if (rhs == null || lhs != null) {
                if (rhs != null || lhs == null) {
                    if (rhs == null && lhs == null) {
                        cmp = 0;
                    } else {
                        long rhsId = this.sortTime( rhs);
                        long lhsId = this.sortTime( lhs);
                        cmp = rhsId > lhsId?1:(rhsId < lhsId?-1:0);
                    }
                } else {
                    cmp = -1;
                }
            } else {
                cmp = 1;
            }

            return cmp;
        }

        // For an AV page that belongs to a drama, the key is the drama video's start time. Any
        // other entry uses its cid.
        private long sortTime( VideoDownloadEntry rhs) {
            long sortId;
            if (rhs instanceof VideoDownloadAVPageEntry) {
                long avid = ((VideoDownloadAVPageEntry)rhs).mAvid;
                // This needs dramaSeason to be set; openEntry sorts with this comparator.
                Pair2 pair = OfflineDownloadPresenter.this.dramaSeason.findVideo( avid);
                if (pair != null) {
                    sortId = ((DramaVideo)pair.second).getStartTime();
                } else {
                    sortId = rhs.getCid();
                }
            } else {
                sortId = rhs.getCid();
            }

            return sortId;
        }
    };
    private DeleteCallback deleteCallback;

    /**
     * Registers for drama readiness and builds the download client with its listener. Nothing is
     * bound until startDownloads.
     */
    public OfflineDownloadPresenter(Context context) {
        this.gridSizes = CodecSupport.getLocalQualitiesFor(context);
        this.gridSpacings = CodecSupport.getRemoteQualitiesFor(context);
        DramaManager.getInstance().addListener( this.dramaListener);
        this.downloadListener = new DownloadClientListener<VideoDownloadEntry>() {
            @Override
            public void onEntriesChanged( @NonNull ArrayList<VideoDownloadEntry> list) {
                // Change notifications that arrive before the drama data are dropped, because
                // createItem needs dramaSeason.
                if (OfflineDownloadPresenter.this.dramaSeason == null) {
                    return;
                }
                ArrayList result = new ArrayList();

                VideoDownloadEntry entry;
                OfflineItem item;
                Iterator iter = list.iterator();
                while(iter.hasNext()) {
                    entry = (VideoDownloadEntry)iter.next();
                    // Every changed entry is converted, finished or not, and the result goes to
                    // the registered callback, if there is one.
                    item = OfflineDownloadPresenter.this.createItem( entry);
                    result.add( item);
                }

                if (OfflineDownloadPresenter.this.listener != null) {
                    OfflineDownloadPresenter.this.listener.onItemsChanged( result);
                }
            }

            @Override
            public void onLoadComplete() {
                OfflineDownloadPresenter.this.dataLoaded = true;
                // Queued requests are answered here only if dramaSeason has already arrived;
                // otherwise onReady answers them.
                OfflineDownloadPresenter.this.notifyPendingCallbacks();
            }
        };
        this.downloadManager = new DownloadServiceClient(this.downloadListener) {
            @Override
            protected void onServiceReady() {
                // The pending refresh flag is sent only on the first connection and then reset.
                // sendQueryAll runs on every connection.
                if (!OfflineDownloadPresenter.this.initialized) {
                    this.sendFlagUpdate(OfflineDownloadPresenter.this.refreshPending);
                    OfflineDownloadPresenter.this.refreshPending = false;
                    OfflineDownloadPresenter.this.initialized = true;
                }

                this.sendQueryAll();
            }

            @Override
            protected void onEntryAdded( VideoDownloadEntry entry) {
            }

            @Override
            @Nullable
            protected VideoDownloadEntry toEntry(VideoDownloadProgress progress) {
                // A progress report is matched to an entry by comparing the entry's entryId with
                // the progress title.
                Iterator iter = OfflineDownloadPresenter.this.entries.iterator();

                VideoDownloadEntry entry;
                while(iter.hasNext()) {
                    entry = (VideoDownloadEntry)iter.next();
                    if (!entry.entryId.equals(progress.title)) {
                        continue;
                    }

                    // Progress is applied only when the entry and the progress are of matching
                    // kinds: an AV page with AV progress, or a season episode with season
                    // progress.
                    if (entry instanceof VideoDownloadAVPageEntry && progress instanceof AvDownloadProgress) {
                        entry.applyProgress(progress);
                    }

                    if (entry instanceof VideoDownloadSeasonEpEntry && progress instanceof SeasonDownloadProgress) {
                        VideoDownloadSeasonEpEntry epEntry = (VideoDownloadSeasonEpEntry)entry;
                        epEntry.applyProgress((SeasonDownloadProgress)progress);
                    }

                    // merged or transcoded entries are skipped and the search goes on
                    if (!entry.isMerged() && !entry.isTranscoded()) {
                        return entry;
                    }
                }

                // Null when no unmerged, untranscoded entry has that id, even if progress was
                // applied to a skipped one.
                return null;
            }

            @Override
            protected void onEntriesLoaded( @NonNull ArrayList list) {
                // Loaded entries are appended to whatever the list already holds.
                OfflineDownloadPresenter.this.entries.addAll(list);
            }

            @Override
            public void onUnbound() {
                // Unbinding drops all entries and any waiting delete callback. Queued requests are
                // dropped without an answer.
                OfflineDownloadPresenter.this.entries.clear();
                OfflineDownloadPresenter.this.dataLoaded = false;
                OfflineDownloadPresenter.this.pendingListCallbacks.clear();
                OfflineDownloadPresenter.this.pendingGroupCallbacks.clear();
                OfflineDownloadPresenter.this.pendingAvidCallbacks.clear();
                OfflineDownloadPresenter.this.deleteCallback = null;
            }

            @Override
            protected void onStatus( int status) {
                // The delete callback fires once, on the next status, and is then cleared.
                if (OfflineDownloadPresenter.this.deleteCallback != null) {
                    OfflineDownloadPresenter.this.deleteCallback.onComplete(status);
                    OfflineDownloadPresenter.this.deleteCallback = null;
                }

            }
        };
    }

    // answers the queued requests once both the entries and the drama data are available
    private void notifyPendingCallbacks() {
        // Both conditions are needed because building any item calls dramaSeason.findVideo.
        if (this.dramaSeason != null && this.dataLoaded) {
            List lists;
            Iterator callbacks;
            if (!this.pendingListCallbacks.isEmpty()) {
                // One list is built, and the same instance goes to every queued callback of this
                // kind.
                lists = this.buildEntryList();

                DataLoadCallback avidList;
                for(callbacks = this.pendingListCallbacks.iterator(); callbacks.hasNext(); avidList.onDataLoaded(lists)) {
                    avidList = (DataLoadCallback)callbacks.next();
                }

                this.pendingListCallbacks.clear();
            }

            if (!this.pendingGroupCallbacks.isEmpty()) {
                // The grouped list is likewise built once and shared among the queued callbacks.
                lists = this.buildGroupedList();

                DataLoadCallback avid;
                for(callbacks = this.pendingGroupCallbacks.iterator(); callbacks.hasNext(); avid.onDataLoaded(lists)) {
                    avid = (DataLoadCallback)callbacks.next();
                }

                this.pendingGroupCallbacks.clear();
            }

            if (!this.pendingAvidCallbacks.isEmpty()) {
                callbacks = this.pendingAvidCallbacks.entrySet().iterator();

                while(callbacks.hasNext()) {
                    Map.Entry pending = (Map.Entry)callbacks.next();
                    // Each avid gets its own freshly collected list.
                    lists = this.collectItemsForAvid(((Long)pending.getKey()).longValue());
                    ((DataLoadCallback)pending.getValue()).onDataLoaded( lists);
                }

                this.pendingAvidCallbacks.clear();
            }

        }
    }

    @Override
    public void loadDownloading(int start, int end, @Nullable DataLoadCallback callback) {
        if (callback != null) {
            if (this.dataLoaded && this.dramaSeason != null) {
                List lists = this.buildEntryList();
                callback.onDataLoaded( lists);
            } else {
                this.pendingListCallbacks.add( callback);
            }

        }
    }

    @NonNull
    private List<OfflineItem> buildEntryList() {
        List lists = new LinkedList();
        Iterator iter = this.entries.iterator();

        while(true) {
            VideoDownloadEntry entry;
            do {
                if (!iter.hasNext()) {
                    return lists;
                }

                entry = (VideoDownloadEntry)iter.next();
            } while(entry.isFinished());

            if (!entry.isStopped()) {
                OfflineItem item = this.createItem( entry);
                lists.add( item);
            }
        }
    }

    @Override
    public void loadDownloaded(int start, int end, @Nullable DataLoadCallback callback) {
        if (callback != null) {
            if (this.dataLoaded && this.dramaSeason != null) {
                List lists = this.buildGroupedList();
                callback.onDataLoaded( lists);
            } else {
                this.pendingGroupCallbacks.add( callback);
            }

        }
    }

    @NonNull
    private List<OfflineItem> buildGroupedList() {
        ArrayMap result = new ArrayMap();

        Iterator iter;
        for(iter = this.entries.iterator(); iter.hasNext(); ) {
            VideoDownloadEntry entry = (VideoDownloadEntry)iter.next();
            if (entry.isFinished()) {
                OfflineItem item = this.createItem( entry);
                // The key is item.id: the season id for drama items, the avid or season id for
                // plain ones, and -1 for any other entry kind.
                List items = (List)result.get(Long.valueOf(item.id));
                if (items == null) {
                    items = new ArrayList();
                    result.put(Long.valueOf(item.id), items);
                }

                items.add(item);
            }
        }

        ArrayList outResult = new ArrayList();
        iter = result.values().iterator();

        // each group is shown by its most recently updated item, which carries the whole group as children
        while(iter.hasNext()) {
            List items = (List)iter.next();
            OfflineItem latest = null;
            Iterator i = items.iterator();

            while(true) {
                while(i.hasNext()) {
                    OfflineItem item1 = (OfflineItem)i.next();
                    // Ties keep the earlier item. Trace with updateTimes 5, 9, 9: the 9 replaces
                    // the 5, and the second 9 ties, so the first item with 9 is kept.
                    if (latest != null && latest.updateTime >= item1.updateTime) {
                        item1 = latest;
                    }

                    latest = item1;
                }

                // A group list is created only when an item is added to it, so each group has at
                // least one item and latest is set here. The children include the representative
                // itself.
                latest.children = items;
                outResult.add(latest);
                break;
            }
        }

        Collections.sort( outResult, OfflineUtils.NEWEST_FIRST);
        return outResult;
    }

    public void requestItems( long avid,  DataLoadCallback callback) {
        // requestItemsForAvid does not read the zeros passed as start and end.
        this.requestItemsForAvid( avid, 0, 0, callback);
    }

    public void requestItemsForAvid( long avid, int start, int end, @Nullable DataLoadCallback callback) {
        if (callback != null) {
            if (this.dataLoaded && this.dramaSeason != null) {
                List outList = this.collectItemsForAvid( avid);
                callback.onDataLoaded( outList);
            } else {
                // Queued by avid. Another request for the same avid before the data is ready
                // replaces this callback.
                this.pendingAvidCallbacks.put(Long.valueOf(avid), callback);
            }

        }
    }

    @NonNull
    private List<OfflineItem> collectItemsForAvid(long inId) {
        ArrayList list = new ArrayList();
        Iterator iter = this.entries.iterator();

        while(iter.hasNext()) {
            VideoDownloadEntry entry = (VideoDownloadEntry)iter.next();
            if (entry.isFinished()) {
                OfflineItem item = this.createItem( entry);
                if (item.id == inId) {
                    long timeValue;
                    if (item.payload instanceof DramaVideo) {
                        timeValue = ((DramaVideo)item.payload).getStartTime();
                    } else {
                        timeValue = entry.getCid();
                    }

                    // createTime is overwritten with the drama start time or the cid before
                    // sorting with OLDEST_FIRST. Every returned item is marked MIXED.
                    item.createTime = timeValue;
                    item.state = new DownloadState( DownloadState.MIXED);
                    list.add( item);
                }
            }
        }

        Collections.sort( list, OfflineUtils.OLDEST_FIRST);
        return list;
    }

    @NonNull
    private OfflineItem createItem(VideoDownloadEntry entry) {
        OfflineItem item = null;
        if (entry instanceof VideoDownloadAVPageEntry) {
            VideoDownloadAVPageEntry avPageEntry = (VideoDownloadAVPageEntry)entry;
            // Requires dramaSeason. An AV page whose avid is in no drama, and any season episode,
            // becomes a plain item.
            Pair2 pair = this.dramaSeason.findVideo( avPageEntry.mAvid);
            if (pair != null) {
                item = this.createDramaItem((DramaInfo)pair.first, (DramaVideo)pair.second, avPageEntry);
            }
        }

        if (item == null) {
            item = this.createPlainItem( entry);
        }

        return item;
    }

    @NonNull
    private OfflineItem createDramaItem( DramaInfo season,  DramaVideo video,  VideoDownloadAVPageEntry entry) {
        OfflineItem item = new OfflineItem();
        item.id = season.id;
        item.title = season.title;
        item.cover = entry.mCover;
        item.danmakuCount = entry.mDanmakuCount;
        item.totalSize = entry.mTotalBytes;
        item.downloadedSize = entry.mDownloadedBytes;
        item.duration = entry.mTotalTimeMilli;
        item.createTime = entry.createTime;
        item.updateTime = entry.updateTime;
        // This writes into the DramaVideo held by dramaSeason, so the last entry converted for
        // that video decides its localId.
        video.localId = entry.page.cid;
        item.payload = video;
        item.status = this.buildStatusInfo( entry);
        item.state = new DownloadState( DownloadState.DRAMA);
        return item;
    }

    @NonNull
    private OfflineItem createPlainItem( VideoDownloadEntry entry) {
        OfflineItem item = new OfflineItem();
        item.id = this.getGroupKey( entry);
        item.title = entry.mTitle;
        item.cover = entry.mCover;
        item.status = this.buildStatusInfo( entry);
        item.state = this.getTypeTag( entry);
        item.danmakuCount = entry.mDanmakuCount;
        item.totalSize = entry.mTotalBytes;
        item.downloadedSize = entry.mDownloadedBytes;
        item.createTime = entry.createTime;
        item.updateTime = entry.updateTime;
        item.payload = this.getRelatedObject( entry);
        item.duration = entry.mTotalTimeMilli;
        return item;
    }

    @Override
    public void startEntry( OfflineItem item, int status) {
        VideoDownloadEntry entry = this.findEntryFor( item);
        if (entry != null && this.canOperate( entry)) {
            this.downloadManager.sendStatusByKey(entry.getEntryId(), status);
        }

    }

    @Override
    public void startEntries( List<OfflineItem> items, int status) {
        // Collects every waiting entry in the whole list, not only the ones for the given items.
        ArrayList ids = new ArrayList();
        Iterator iter = this.entries.iterator();

        while(iter.hasNext()) {
            VideoDownloadEntry entry = (VideoDownloadEntry)iter.next();
            if (entry.isWaitingToStart() && this.canOperate( entry)) {
                ids.add(entry.getEntryId());
            }
        }

        // Example: with three items, three waiting entries send one sendPriority, two waiting
        // entries send their two keys with sendStatusByKeys, and none sends nothing.
        if (ids.size() == items.size()) {
            this.downloadManager.sendPriority(status);
        } else if (!ids.isEmpty()) {
            String[] arr1 = (String[])ids.toArray(new String[0]);
            this.downloadManager.sendStatusByKeys(arr1, status);
        }

    }

    @Override
    public void pauseEntry( OfflineItem item) {
        VideoDownloadEntry entry = this.findEntryFor( item);
        if (entry != null) {
            this.downloadManager.sendDeleteByKey(entry.getEntryId());
        }

    }

    @Override
    public void pauseAll() {
        this.downloadManager.sendRefresh();
    }

    @Override
    public void removeEntries( Collection<OfflineItem> inItems) {
        List removeList = new ArrayList();
        Iterator iter = inItems.iterator();

        while(iter.hasNext()) {
            OfflineItem selectedItem = (OfflineItem)iter.next();
            // An item with no pages stands for itself. A group representative is expanded to its
            // children.
            if (selectedItem.getPageCount() == 0) {
                removeList.add( selectedItem);
            } else {
                removeList.addAll( selectedItem.children);
            }
        }

        ArrayList removeEntries = new ArrayList();
        Iterator removeIter = removeList.iterator();

        while(removeIter.hasNext()) {
            OfflineItem item = (OfflineItem)removeIter.next();
            Iterator iter1 = this.entries.iterator();

            while(iter1.hasNext()) {
                VideoDownloadEntry entry = (VideoDownloadEntry)iter1.next();
                // A drama item matches every AV page with its avid, so all of those entries are
                // collected.
                if (this.matchesEntry( item, entry)) {
                    if (item.payload instanceof DramaVideo) {
                        // The drama record is updated locally, with the item id narrowed to int,
                        // before the entries are sent.
                        this.dramaSeason.removeVideo((int)item.id, ((DramaVideo)item.payload).avid);
                    }

                    removeEntries.add(entry);
                }
            }
        }

        // An entry that matches several selected items is added once for each match.
        this.downloadManager.sendEntryKeys( removeEntries);
    }

    @Override
    public void openEntry( Context context, OfflineItem item) {
        // Only finished entries are grouped, so an unfinished download is never opened here.
        Map map = this.groupEntriesByAvid();
        List entries = (List)map.get(Long.valueOf(item.id));
        if (entries != null && !entries.isEmpty()) {
            VideoDownloadEntry match = null;
            boolean isUgcSeason = item.payload instanceof DramaVideo;
            Iterator bundle = entries.iterator();

            while(bundle.hasNext()) {
                VideoDownloadEntry i = (VideoDownloadEntry)bundle.next();
                if (isUgcSeason && i instanceof VideoDownloadAVPageEntry) {
                    VideoDownloadAVPageEntry request = (VideoDownloadAVPageEntry)i;
                    // For drama videos, each page's part is set to the entry title on the entry
                    // objects shared with entries.
                    request.page.part = request.mTitle;
                }

                // When several entries match, the last one in the group is used.
                if (this.matchesEntry( item, i)) {
                    match = i;
                }
            }

            if (match != null) {
                // Sorting reorders only the new group list, not entries. The comparator needs
                // dramaSeason.
                Collections.sort( entries, this.entryComparator);
                match.extraTag = "main.my-cache.0.0";
                Bundle bundle1 = new Bundle();
                bundle1.putParcelable("page", match);
                // The cast holds because groupEntriesByAvid creates each group as an ArrayList.
                bundle1.putParcelableArrayList("video", (ArrayList)entries);
                bundle1.putBoolean("key_is_ugc_season_video", isUgcSeason);
                PlayerLauncherFactory.create( 3).setContext( context)
                                   .setExtras( bundle1)
                                   .start();
            }

        }
    }

    public void startDownloads( Context context) {
        // Binds the download client to the given context.
        this.downloadManager.bind( context);
    }

    public void stopDownloads( Context context) {
        // Unbinds the client. The state kept for the service is dropped in onUnbound.
        this.downloadManager.unbind( context);
    }

    @Override
    public void release() {
        this.listener = null;
        // Stops drama notifications and destroys the download client after the item callback is
        // cleared.
        DramaManager.getInstance().removeListener( this.dramaListener);
        this.downloadManager.onDestroy();
    }

    @Override
    @Nullable
    public OfflineExtraHolder getDownloadingExtra() {
        // Both extra getters return null.
        return null;
    }

    @Override
    @Nullable
    public OfflineExtraHolder getDownloadedExtra() {
        return null;
    }

    @Override
    public void registerCallback( ItemActionCallback callback) {
        // Only one callback is kept; registering replaces the previous one.
        this.listener = callback;
    }

    @Override
    public void unregisterCallback( ItemActionCallback callback) {
        // The argument is not compared; whatever callback is registered is cleared.
        this.listener = null;
    }

    public void deleteEntries( Collection<OfflineItem> items, int status,  DeleteCallback callback) {
        List removeList = new ArrayList();
        Map map = this.groupEntriesByAvid();
        Iterator iter = items.iterator();

        while(iter.hasNext()) {
            OfflineItem selectedItem = (OfflineItem)iter.next();
            // The list comes from the finished-entry groups, keyed by item id.
            List list = (List)map.get( Long.valueOf(selectedItem.id));
            // A pageless item adds only its matching entries; a group item adds its whole group.
            if (selectedItem.getPageCount() == 0) {
                for(Iterator keys = list.iterator(); keys.hasNext(); ) {
                    VideoDownloadEntry item = (VideoDownloadEntry)keys.next();
                    if (this.matchesEntry( selectedItem, item)) {
                        removeList.add( item);
                    }
                }
            } else {
                removeList.addAll( list);
            }
        }

        String[] keys1 = new String[removeList.size()];
        int i = 0;

        for(int size = removeList.size(); i < size; ++i) {
            keys1[i] = ((VideoDownloadEntry)removeList.get(i)).getEntryId();
        }

        // Only one delete callback is held. A second call before a status arrives replaces the
        // first callback, which is then never called.
        this.deleteCallback = callback;
        this.downloadManager.sendSetByKeys(keys1, status);
    }

    /**
     * Groups finished entries by drama season id when the drama is known, and otherwise by the
     * plain group key.
     */
    private Map<Long, List<VideoDownloadEntry>> groupEntriesByAvid() {
        ArrayMap map = new ArrayMap();
        Iterator iter = this.entries.iterator();

        while(true) {
            VideoDownloadEntry entry;
            do {
                if (!iter.hasNext()) {
                    return map;
                }

                entry = (VideoDownloadEntry)iter.next();
            } while(!entry.isFinished());

            // -1 marks "no drama match". getGroupKey then supplies the avid or season id, or -1
            // again for other kinds, which then share one group.
            long key = -1L;
            if (entry instanceof VideoDownloadAVPageEntry) {
                long dramaId = ((VideoDownloadAVPageEntry)entry).mAvid;
                Pair2 pair = this.dramaSeason.findVideo( dramaId);
                if (pair != null) {
                    key = ((DramaInfo)pair.first).id;
                }
            }

            if (key == -1L) {
                key = this.getGroupKey( entry);
            }

            List list = (List)map.get( Long.valueOf(key));
            if (list == null) {
                list = new ArrayList();
                map.put(Long.valueOf(key), list);
            }

            list.add(entry);
        }
    }

    private long getGroupKey(VideoDownloadEntry entry) {
        // An AV page uses its avid and a season episode its season id. Any other kind gives -1.
        long kind;
        if (entry instanceof VideoDownloadAVPageEntry) {
            kind = ((VideoDownloadAVPageEntry)entry).mAvid;
        } else if (entry instanceof VideoDownloadSeasonEpEntry) {
            kind = Long.valueOf(((VideoDownloadSeasonEpEntry)entry).mSeasonId).longValue();
        } else {
            kind = -1L;
        }

        return kind;
    }

    /**
     * AV page entries stay VIDEO with an empty tag. Season episodes get SEASON and a
     * label taken from their season type.
     */
    private DownloadState getTypeTag( VideoDownloadEntry v) {
        // Any other entry kind also stays VIDEO with an empty tag.
        int kind = DownloadState.VIDEO;
        String tag = "";
        if (v instanceof VideoDownloadAVPageEntry) {
            kind = DownloadState.VIDEO;
        }

        if (v instanceof VideoDownloadSeasonEpEntry) {
            kind = DownloadState.SEASON;
            tag = this.getPgcTypeName(((VideoDownloadSeasonEpEntry)v).episode.seasonType);
        }

        return new DownloadState( kind, tag);
    }

    private String getPgcTypeName(int seasonType) {
        // Without an application context, or for a season type outside 1 to 5, the label is empty.
        Context ctx = BiliContext.application();
        String name;
        if (ctx == null) {
            name = "";
        } else {
            switch(seasonType) {
                case 1:
                    name = ctx.getString( AppResources.StringRes2.offline_pgc_type_bangumi);
                    break;
                case 2:
                    name = ctx.getString( AppResources.StringRes2.offline_pgc_type_movie);
                    break;
                case 3:
                    name = ctx.getString( AppResources.StringRes2.offline_pgc_type_documentary);
                    break;
                case 4:
                    name = ctx.getString( AppResources.StringRes2.offline_pgc_type_domestic);
                    break;
                case 5:
                    name = ctx.getString( AppResources.StringRes2.offline_pgc_type_teleplay);
                    break;
                default:
                    name = "";
            }
        }

        return name;
    }

    private DownloadStatus buildStatusInfo( VideoDownloadEntry v) {
        // The checks run in order and the first true one sets the code, so an entry that meets
        // several reports only the earliest.
        Context ctx = BiliContext.application();
        DownloadStatus status = new DownloadStatus();
        if (v.isWaitingToStart()) {
            // canOperate returns true for every entry, so the error code is not touched here.
            if (!this.canOperate( v)) {
                v.errorCode = DownloadErrorCodes.errorUnknown;
            }

            status.code = 2;
            status.text = OfflineUtils.getDownloadState( ctx, v);
        } else if (v.isUnavailable()) {
            status.code = 1;
            status.text = ctx.getString( AppResources.StringRes2.downloadstate_in_queue);
        } else if (v.isFailedFatal()) {
            status.code = 3;
            String speed = ByteSizeFormatter.formatSize( v.lastProgressTime);
            // A speed value of 10010 selects the other string. Both strings take the
            // lastProgressTime value, formatted by ByteSizeFormatter, as their argument.
            if (v.speed == 10010) {
                status.text = ctx.getString( AppResources.StringRes2.offline_downloading_unicom, new Object[]{speed});
            } else {
                status.text = ctx.getString( AppResources.StringRes2.offline_downloading_speed, new Object[]{speed});
            }
        } else if (v.isFinished()) {
            status.code = 4;
            status.text = ctx.getString( AppResources.StringRes2.downloadstate_completed);
        } else if (v.isBlockedByNetwork()) {
            status.code = 6;
            status.text = ctx.getString( AppResources.StringRes2.downloadstate_will_stop);
        } else if (v.isPaused()) {
            status.code = 8;
            status.text = ctx.getString( AppResources.StringRes2.downloadstate_destroyed);
        } else if (v.isSuspended()) {
            status.code = 7;
            status.text = ctx.getString( AppResources.StringRes2.downloadstate_removing);
        } else if (v.isPendingMerge()) {
            status.code = 9;
            status.text = ctx.getString( AppResources.StringRes2.downloaderr_local_storage_remove_failed);
        } else if (v.isFailedRetryable()) {
            status.code = 5;
            status.text = ctx.getString( AppResources.StringRes2.downloadstate_preparing);
        } else {
            // Code 0 when none of the checks holds.
            status.code = 0;
            status.text = ctx.getString(AppResources.StringRes2.downloaderr_unknown);
        }

        return status;
    }

    @Nullable
    private Object getRelatedObject( VideoDownloadEntry entry) {
        Object obj = null;
        if (entry instanceof VideoDownloadAVPageEntry) {
            obj = ((VideoDownloadAVPageEntry)entry).page;
        } else if (entry instanceof VideoDownloadSeasonEpEntry) {
            obj = ((VideoDownloadSeasonEpEntry)entry).episode;
        }

        return obj;
    }

    @Nullable
    private VideoDownloadEntry findEntryFor( OfflineItem item) {
        Iterator iter = this.entries.iterator();

        VideoDownloadEntry entry;
        do {
            if (!iter.hasNext()) {
                return null;
            }

            entry = (VideoDownloadEntry)iter.next();
        } while(entry.isFinished() || !this.matchesEntry( item, entry));

        return entry;
    }

    private boolean matchesEntry( OfflineItem item,  VideoDownloadEntry entry) {
        boolean match = false;
        if (item != null && entry != null) {
            // Page items match by cid, episode items by episode id, and drama items by avid. All
            // three checks run and any one match is enough. A null item or entry gives false.
            if (item.payload instanceof Page && entry instanceof VideoDownloadAVPageEntry && ((Page)item.payload).cid == ((VideoDownloadAVPageEntry)entry).page.cid) {
                match = true;
            }

            if (item.payload instanceof Episode && entry instanceof VideoDownloadSeasonEpEntry && ((Episode)item.payload).episodeId == ((VideoDownloadSeasonEpEntry)entry).episode.episodeId) {
                match = true;
            }

            if (item.payload instanceof DramaVideo && entry instanceof VideoDownloadAVPageEntry && ((DramaVideo)item.payload).avid == ((VideoDownloadAVPageEntry)entry).mAvid) {
                match = true;
            }
        }

        return match;
    }

    private boolean canOperate( VideoDownloadEntry entry) {
        // Returns true for every entry, so startEntry, startEntries and buildStatusInfo never skip
        // an entry on its account.
        return true;
    }

    /**
     * Receives, through onStatus, the status that follows the keys sent by deleteEntries.
     */
    public interface DeleteCallback {
        void onComplete(int status);
    }
}
