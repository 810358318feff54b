/*
 * Reads and removes on-device watch history kept in the player database, for four content kinds
 * typed av, pgc, live and article. Each kind has its own key adapter and PlayerDBStorage, and all
 * reads and clears use the guest id as key. Reads query each kind with the same offset and page
 * size, convert rows into HistoryItem objects and concatenate them. Removal goes the other way,
 * building data objects that carry only key fields from the selected items.
 */
package com.bilibili.app.history.storage;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import res.R;

import com.bilibili.app.history.model.HistoryItem;
import com.bilibili.app.history.model.HistoryList;
import com.bilibili.app.history.storage.bangumi.BangumiDBData;
import com.bilibili.app.history.storage.bangumi.BangumiDBKeyBuilder;
import com.bilibili.app.history.storage.column.ColumnDBData;
import com.bilibili.app.history.storage.column.ColumnDBKeyBuilder;
import com.bilibili.app.history.storage.live.LiveDBData;
import com.bilibili.app.history.storage.live.LiveDBKeyBuilder;
import com.bilibili.base.AppHolder;
import com.bilibili.commons.Validate;
import com.bilibili.playerdb.basic.PlayerDBEntity;
import com.bilibili.playerdb.basic.PlayerDBEntityList;
import com.bilibili.playerdb.basic.PlayerDBStorage;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.util.StringParseUtils;
import tv.danmaku.biliplayer.features.breakpoint.AccountIdProvider;
import tv.danmaku.biliplayer.features.breakpoint.AvPlayerDBData;
import tv.danmaku.biliplayer.features.breakpoint.AvPlayerDBKeyAdapter;

public class PlayerDbHistoryStorage {
    /**
     * Always the application context; the static clear calls use it as well.
     */
    private Context context;

    private AvPlayerDBKeyAdapter avProgressStore;
    private PlayerDBStorage<AvPlayerDBData> avPlayerDb;

    private BangumiDBKeyBuilder bangumiStore;
    private PlayerDBStorage<BangumiDBData> bangumiPlayerDb;

    private LiveDBKeyBuilder liveStore;
    private PlayerDBStorage<LiveDBData> livePlayerDb;

    private ColumnDBKeyBuilder columnStore;
    private PlayerDBStorage<ColumnDBData> columnPlayerDb;

    /**
     * Guest id, read once at construction; every query and clear passes it as the key.
     */
    private final String playerKey;

    /**
     * Each PlayerDBStorage gets its own AccountIdProvider and the key adapter for its kind; the
     * adapters also supply the type codes used for querying and clearing.
     */
    public PlayerDbHistoryStorage(Context context) {
        this.context = context.getApplicationContext();

        avProgressStore = new AvPlayerDBKeyAdapter(this.context);
        avPlayerDb = new PlayerDBStorage<>(this.context, new AccountIdProvider(this.context), avProgressStore);
        bangumiStore = new BangumiDBKeyBuilder(this.context);
        bangumiPlayerDb = new PlayerDBStorage<>(this.context, new AccountIdProvider(this.context), bangumiStore);
        liveStore = new LiveDBKeyBuilder(this.context);
        livePlayerDb = new PlayerDBStorage<>(this.context, new AccountIdProvider(this.context), liveStore);
        columnStore = new ColumnDBKeyBuilder(this.context);
        columnPlayerDb = new PlayerDBStorage<>(this.context, new AccountIdProvider(this.context), columnStore);
        playerKey = AccountIdProvider.getGuestId();
    }

    /**
     * page must be at least 1 (Validate.isTrue); offset = (page - 1) * pageSize, so page 3 of 20
     * gives offset 40. The window applies to each kind separately, so one page can hold up to 4 *
     * pageSize items, ordered av, pgc, live, article until the caller sorts them.
     */
    public HistoryList getHistory(int page, int pageSize) throws SQLiteException {
        Validate.isTrue(page >= 1);
        int offset = (page - 1) * pageSize;

        HistoryList historyList = new HistoryList();
        // source 1 marks the list as local, which HistoryStorage uses to send delete and clear to
        // this class.
        historyList.source = 1;

        HistoryList avHistory = queryAvHistory(offset, pageSize);
        historyList.addAll(avHistory);

        HistoryList pgcHistory = queryBangumiHistory(offset, pageSize);
        historyList.addAll(pgcHistory);

        HistoryList liveHistory = queryLiveHistory(offset, pageSize);
        historyList.addAll(liveHistory);

        HistoryList columnHistory = queryColumnHistory(offset, pageSize);
        historyList.addAll(columnHistory);

        return historyList;
    }

