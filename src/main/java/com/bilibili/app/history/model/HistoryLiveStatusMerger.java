/*
 * Updates the live entries of a history list from a server list of room statuses, matched by room
 * id. Entries without live info are left unchanged.
 */
package com.bilibili.app.history.model;

import android.support.annotation.NonNull;

import app.player.LongSparseArray2;

import java.util.List;

public class HistoryLiveStatusMerger {

    /**
     * 按直播间id把liveStatus填充到 {@link HistoryItem} 中，未找到的记为未开播
     */
    public static void fillLiveStatus(@NonNull List<HistoryItem> historyList, @NonNull List<LiveStatus> liveStatusList) {
        LongSparseArray2<LiveStatus> map = new LongSparseArray2<>();
        for (LiveStatus liveStatus : liveStatusList) {
            // If a room id appears twice, the later status replaces the earlier one.
            map.put(liveStatus.roomid, liveStatus);
        }
        for (HistoryItem historyItem : historyList) {
            if (historyItem.live != null) {
                LiveStatus status = map.get(historyItem.live.roomId);
                if (status != null) {
                    historyItem.liveStatus = status.liveStatus;
                    historyItem.uri = status.uri;
                } else {
                    // An unmatched room is marked offline, but its existing uri is kept.
                    historyItem.liveStatus = HistoryItem.LIVE_OFFLINE;
                }
            }
        }
    }
}
