/*
 * Supplies PlayerDBStorage keys for bangumi records. The primary key is the fixed type code "2".
 * The secondary key is "ss:" plus the season id string. The data value is "bum:" plus the account
 * id and the episode id. The static buildKey lets BangumiPlayHistoryStore.load produce the same
 * data value from an episode id without a data object.
 */
package tv.danmaku.biliplayer.features.breakpoint;

import android.content.Context;

import com.bilibili.playerdb.basic.IPlayerDBData;
import com.bilibili.playerdb.basic.PlayerDBKeyProvider;

import java.util.Locale;

class BangumiPlayerDBKeyAdapter implements PlayerDBKeyProvider {
    private Context context;

    public BangumiPlayerDBKeyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getPrimaryKey(IPlayerDBData iPlayerDBData) {
        // The casts in these three overrides assume every record passed in is BangumiPlayerDBData;
        // anything else throws ClassCastException.
        return getTypeCode((BangumiPlayerDBData) iPlayerDBData);
    }

    @Override
    public String getSecondaryKey(IPlayerDBData iPlayerDBData) {
        return getSeasonKey((BangumiPlayerDBData) iPlayerDBData);
    }

    @Override
    public String getDataValue(IPlayerDBData iPlayerDBData) {
        return getKey((BangumiPlayerDBData) iPlayerDBData);
    }

    public String getKey(BangumiPlayerDBData data) {
        return buildKey(context, data.episodeId);
    }

    /**
     * Despite the parameter name, both callers in this code pass an episode id; the account id is
     * read fresh on every call.
     */
    public static String buildKey(Context context, final long cid) {
        long accountId = AccountIdProvider.getAccountId(context);
        return formatKey(accountId, cid);
    }

    public static String formatSeasonKey(String ssid) {
        // The season id is a String formatted with %s, so a null id yields "ss:null" rather than
        // an exception.
        return String.format(Locale.US, "ss:%s", ssid);
    }

    public static String formatKey(final long accountId, final long cid) {
        // Numbers are concatenated directly: account 7 and episode 8001 give "bum:78001".
        return String.format(Locale.US, "bum:%d%d", accountId, cid);
    }

    public String getSeasonKey(BangumiPlayerDBData data) {
        return formatSeasonKey(data.seasonId);
    }

    /**
     * The argument is unused; every bangumi record gets type code "2".
     */
    public String getTypeCode(BangumiPlayerDBData data) {
        return "2";
    }
}
