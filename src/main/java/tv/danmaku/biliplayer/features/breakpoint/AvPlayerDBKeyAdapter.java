/*
 * Supplies the keys PlayerDBStorage uses for regular-video records. The primary key is the fixed
 * type code "1". The secondary key is "av:" plus the aid. The data value is "av:" plus the current
 * account id and the cid. AvPlayHistoryStore.load rebuilds the data value through the static
 * buildKey, so a saved entity can be found again by cid alone.
 */
package tv.danmaku.biliplayer.features.breakpoint;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.playerdb.basic.IPlayerDBData;
import com.bilibili.playerdb.basic.PlayerDBKeyProvider;

import java.util.Locale;

public class AvPlayerDBKeyAdapter implements PlayerDBKeyProvider {
    private Context context;

    public AvPlayerDBKeyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getPrimaryKey(@Nullable IPlayerDBData iPlayerDBData) {
        // The casts here and in the next two methods assume the storage only passes
        // AvPlayerDBData; any other type throws ClassCastException.
        return getTypeCode((AvPlayerDBData) iPlayerDBData);
    }

    @Override
    public String getSecondaryKey(IPlayerDBData iPlayerDBData) {
        return getAvKey((AvPlayerDBData) iPlayerDBData);
    }

    @Override
    public String getDataValue(IPlayerDBData iPlayerDBData) {
        return getKey((AvPlayerDBData) iPlayerDBData);
    }

    public String getKey(AvPlayerDBData data) {
        return buildKey(context, data.cid);
    }

    /**
     * Reads the account id each time it is called, so the same cid yields a different key after
     * the logged-in account changes.
     */
    public static String buildKey(Context context, final long cid) {
        long accountId = AccountIdProvider.getAccountId(context);
        return formatKey(accountId, cid);
    }

    public static String formatAvKey(long av) {
        return String.format(Locale.US, "av:%d", av);
    }

    public static String formatKey(final long accountId, final long cid) {
        // The two numbers are joined with no separator: account 12 and cid 345 give "av:12345".
        return String.format(Locale.US, "av:%d%d", accountId, cid);
    }

    public String getAvKey(AvPlayerDBData data) {
        return formatAvKey(data.aid);
    }

    /**
     * Ignores its argument and always returns "1", so the null that getPrimaryKey may pass in is
     * harmless.
     */
    public String getTypeCode(@Nullable AvPlayerDBData data) {
        return "1";
    }
}
