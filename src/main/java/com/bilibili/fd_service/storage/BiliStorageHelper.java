/*
 * Static helpers that read and write bpinfo rule rows through FreeDataInfoProvider instead of
 * opening SQLite directly. Each call builds a content URI for table id 64 whose option query
 * parameter names the action, and hands it to the ContentResolver, which routes it to the
 * provider's insert, update or query. insertRule stores a row with status 1, the reset methods set
 * status to 0 for one type or for all, and queryRule returns a type's row as a JSON string. The _t
 * column is unique with replace on conflict, so inserting an existing type replaces the earlier
 * row.
 */
package com.bilibili.fd_service.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FDException;
import com.bilibili.fd_service.FreeDataConfigs;

public class BiliStorageHelper {

    private static Uri buildTypeUri(Context context,String action){
        return FreeDataInfoProvider.buildTypeUri(context, 64, action);
    }

    /**
     * Returns true only when the provider gives back a row URI, which it does only when SQLite
     * reports a row id above 0. Status is written as 1, so a new rule starts at 1 until a reset
     * sets it to 0.
     */
    public static boolean insertRule(Context context, String encryptedRegrex, String encryptedHost, int type, String version) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri typeUri = buildTypeUri(context, "insert");
        ContentValues contentValues = new ContentValues();
        contentValues.put(BpInfoTable.TB_COLUMN_RULE_REGEX, encryptedRegrex);
        contentValues.put(BpInfoTable.TB_COLUMN_RULE_HOST, encryptedHost);
        contentValues.put(BpInfoTable.TB_COLUMN_RULE_STATUS, 1);
        contentValues.put(BpInfoTable.TB_COLUMN_RULE_TYPE, type);
        contentValues.put(BpInfoTable.TB_COLUMN_RULE_VERSION, version);
        Uri resultUri = contentResolver.insert(typeUri, contentValues);
        FreeDataConfigs.getLogger().info("FreeData-BiliStorageHelper", "biliproxy insert rules :  encryptedRegrex = " + encryptedRegrex + " encryptedHost = " + encryptedHost + " type = " + type + " return uri = " + resultUri);
        return (null != resultUri);
    }

    /**
     * 全刷0
     */
    public static boolean resetAllRuleStatus(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri typeUri = buildTypeUri(context, "update");
        // & does not short-circuit, so every type is reset. The result is false if any type has
        // no row.
        return updateRuleStatus(contentResolver, typeUri, 1)
                & updateRuleStatus(contentResolver, typeUri, 2)
                & updateRuleStatus(contentResolver, typeUri, 3);
    }

    /**
     * Resets status to 0 for one rule type. Only 1, 2 and 3 are accepted; any other value throws
     * FDException with code 3034 and no update is issued. Returns false when no row of that type
     * exists.
     */
    public static boolean resetRuleStatus(Context context, int type) throws FDException {
        ContentResolver contentResolver = context.getContentResolver();
        Uri typeUri = buildTypeUri(context, "update");

        switch (type) {
            case 1:
                return updateRuleStatus(contentResolver, typeUri, 1);
            case 2:
                return updateRuleStatus(contentResolver, typeUri, 2);
            case 3:
                return updateRuleStatus(contentResolver, typeUri, 3);
        }
        throw new FDException(3034, "rule type illegal type = " + type);
    }


    /**
     * 将type 类对应的规则状态刷新为0
     */
    private static boolean updateRuleStatus(ContentResolver contentResolver, Uri buildTypeUri, int type) {
        boolean success = false;
        ContentValues selectValues = new ContentValues();
        String selection;
        switch (type) {
            case 1:
                selectValues.put(BpInfoTable.TB_COLUMN_RULE_STATUS, 0);
                break;
            case 3:
                selectValues.put(BpInfoTable.TB_COLUMN_RULE_STATUS, 0);
                break;
            case 2:
                selectValues.put(BpInfoTable.TB_COLUMN_RULE_STATUS, 0);
                break;
        }
        // Every type writes the same value, status 0; the type only selects the rows and is passed
        // as a bound argument rather than placed in the selection text.
        selection = BpInfoTable.TB_COLUMN_RULE_TYPE + "=?";
        int updateCount = contentResolver.update(buildTypeUri, selectValues, selection, new String[]{String.valueOf(type)});
        // Success means at least one row changed. A type with no stored rule matches 0 rows and
        // gives false, and so does the -1 the provider returns for null values.
        success = updateCount > 0 ? true : false;
        FreeDataConfigs.getLogger().info("FreeData-BiliStorageHelper", " update column _st type = " + type + " row index = " + updateCount);
        return success;
    }

    /**
     * 查询指定类型的规则，找到时 "code":0，否则 "code":-1
     */
    public static String queryRule(Context context, int type) {
        // The JSON result is built in ar, and every exit sets a code: 0 when a row is found, -1
        // otherwise.
        String buildResult = "";
        ContentResolver contentResolver = context.getContentResolver();
        Uri typeUri = buildTypeUri(context, "query");
        JSONObject ar = new JSONObject();
        Cursor cursor = null;
        try {
            // A null projection fetches every column, so the getColumnIndex lookups below can find
            // _re, _ht, _st, _v and _t.
            cursor = contentResolver.query(typeUri, null, BpInfoTable.TB_COLUMN_RULE_TYPE + "=?", new String[]{String.valueOf(type)}, null);
            // Only the first matching row is read; with _t unique, at most one row can match a
            // given type.
            if (cursor != null && cursor.moveToNext()) {
                String regrex = cursor.getString(cursor.getColumnIndex(BpInfoTable.TB_COLUMN_RULE_REGEX));
                String host = cursor.getString(cursor.getColumnIndex(BpInfoTable.TB_COLUMN_RULE_HOST));
                // _st is an INTEGER column read as a string, so status goes into the JSON as text
                // such as "1", while type is put as a number.
                String status = cursor.getString(cursor.getColumnIndex(BpInfoTable.TB_COLUMN_RULE_STATUS));
                String version = cursor.getString(cursor.getColumnIndex(BpInfoTable.TB_COLUMN_RULE_VERSION));
                int ruleType = cursor.getInt(cursor.getColumnIndex(BpInfoTable.TB_COLUMN_RULE_TYPE));
                ar.put("host", host);
                ar.put("regrex", regrex);
                ar.put("status", status);
                ar.put("type", ruleType);
                ar.put("ver", version);
                ar.put("code", 0);
            } else if (cursor == null) {
                ar.put("code", String.valueOf(-1));
                return ar.toString();
            } else {
                ar.put("code", String.valueOf(-1));
                return ar.toString();
            }
            buildResult = ar.toString();
        } catch (Exception e) {
            FreeDataConfigs.getLogger().warn("FreeData-BiliStorageHelper", e.getMessage());
            ar.put("code", -1);
            buildResult = ar.toString();
        } finally {
            // One close here covers success, both early returns and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return buildResult;
    }
}
