/*
 * Wraps the IMKeyValue table. putValue upserts a row by key, getValue loads it, and the other two
 * readers add defaults on top. putValue and getValueOrDefault catch exceptions and log them as
 * IMDBException; getValue lets them propagate.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.bplus.im.dao.exception.IMDBException;
import com.bilibili.bplus.im.entity.IMKeyValue;

/**
 * The IM's own values (counters, positions, closed notices) by long key, in the IMKeyValue table.
 */
public class ImKeyValueStore {

    public static void putValue(long key, String value) {
        try {
            // With no session, nothing is written.
            if (DbManager.getSession() != null) {
                IMKeyValue kv = new IMKeyValue();
                kv.setKey(key);
                kv.setValue(value);
                DbManager.getSession().getIMKeyValueDao().insertOrReplace(kv);
            }
        } catch (Exception e) {
            LogFacade.logError(new IMDBException(e));
        }
    }

    public static String getValue(long key) {
        if (DbManager.getSession() == null) {
            return null;
        }
        IMKeyValue kv = DbManager.getSession().getIMKeyValueDao().load(key);
        String value = kv == null ? null : kv.getValue();
        return value;
    }

    public static String getValueOrDefault(long key, String defaultValue) {
        String value = null;
        try {
            value = getValue(key);
        } catch (Exception e) {
            LogFacade.logError(new IMDBException(e));
        }
        // An empty string counts as missing, so the default is returned.
        return (!TextUtils.isEmpty(value)) ? value : defaultValue;
    }

    public static Long getLongValue(long key, long defaultValue) {
        String s = getValueOrDefault(key, String.valueOf(defaultValue));
        Long defValue = defaultValue;
        try {
            // Text that is not a number returns defaultValue; for example "x" gives defaultValue.
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
