/*
 * Keeps three rule strings and an integer version together in a single content-provider row.
 * insertRules writes all four values and notifies observers of the insert URI. getVersion and
 * queryColumn each read from the first row of a query projected to the column they need. No
 * exceptions are caught here, so provider errors reach the caller.
 */
package com.bilibili.fd_service.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bilibili.fd_service.FreeDataConfigs;

public class TfStorageHelper {

    // 96 is the provider's data type for the tf rules
    private static Uri buildUri(Context context, String method) {
        return FreeDataInfoProvider.buildTypeUri(context, 96, method);
    }

    /**
     * Returns true when the provider returns a non-null row URI, and notifies observers in either
     * case.
     */
    public static boolean insertRules(Context context, String cu, String ct, String cm, int version) {

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = buildUri(context, "insert");
        ContentValues values = new ContentValues();
        values.put("_cu", cu);
        values.put("_ct", ct);
        values.put("_cm", cm);
        values.put("_version", version);
        Uri returnUri = contentResolver.insert(uri, values);
        contentResolver.notifyChange(uri, null);
        FreeDataConfigs.getLogger().info("TfStorageHelper", "tf rules \n\n insert all datas : " +
                "cu: " + cu + " \n " +
                " ct: " + ct + " \n " +
                " cm: " + cm + " \n " +
                " version: " + version);
        return returnUri != null;
    }

    /**
     * Returns 0 when there is no cursor or no row. A stored version of 0 therefore cannot be told
     * apart from nothing stored.
     */
    public static int getVersion(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = buildUri(context, "query");
        Cursor cursor = contentResolver.query(uri, new String[]{"_version"},
                null, null, null);
        int version = 0;
        if (cursor != null && cursor.moveToNext()) {
            int index = cursor.getColumnIndex("_version");
            version = cursor.getInt(index);
        }
        closeCursor(cursor);
        return version;
    }

    public static String queryColumn(Context context, String key) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = buildUri(context, "query");
        Cursor cursor = null;
        String result = null;
        // Only "_cu", "_ct" and "_cm" cause a query. Any other key leaves the cursor null, so the
        // method returns null without contacting the provider.
        switch (key) {
            case "_cu":
                cursor = contentResolver.query(uri, new String[]{"_cu"},
                        null, null, null);
                break;
            case "_ct":
                cursor = contentResolver.query(uri, new String[]{"_ct"},
                        null, null, null);
                break;
            case "_cm":
                cursor = contentResolver.query(uri, new String[]{"_cm"},
                        null, null, null);
                break;
            default:
                break;
        }
        if (cursor != null && cursor.moveToNext()) {
            // The key is the single column projected above, so its index is looked up by that same
            // name.
            int columnIndex = cursor.getColumnIndex(key);
            result = cursor.getString(columnIndex);
        }
        closeCursor(cursor);
        return result;
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
