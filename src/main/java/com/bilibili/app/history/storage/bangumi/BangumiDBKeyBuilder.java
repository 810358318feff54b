/*
 * Derives the storage keys for bangumi records. The primary key is the fixed type id "2", the
 * secondary key is "ss:" plus the season id, and the stored data value is "bum:" plus the account
 * id and the episode id. Each PlayerDBKeyProvider method casts its argument to BangumiDBData, so
 * any other IPlayerDBData type fails with ClassCastException.
 */
package com.bilibili.app.history.storage.bangumi;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.playerdb.basic.IPlayerDBData;
import com.bilibili.playerdb.basic.PlayerDBKeyProvider;

import java.util.Locale;

import tv.danmaku.biliplayer.features.breakpoint.AccountIdProvider;

public class BangumiDBKeyBuilder implements PlayerDBKeyProvider {
    private Context appContext;

    @Override
    public String getPrimaryKey(@Nullable IPlayerDBData data) {
        return typeId((BangumiDBData) data);
    }

    @Override
    public String getSecondaryKey(IPlayerDBData data) {
        return seasonKey((BangumiDBData) data);
    }

    @Override
    public String getDataValue(IPlayerDBData data) {
        return episodeKey((BangumiDBData) data);
    }

    public BangumiDBKeyBuilder(Context context) {
        this.appContext = context;
    }

    public String typeId(@Nullable BangumiDBData data) {
        return "2";
    }

    public String episodeKey(BangumiDBData data) {
        return buildEpisodeKey(appContext, data.episodeId);
    }

    public static String buildEpisodeKey(Context context, long episodeId) {
        long accountId = AccountIdProvider.getAccountId(context);
        return formatEpisodeKey(accountId, episodeId);
    }

    public static String formatEpisodeKey(long accountId, long episodeId) {
        // Both numbers are printed back to back in Locale.US digits, e.g. account 12 and episode
        // 345 give "bum:12345".
        return String.format(Locale.US, "bum:%d%d", accountId, episodeId);
    }

    public String seasonKey(BangumiDBData data) {
        return formatSeasonKey(data.seasonId);
    }

    public static String formatSeasonKey(String seasonId) {
        // A null seasonId formats as "ss:null".
        return String.format(Locale.US, "ss:%s", seasonId);
    }

}
