/*
 * Builds storage keys for live records. The primary key is always "3", and the secondary key and
 * the data value are the same string: "live:" followed by the account id and the room id. The
 * casts in the provider methods mean only LiveDBData may be passed.
 */
package com.bilibili.app.history.storage.live;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.playerdb.basic.IPlayerDBData;
import com.bilibili.playerdb.basic.PlayerDBKeyProvider;

import java.util.Locale;

import tv.danmaku.biliplayer.features.breakpoint.AccountIdProvider;

public class LiveDBKeyBuilder implements PlayerDBKeyProvider {
    private Context appContext;

    @Override
    public String getPrimaryKey(@Nullable IPlayerDBData data) {
        return typeId((LiveDBData) data);
    }

    @Override
    public String getSecondaryKey(IPlayerDBData data) {
        return recordKey((LiveDBData) data);
    }

    @Override
    public String getDataValue(IPlayerDBData data) {
        return keyOf((LiveDBData) data);
    }

    public LiveDBKeyBuilder(Context context) {
        this.appContext = context;
    }

    public String typeId(@Nullable LiveDBData data) {
        return "3";
    }

    public String keyOf(LiveDBData data) {
        return buildKey(appContext, data.roomId);
    }

    /**
     * Looks up the account id on every call instead of caching it.
     */
    public static String buildKey(Context context, long roomId) {
        long accountId = AccountIdProvider.getAccountId(context);
        return formatKey(accountId, roomId);
    }

    public static String formatKey(long accountId, long roomId) {
        // In Locale.US digits, account 5 and room 2100 give "live:52100".
        return String.format(Locale.US, "live:%d%d", accountId, roomId);
    }

    public String recordKey(LiveDBData data) {
        return keyOf(data);
    }
}