    /**
     * Returns null rather than an empty list when no rows exist; rows that fail conversion are
     * dropped, so the result can be shorter than pageSize.
     */
    @Nullable
    private HistoryList queryAvHistory(int offset, int pageSize) {
        HistoryList result = null;
        PlayerDBEntityList<AvPlayerDBData> avList = avPlayerDb.queryListByType(playerKey,
                avProgressStore.getTypeCode(null),
                offset,
                pageSize,
                AvPlayerDBData.class);
        if (!avList.isEmpty()) {
            result = new HistoryList();
            for (PlayerDBEntity<AvPlayerDBData> entity : avList.entities) {
                HistoryItem item = avEntityToItem(entity);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Same pattern as queryAvHistory, with the type id from the bangumi key builder.
     */
    @Nullable
    private HistoryList queryBangumiHistory(int offset, int pageSize) {
        HistoryList result = null;
        PlayerDBEntityList<BangumiDBData> bangumiList = bangumiPlayerDb.queryListByType(playerKey,
                bangumiStore.typeId(null),
                offset,
                pageSize,
                BangumiDBData.class);
        if (!bangumiList.isEmpty()) {
            result = new HistoryList();
            for (PlayerDBEntity<BangumiDBData> entity : bangumiList.entities) {
                HistoryItem item = bangumiEntityToItem(entity);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Uses queryListFull instead of queryListByType, passing the same key, type, offset and page
     * size together with further fixed arguments.
     */
    @Nullable
    private HistoryList queryLiveHistory(int offset, int pageSize) {
        HistoryList result = null;
        final PlayerDBEntityList<LiveDBData> liveList = livePlayerDb.queryListFull(false,
                playerKey,
                liveStore.typeId(null),
                null,
                true,
                2,
                offset,
                pageSize,
                LiveDBData.class);
        if (!liveList.isEmpty()) {
            result = new HistoryList();
            for (PlayerDBEntity<LiveDBData> entity : liveList.entities) {
                HistoryItem item = liveEntityToItem(entity);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Same query form as queryLiveHistory, for article rows.
     */
    @Nullable
    private HistoryList queryColumnHistory(int offset, int pageSize) {
        HistoryList result = null;
        final PlayerDBEntityList<ColumnDBData> columnList = columnPlayerDb.queryListFull(false,
                playerKey,
                columnStore.typeId(null),
                null,
                true,
                2,
                offset,
                pageSize,
                ColumnDBData.class);
        if (!columnList.isEmpty()) {
            result = new HistoryList();
            for (PlayerDBEntity<ColumnDBData> entity : columnList.entities) {
                HistoryItem item = columnEntityToItem(entity);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Clears every kind stored under the guest id; the outcomes of the clear calls are not
     * checked, so this always returns true.
     */
    public boolean clearAll() {
        PlayerDBStorage.clear(context, playerKey, avProgressStore.getTypeCode(null));
        PlayerDBStorage.clear(context, playerKey, bangumiStore.typeId(null));
        PlayerDBStorage.clear(context, playerKey, liveStore.typeId(null));
        PlayerDBStorage.clear(context, playerKey, columnStore.typeId(null));
        return true;
    }

    /**
     * Removes the stored rows of every selected item, each turned into a data object of its kind;
     * unselected items and items of any other type are ignored.
     */
    public boolean saveHistory(@NonNull HistoryList historyList) {
        List<AvPlayerDBData> avList = new ArrayList<>();
        List<BangumiDBData> bangumiList = new ArrayList<>();
        List<LiveDBData> liveList = new ArrayList<>();
        List<ColumnDBData> columnList = new ArrayList<>();

        for (HistoryItem item : historyList.list) {
            if (item.selected) {
                if ("pgc".equals(item.type)) {
                    bangumiList.add(itemToBangumiData(item));
                } else if ("av".equals(item.type)) {
                    avList.add(itemToAvData(item));
                } else if ("live".equals(item.type)) {
                    liveList.add(itemToLiveData(item));
                } else if ("article".equals(item.type)) {
                    columnList.add(itemToColumnData(item));
                }
            }
        }
        // &= does not short-circuit, so all four removals run even if an earlier one fails; the
        // result is true only if every call returns true, including calls with empty lists.
        boolean ret = avPlayerDb.removeEntries(avList);
        ret &= bangumiPlayerDb.removeEntries(bangumiList);
        ret &= livePlayerDb.removeEntries(liveList);
        ret &= columnPlayerDb.removeEntries(columnList);

        return ret;
    }

    /**
     * Returns null for a missing entity, missing data or an aid of 0 or less; the query helpers
     * drop such rows.
     */
    @Nullable
    private static HistoryItem avEntityToItem(PlayerDBEntity<AvPlayerDBData> entity) {
        if (entity == null || entity.data == null || entity.data.aid <= 0) {
            return null;
        }
        AvPlayerDBData avData = entity.data;
        HistoryItem item = new HistoryItem();
        item.type = "av";
        item.av = new HistoryItem.AvInfo();
        item.av.aid = avData.aid;
        item.av.cid = avData.cid;
        item.av.page = avData.page;
        item.av.part = avData.pageName;
        item.pageCount = avData.pageCount;
        item.cover = avData.cover;
        item.duration = entity.duration;
        item.progress = entity.progress;
        item.timestamp = entity.timestamp / 1000; // ms -> s
        item.title = avData.title;
        item.subtitle = buildAvSubtitle(avData);
        return item;
    }

    /**
     * Prefers the stored page name; otherwise formats the page number into a string resource, or
     * returns an empty string when no Application is available.
     */
    private static String buildAvSubtitle(AvPlayerDBData avData) {
        if (!TextUtils.isEmpty(avData.pageName)) {
            return avData.pageName;
        }
        Context context = AppHolder.getApplication();
        return context == null ? "" :
                context.getString(R.string.history_av_subtitle, avData.page);
    }

    /**
     * Only aid and cid are copied; every other field keeps its default.
     */
    private static AvPlayerDBData itemToAvData(HistoryItem item) {
        AvPlayerDBData avData = new AvPlayerDBData();
        if (item != null && item.av != null) {
            avData.aid = item.av.aid;
            avData.cid = item.av.cid;
        }
        return avData;
    }

    /**
     * Requires data with avid above 0; the stored avid becomes bangumi.seasonId.
     */
    @Nullable
    private static HistoryItem bangumiEntityToItem(PlayerDBEntity<BangumiDBData> entity) {
        if (entity == null || entity.data == null || entity.data.avid <= 0) {
            return null;
        }

        BangumiDBData bangumiData = entity.data;

        HistoryItem item = new HistoryItem();
        item.type = "pgc";
        item.bangumi = new HistoryItem.BangumiInfo();
        item.bangumi.seasonId = bangumiData.avid;
        item.cover = bangumiData.epCover;
        item.duration = entity.duration;
        item.progress = entity.progress;
        item.timestamp = entity.timestamp / 1000; // ms -> s
        item.title = bangumiData.bangumiTitle;
        item.subtitle = buildBangumiSubtitle(bangumiData);
        // These three assignments cross field names; itemToBangumiData reverses each one, so a
        // read-then-delete round trip carries the stored values back.
        item.bangumi.title = bangumiData.seasonId;
        item.bangumi.lastTime = bangumiData.episodeId;
        item.bangumi.episodeId = bangumiData.cid;
        return item;
    }

    /**
     * An integer epIndex such as "12" goes through a string resource, which is skipped when no
     * Application is available; any other value, such as "SP", is used as is. epIndexTitle is
     * appended directly after either.
     */
    private static String buildBangumiSubtitle(BangumiDBData bangumiData) {
        StringBuilder s = new StringBuilder();
        if (StringParseUtils.isInteger(bangumiData.epIndex)) {
            Context context = AppHolder.getApplication();
            if (context != null) {
                s.append(context.getString(
                        R.string.history_bangumi_subtitle_style_one, bangumiData.epIndex));
            }
        } else {
            s.append(bangumiData.epIndex);
        }
        s.append(bangumiData.epIndexTitle);
        return s.toString();
    }

    /**
     * Copies four key fields back, the inverse of the mapping in bangumiEntityToItem.
     */
    private static BangumiDBData itemToBangumiData(HistoryItem item) {
        BangumiDBData bangumiData = new BangumiDBData();
        if (item != null && item.bangumi != null) {
            bangumiData.avid = item.bangumi.seasonId;
            bangumiData.cid = item.bangumi.episodeId;
            bangumiData.episodeId = item.bangumi.lastTime;
            bangumiData.seasonId = item.bangumi.title;
        }
        return bangumiData;
    }

    /**
     * Rows need roomId above 0; stored fields are copied onto the item's display fields, and
     * roomId, the only field itemToLiveData reads back, goes to live.roomId.
     */
    @Nullable
    private HistoryItem liveEntityToItem(PlayerDBEntity<LiveDBData> entity) {
        if (entity == null || entity.data == null || entity.data.roomId <= 0) {
            return null;
        }

        LiveDBData liveData = entity.data;

        HistoryItem item = new HistoryItem();
        item.type = "live";
        item.timestamp = entity.timestamp / 1000; // ms -> s
        item.cover = liveData.uname;
        item.title = liveData.title;
        item.name = liveData.cover;
        item.tag = liveData.liveUrl;
        item.live = new HistoryItem.LiveInfo2();
        item.live.roomId = liveData.roomId;
        return item;
    }

    /**
     * Only roomId is copied; every other field keeps its default.
     */
    private LiveDBData itemToLiveData(HistoryItem item) {
        LiveDBData liveData = new LiveDBData();
        if (item != null && item.live != null) {
            liveData.roomId = item.live.roomId;
        }
        return liveData;
    }

    /**
     * Rows need columnId above 0; itemIds goes to covers and the stored url to name.
     */
    @Nullable
    private HistoryItem columnEntityToItem(PlayerDBEntity<ColumnDBData> entity) {
        if (entity == null || entity.data == null || entity.data.columnId <= 0) {
            return null;
        }

        ColumnDBData columnData = entity.data;

        HistoryItem item = new HistoryItem();
        item.type = "article";
        item.timestamp = entity.timestamp / 1000; // ms -> s
        item.covers = columnData.itemIds;
        item.title = columnData.title;
        item.name = columnData.url;
        item.column = new HistoryItem.ColumnInfo();
        item.column.columnId = columnData.columnId;
        return item;
    }

    /**
     * Only columnId is copied; every other field keeps its default.
     */
    private ColumnDBData itemToColumnData(HistoryItem item) {
        ColumnDBData columnData = new ColumnDBData();
        if (item != null && item.column != null) {
            columnData.columnId = item.column.columnId;
        }
        return columnData;
    }
}
