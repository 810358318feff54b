/*
 * Reads the first row from the unicominfo provider into a JSONObject whose code field gives the
 * outcome. Code 1 comes with all five fields when a user id is present; code 3 means the row has
 * an empty user id; code 2 means there is no row or no cursor. Any exception gives null instead,
 * which UnicomMigrateHelper retries once. The nested helper names the unicom.db file that the
 * provider opens.
 */
package com.bilibili.fd_service.unicom.compat;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

class UnicomInfoReader {

    static JSONObject readUnicomInfo(Context context) {
        Cursor unicomCursor = null;
        ContentResolver resolver = context.getContentResolver();
        Uri unicomInfoUri = UnicomInfoProviderCompat.getContentUri(context);
        // code : 1 读取成功 2 未找到记录 3 未找到用户id
        JSONObject returnObject = new JSONObject();
        try {
            unicomCursor = resolver.query(unicomInfoUri, null, null, null, null);
            // Only the first row is read; any further rows are ignored.
            if (unicomCursor != null && unicomCursor.moveToNext()) {
                // A missing column gives index -1, and any exception the read then raises ends in
                // the catch, so the whole call returns null.
                String userId = unicomCursor.getString(unicomCursor.getColumnIndex("_unicom_userid"));
                String status = unicomCursor.getString(unicomCursor.getColumnIndex("_service_status"));
                String spid = unicomCursor.getString(unicomCursor.getColumnIndex("_unicom_spid"));
                String cardType = unicomCursor.getString(unicomCursor.getColumnIndex("_card_type"));
                String phoneNum = unicomCursor.getString(unicomCursor.getColumnIndex("_phone_num"));
                if (!TextUtils.isEmpty(userId)) {
                    returnObject.put("user_id", userId);
                    returnObject.put("service_status", status);
                    returnObject.put("spid", spid);
                    returnObject.put("card_type", cardType);
                    returnObject.put("phone_num", phoneNum);
                    returnObject.put("code", 1);
                } else {
                    returnObject.put("code", 3);
                }
            } else {
                returnObject.put("code", 2);
            }
        } catch (Exception e) {
            // The finally block still closes the cursor before this null reaches the caller.
            returnObject = null;
            return returnObject;
        } finally {
            closeCursor(unicomCursor);
        }
        return returnObject;
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    static class UnicomDbHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "unicom.db";
        private static final int DATABASE_VERSION = 1;

        /**
         * Opening the database through this helper creates unicom.db if it is missing, yet
         * onCreate adds no tables.
         */
        UnicomDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }

        public static String getDbName() {
            return DATABASE_NAME;
        }
    }
}
