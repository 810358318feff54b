/*
 * Stores, changes and reads one unicom subscriber record through a content provider, with one
 * provider URI for each operation, and notifies observers after every write. Updates and deletes
 * match the row by _uid, and reads use only the first row of the query. The flow follows the
 * telecom helper, with three differences. Column names use the _unicom prefix, and card type "4"
 * is also accepted. queryAsJson reports the stored user id both as "encryptId" and, passed through
 * UnicomStorage.decryptValue, as "userid", with status as a boolean.
 */
package com.bilibili.fd_service.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.player.UnicomStorage;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FreeDataConfigs;

public class UnicomStorageHelper {

    // 32 is the provider's data type for unicom user info
    private static Uri buildUri(Context context, String method) {
        return FreeDataInfoProvider.buildTypeUri(context, 32, method);
    }

    /**
     * Inserts all five columns in one call, storing null arguments as null. Returns true when the
     * provider returns a non-null URI, and logs every value.
     */
    public static boolean insertUser(Context context, String userid, String phoneNum, String status, String spid, String cardtype) {

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = buildUri(context, "insert");
        ContentValues values = new ContentValues();
        values.put("_unicom_userid", userid);
        values.put("_phone_num", phoneNum);
        values.put("_service_status", status);
        values.put("_unicom_spid", spid);
        values.put("_card_type", cardtype);
        Uri returnUri = contentResolver.insert(uri, values);
        contentResolver.notifyChange(uri, null);
        FreeDataConfigs.getLogger().info("UnicomStorageHelper", "unicom \n\n insert all datas : " +
                " userid = " + userid + " phone num = " + phoneNum + " service status = " + status
                + " spid = " + spid + " cardtype = " + cardtype + " return uri = " + returnUri);
        return returnUri != null;
    }

    // the unicom row is stored under uid 10011
    @SuppressWarnings("ConstantConditions")
    public static boolean deleteAll(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = buildUri(context, "delete");
        // Returns true only if at least one row with the matching _uid was deleted. With nothing
        // stored, it returns false but still notifies observers.
        int removeRaw = contentResolver.delete(uri, "_uid=?",
                new String[]{String.valueOf(10011)});
        contentResolver.notifyChange(uri, null);
        return removeRaw > 0;
    }

