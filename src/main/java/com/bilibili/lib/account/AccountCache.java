/*
 * Persists account info as JSON text keyed by member id, writing and reading through the auth
 * content provider and switching to that provider's shared-preferences fallback when the resolver
 * call throws. saveAccountInfo and loadAccountInfo build the key "info" plus mid and go through
 * putValue and getValue; clearValues asks the provider to drop every stored key.
 */
package com.bilibili.lib.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.account.model.AccountInfo;

class AccountCache {
    private Context context;

    AccountCache(Context context) {
        this.context = context;
    }

    final boolean saveAccountInfo(AccountInfo info) {
        // Info without a positive mid is refused because the mid forms the key; for example mid 42
        // is stored under info42.
        if (info == null || info.getMid() <= 0) return false;
        String content = JSON.toJSONString(info, false);
        putValue("info" + info.getMid(), content);
        return true;
    }

    final AccountInfo loadAccountInfo(long mid) {
        AccountInfo info = null;
        try {
            String content = getValue("info" + mid);
            // An empty or missing value, or any parse failure caught below, yields null rather
            // than an exception.
            info = TextUtils.isEmpty(content) ? null : JSON.parseObject(content).toJavaObject(AccountInfo.class);
        } catch (Exception ignore) {}
        return info;
    }

    public void putValue(String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(key, value);
            context.getContentResolver().insert(AuthProvider.getAuthUri(context), values);
        } catch (IllegalArgumentException ignore) {
            AuthProvider.putFallbackValue(this.context, key, value);
        }
    }

    public String getValue(String key) {
        try {
            String result = null;
            Uri uri = AuthProvider.getAuthUri(context);
            // The key travels as the sole selection argument; the provider answers with a one-row
            // cursor whose first column holds the value, or null when the key is absent.
            Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{key}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return result;
        } catch (RuntimeException ignore) {
            return AuthProvider.getFallbackValue(this.context, key);
        }
    }

    public void clearValues() {
        // Null selection args make the provider clear its whole preferences file, not only account
        // entries.
        context.getContentResolver().delete(AuthProvider.getAuthUri(context), null, null);
    }

}
