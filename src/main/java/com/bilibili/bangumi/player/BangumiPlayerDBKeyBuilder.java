/*
 * Supplies the three strings PlayerDBStorage uses for bangumi records. The primary key is the
 * fixed type "2", the secondary key is "ss:" plus the season id, and the data value is "bum:" plus
 * the account id and episode id. The static builders let callers form the same keys from raw ids
 * without a data object, as BangumiPlayerDBHelper does. The interface methods cast to
 * BangumiPlayerDBData, so any other IPlayerDBData type throws ClassCastException.
 */
package com.bilibili.bangumi.player;

import android.content.Context;

import com.bilibili.playerdb.basic.AccountUserIdProvider;
import com.bilibili.playerdb.basic.IPlayerDBData;
import com.bilibili.playerdb.basic.PlayerDBKeyProvider;

import java.util.Locale;

public class BangumiPlayerDBKeyBuilder implements PlayerDBKeyProvider {
    private Context context;

    @Override
    public String getPrimaryKey(IPlayerDBData data) {
        return getTypeKey((BangumiPlayerDBData) data);
    }

    @Override
    public String getSecondaryKey(IPlayerDBData data) {
        return getSeasonKey((BangumiPlayerDBData) data);
    }

    @Override
    public String getDataValue(IPlayerDBData data) {
        return getEpisodeKey((BangumiPlayerDBData) data);
    }

    public BangumiPlayerDBKeyBuilder(Context context) {
        this.context = context;
    }

    public String getTypeKey(BangumiPlayerDBData data) {
        // Ignores data and always returns "2", so null is accepted.
        return "2";
    }

    //播放的epid
    public String getEpisodeKey(BangumiPlayerDBData data) {
        // data must be non-null. The account id is read from the context at call time.
        return buildEpisodeKey(context, data.episodeId);
    }

    public static String buildEpisodeKey(Context context, long episodeId) {
        return buildBumKey(AccountUserIdProvider.getAccountId(context), episodeId);
    }

    /**
     * Example: userId 12 and epid 345 give "bum:12345". Locale.US keeps the digits ASCII whatever
     * the device locale.
     */
    public static String buildBumKey(long userId, long epid) {
        // format: bum:userepid
        return String.format(Locale.US, "bum:%d%d", userId, epid);
    }

    //追番的season id
    public String getSeasonKey(BangumiPlayerDBData data) {
        return buildSeasonKey(data.seasonId);
    }

    public static String buildSeasonKey(String seasonId) {
        // Example: seasonId "100" gives "ss:100", and a null seasonId formats as "ss:null".
        return String.format(Locale.US, "ss:%s", seasonId);
    }

}