    /**
     * Validates the key and value before any provider call, and throws IllegalArgumentException
     * for an unknown key or a rejected value. Only one column changes per call. _unicom_spid
     * cannot be updated here, because it is not an accepted key.
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean updateColumn(Context context, String key, String value) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = buildUri(context, "update");
        ContentValues cv = new ContentValues();
        switch (key) {
            case "_unicom_userid":
                // Null and "" are both rejected for the user id.
                if (!TextUtils.isEmpty(value)) {
                    cv.put(key, value);
                } else {
                    throw new IllegalArgumentException("insert data value = " + value
                            + ", COLUMN_USERID value type not support ! ");
                }
                break;
            case "_phone_num":
                if (!TextUtils.isEmpty(value)) {
                    cv.put(key, value);
                } else {
                    throw new IllegalArgumentException("insert data value = " + value
                            + ", COLUMN_PHONE_NUM value type not support ! ");
                }
                break;
            case "_service_status":
                // Status must be exactly "on" or "off", matched case-sensitively.
                if (TextUtils.equals(value, "off")
                        || TextUtils.equals(value, "on")) {
                    cv.put(key, value);
                } else {
                    throw new IllegalArgumentException("insert data value = " + value
                            + ", COLUMN_SERVICE_STATUS value type not support ! ");
                }
                break;
            case "_card_type":
                // Unlike the telecom helper, "4" is a valid card type here, so the accepted set is
                // "1" to "4".
                if (TextUtils.equals(value, "1")
                        || TextUtils.equals(value, "2")
                        || TextUtils.equals(value, "3")
                        || TextUtils.equals(value, "4")) {
                    cv.put(key, value);
                } else {
                    throw new IllegalArgumentException("insert data value = " + value
                            + " , COLUMN_CARD_TYPE value type not support ! ");
                }
                break;
            default:
                throw new IllegalArgumentException("no such insertkey = " + key);
        }

        // Returns false when no row matches the _uid, even though the value is valid.
        int updatedRaw = contentResolver.update(uri, cv, "_uid=?",
                new String[]{String.valueOf(10011)});
        contentResolver.notifyChange(uri, null);
        FreeDataConfigs.getLogger().info("UnicomStorageHelper", " update column " + key + " value = " + value + " updated row num = " + updatedRaw);
        return updatedRaw > 0;
    }

    /**
     * Summarises the first row as JSON. For example, stored id "x", status "off" and card type "4"
     * give {"encryptId":"x","userid":decryptValue("x"),"status":false,"type":"4"}. An empty id, no
     * row, a null cursor or a caught exception all lead to a "code" of "-1".
     */
    public static String queryAsJson(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = buildUri(context, "query");
        Cursor cursor = null;
        JSONObject json = new JSONObject();
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex("_unicom_userid");
                String userid = cursor.getString(index);
                int columnIndex = cursor.getColumnIndex("_card_type");
                String cardType = cursor.getString(columnIndex);
                int columnIndex2 = cursor.getColumnIndex("_service_status");
                String status = cursor.getString(columnIndex2);
                if (!TextUtils.isEmpty(userid)) {
                    // encryptId is put before decryption runs. If decryptValue throws, the catch
                    // below leaves it in place, and the result becomes {"encryptId":...,
                    // "code":"-1"}.
                    json.put("encryptId", userid);
                    json.put("userid", UnicomStorage.decryptValue(userid));
                    // Status is a boolean here, not the 1 or 0 that the telecom helper uses: true
                    // only for "on".
                    if (TextUtils.equals(status, "on")) {
                        json.put("status", true);
                    } else {
                        json.put("status", false);
                    }
                    if (TextUtils.equals(cardType, "1")) {
                        json.put("type", "1");
                    } else if (TextUtils.equals(cardType, "2")) {
                        json.put("type", "2");
                    } else if (TextUtils.equals(cardType, "3")) {
                        json.put("type", "3");
                    } else if (TextUtils.equals(cardType, "4")) {
                        json.put("type", "4");
                    } else {
                        // A card type outside "1" to "4", including null, becomes "-1".
                        json.put("type", String.valueOf(-1));
                    }
                } else {
                    json.put("code", String.valueOf(-1));
                }
                // Returns from inside the try block, and the finally block still closes the
                // cursor.
                return json.toString();
            }
        } catch (Exception e) {
            FreeDataConfigs.getLogger().error("UnicomStorageHelper", e.getMessage());
        } finally {
            closeCursor(cursor);
        }

        // Used when there is no readable row or after a logged exception.
        json.put("code", String.valueOf(-1));
        return json.toString();
    }

    /**
     * Reads one column from the first row. It returns null when no row exists or when the stored
     * status or card type is not allowed, and "" after other exceptions. An unknown key throws
     * only when a row exists; otherwise it returns null.
     */
    @SuppressWarnings("ConstantConditions")
    public static String queryColumn(Context context, String key) {

        String result = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = buildUri(context, "query");
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                switch (key) {
                    case "_unicom_userid":
                        int index = cursor.getColumnIndex("_unicom_userid");
                        String userid = cursor.getString(index);
                        result = userid;
                        break;
                    case "_phone_num":
                        int index2 = cursor.getColumnIndex("_phone_num");
                        String phoneNum = cursor.getString(index2);
                        result = phoneNum;
                        break;
                    case "_unicom_spid":
                        int columnIndex = cursor.getColumnIndex("_unicom_spid");
                        String spid = cursor.getString(columnIndex);
                        result = spid;
                        break;
                    case "_service_status":
                        int columnIndex2 = cursor.getColumnIndex("_service_status");
                        String status = cursor.getString(columnIndex2);
                        if (TextUtils.equals(status, "off")
                                || TextUtils.equals(status, "on")) {
                            result = String.valueOf(status);
                        }
                        break;
                    case "_card_type":
                        int columnIndex3 = cursor.getColumnIndex("_card_type");
                        String cardType = cursor.getString(columnIndex3);
                        // Card types "1" to "4" are returned, and any other stored value leaves
                        // result null.
                        if (TextUtils.equals(cardType, "1")
                                || TextUtils.equals(cardType, "2")
                                || TextUtils.equals(cardType, "3")
                                || TextUtils.equals(cardType, "4")) {
                            result = String.valueOf(cardType);
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("no such query column : column = " + key);
                }


            }
        } catch (IllegalArgumentException e) {
            // Lets the unknown-key error reach the caller, instead of the general catch below
            // turning it into "".
            throw e;
        } catch (Exception e) {
            // An empty string marks a failed read, unlike the null returned for no row.
            result = "";
            FreeDataConfigs.getLogger().error("UnicomStorageHelper", e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
