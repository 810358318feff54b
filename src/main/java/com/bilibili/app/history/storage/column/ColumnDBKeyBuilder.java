/*
 * Builds the storage keys for column records. The primary key is always "4", and both the
 * secondary key and the data value are "column:" followed by the account id and the column id. The
 * account id is looked up through AccountIdProvider with the stored context on each call rather
 * than cached.
 */
package com.bilibili.app.history.storage.column;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.playerdb.basic.IPlayerDBData;
import com.bilibili.playerdb.basic.PlayerDBKeyProvider;

import java.util.Locale;

import tv.danmaku.biliplayer.features.breakpoint.AccountIdProvider;

public class ColumnDBKeyBuilder implements PlayerDBKeyProvider {
    private Context appContext;

    @Override
    public String getPrimaryKey(@Nullable IPlayerDBData data) {
        return typeId((ColumnDBData) data);
    }

    @Override
    public String getSecondaryKey(IPlayerDBData data) {
        return recordKey((ColumnDBData) data);
    }

    @Override
    public String getDataValue(IPlayerDBData data) {
        return keyOf((ColumnDBData) data);
    }

    public ColumnDBKeyBuilder(Context context) {
        this.appContext = context;
    }

    public String typeId(@Nullable ColumnDBData data) {
        return "4";
    }

    public String keyOf(ColumnDBData data) {
        return buildKey(appContext, data.columnId);
    }

    public static String buildKey(Context context, long columnId) {
        long accountId = AccountIdProvider.getAccountId(context);
        return formatKey(accountId, columnId);
    }

    public static String formatKey(long accountId, long columnId) {
        // In Locale.US digits, account 7 and column 89 give "column:789".
        return String.format(Locale.US, "column:%d%d", accountId, columnId);
    }

    public String recordKey(ColumnDBData data) {
        return keyOf(data);
    }
}
