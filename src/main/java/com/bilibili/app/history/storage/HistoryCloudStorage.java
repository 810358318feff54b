/*
 * Runs history requests synchronously on the calling thread and turns each response into model
 * objects or a boolean. Every call builds the service when first needed, adds the account access
 * key, runs execute(), and then splits three ways. HTTP success with code 0 gives data or true.
 * HTTP success with a nonzero code throws BiliApiException. HTTP failure or an empty body gives
 * null or false, or an empty list for fetchHistoryList. IOException from execute() reaches the
 * caller.
 */
package com.bilibili.app.history.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.api.BiliApiException;
import com.bilibili.app.history.model.HistoryData;
import com.bilibili.app.history.model.HistoryItem;
import com.bilibili.app.history.model.HistoryList;
import com.bilibili.app.history.model.LiveStatus;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

import tv.danmaku.android.log.BLog;

public class HistoryCloudStorage {
    private static final String TAG = "HistoryCloudStorage";

    private Context context;
    private BiliHistoryServiceV2 service;

    public HistoryCloudStorage(Context context) {
        // The application context is stored so this object does not keep a shorter-lived context
        // alive.
        this.context = context.getApplicationContext();
    }

    @Nullable
    public List<LiveStatus> fetchLiveStatus(@NonNull List<HistoryItem> requestItemList) throws IOException, BiliApiParseException, BiliApiException {
        //历史记录里只要用户的直播，过滤出直播间id。
        Response<GeneralResponse<List<LiveStatus>>> rsp = service().getLiveStatus(getAccessKey(context), joinRoomIds(requestItemList)).execute();
        if (rsp.isSuccessful()) {
            GeneralResponse<List<LiveStatus>> response = rsp.body();
            if (response != null) {
                if (response.code == 0) {
                    BLog.d(TAG, "read live status success");
                    return response.data;
                } else {
                    BLog.dfmt(TAG, "read live status failed: %d, %s", response.code, response.message);
                    throw new BiliApiException(response.code, response.message);
                }
            }
        }

        // null covers both HTTP failure and an empty body. A successful response whose data is
        // null also comes back as null.
        return null;
    }

    public HistoryList fetchHistoryList(int lastViewAt, int lastType, int pageSize, String businessType) throws IOException, BiliApiParseException, BiliApiException {
        HistoryList historyList = new HistoryList();
        historyList.source = HistoryList.SOURCE_CLOUD;

        Response<GeneralResponse<HistoryData>> rsp = service().getHistoryListWithCursor(getAccessKey(context), lastViewAt, lastType, pageSize, businessType).execute();
        if (rsp.isSuccessful()) {
            GeneralResponse<HistoryData> response = rsp.body();
            // When data is null the code is never checked, so even a nonzero code returns the
            // empty list instead of throwing.
            if (response != null && response.data != null) {
                if (response.code == 0) {
                    historyList.list = response.data.list;
                    if (null != response.data.cursor) {
                        historyList.cursor.lastOid = response.data.cursor.lastOid;
                        historyList.cursor.lastType = response.data.cursor.lastType;
                        historyList.cursor.pageSize = response.data.cursor.pageSize;
                    }
                    historyList.tabList = response.data.tab;
                    historyList.businessType = businessType;
                    BLog.d(TAG, "read sync success + type = " + businessType);
                } else {
                    BLog.dfmt(TAG, "read sync failed: %d, %s", response.code, response.message);
                    throw new BiliApiException(response.code, response.message);
                }
            }
        }
        // 秒->毫秒
        historyList.tuneForCloud();

        return historyList;
    }

    public boolean deleteHistory(@NonNull HistoryList requestHistoryList) throws IOException, BiliApiParseException, BiliApiException {
        String historyIds = joinDeleteIds(requestHistoryList);
        Response<GeneralResponse<Void>> rsp = service().deleteHisWithBusiness(getAccessKey(context), historyIds).execute();
        if (rsp.isSuccessful()) {
            GeneralResponse<Void> response = rsp.body();
            if (response != null) {
                if (response.code == 0) {
                    BLog.d(TAG, "delete sync success");
                    return true;
                } else {
                    BLog.dfmt(TAG, "delete sync failed: %d, %s", response.code, response.message);
                    throw new BiliApiException(response.code, response.message);
                }
            }
        }

        return false;
    }

    public boolean clearHistory(String business) throws IOException, BiliApiParseException, BiliApiException {
        Response<GeneralResponse<Void>> rsp = service().clearHisWithBusiness(getAccessKey(context), business).execute();
        if (rsp.isSuccessful()) {
            GeneralResponse<Void> response = rsp.body();
            if (response != null) {
                if (response.code == 0) {
                    BLog.d(TAG, "clear sync success");
                    return true;
                } else {
                    BLog.dfmt(TAG, "clear sync failed: %d, %s", response.code, response.message);
                    throw new BiliApiException(response.code, response.message);
                }
            }
        }

        return false;
    }

    /**
     * The service is created on first use and cached for later calls.
     */
    private BiliHistoryServiceV2 service() {
        if (service == null) {
            service = ServiceFactory.create(BiliHistoryServiceV2.class);
        }
        return service;
    }

    private static String getAccessKey(Context context) {
        return BiliAccount.getInstance(context).getAccessKey();
    }

    private String joinDeleteIds(@NonNull HistoryList historyList) {
        StringBuilder builder = new StringBuilder();
        for (HistoryItem item : historyList.list) {
            // Only selected items that have param are sent. Example: selected archive/123 and
            // article/45 give "archive_123,article_45" once the trailing comma is removed.
            if (item.selected && item.param != null) {
                builder.append(item.param.business).append("_").append(item.param.oid).append(',');
            }
        }
        // This drops the trailing comma. With no selected items the builder stays empty and "" is
        // sent.
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    private String joinRoomIds(@NonNull List<HistoryItem> list) {
        StringBuilder builder = new StringBuilder();
        // This early return gives the same empty string the loop would produce.
        if (list.size() == 0) {
            return builder.toString();
        }
        for (HistoryItem item : list) {
            if (item.live != null) {
                builder.append(item.live.roomId).append(",");
            }
        }
        // Example: rooms 10 and 20 build "10,20," and this trims it to "10,20". Items without live
        // info add nothing.
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
}
