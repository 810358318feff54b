/*
 * Moves a user's carrier order record from the older unicom.db, read through
 * UnicomInfoProviderCompat, into the storage kept by UnicomStorageHelper, then deletes the old
 * database. The read, the write and the delete are each tried at most twice. The old file stays
 * when both reads or both writes fail, so a later migrate call tries again. It is removed after a
 * successful copy or when the record shows no user to copy. Exceptions are caught and logged as a
 * warning.
 */
package com.bilibili.fd_service.unicom.compat;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.storage.UnicomStorageHelper;

import java.io.File;

/**
 * <li>判断老版本是否存在，不存在，不做任何处理</li>
 * <li>获取老版本中订购信息，如果成功有信息</li>
 * <li>迁移成功或用户未订购时，删除老版本</li>
 */
public class UnicomMigrateHelper {

    public static void migrate(Context context) {
        try {
            // Checked first, because opening the database through SQLiteOpenHelper would create an
            // empty file when none exists.
            if (hasOldDatabase(context)) {
                JSONObject object = fetchUnicomInfo(context);
                if (object == null) {
                    // 若第一次读不到，尝试再读一次
                    object = fetchUnicomInfo(context);
                }

                if (object != null) {
                    // getIntValue gives 0 when code is absent, which matches no branch and leaves
                    // the old database in place.
                    int statusCode = object.getIntValue("code");
                    if (statusCode == 1) {
                        // 联通卡状态
                        boolean success = saveMigratedInfo(context, object);
                        if (!success) {
                            // 若第一次写不进去，尝试再写一次
                            success = saveMigratedInfo(context, object);
                        }
                        if (success) {
                            // 删除老版本
                            deleteOldDatabase(context);
                        } else {
                            // Both writes failed, so the old database is kept for the next migrate
                            // call.
                            FreeDataConfigs.getLogger().warn("UnicomMigrateHelper",
                                    "migrate unicom info failed");
                        }
                    } else if (statusCode == 2 || statusCode == 3) {
                        // 未订阅联通卡服务
                        deleteOldDatabase(context);
                        // Reached for codes 2 and 3 after the old database has been deleted;
                        // nothing is written to the new storage.
                        FreeDataConfigs.getLogger().debug("UnicomMigrateHelper",
                                "user not activate");
                    }
                }
            }
        } catch (Exception e) {
            // Failures in reading, writing or deleting only log a warning; exceptions are not
            // rethrown to the caller.
            FreeDataConfigs.getLogger().warn("UnicomMigrateHelper",
                    "migrate unicom info exception : " + e.getMessage());
        }
    }

    private static boolean hasOldDatabase(Context context) {
        String databaseName = UnicomInfoReader.UnicomDbHelper.getDbName();
        File databaseFile = context.getDatabasePath(databaseName);

        return databaseFile.exists();
    }

    private static JSONObject fetchUnicomInfo(Context context) {
        return UnicomInfoReader.readUnicomInfo(context);
    }

    private static boolean saveMigratedInfo(Context context, @NonNull JSONObject object) {
        // All five values come from the code 1 object built by UnicomInfoReader. Any of them may
        // be null except user_id, which was checked as non-empty there.
        String userId = object.getString("user_id");
        String status = object.getString("service_status");
        String spid = object.getString("spid");
        String cardType = object.getString("card_type");
        String phoneNum = object.getString("phone_num");

        // insertUser takes the phone number second, ahead of status, spid and card type, which
        // differs from the order read above.
        return UnicomStorageHelper.insertUser(context, userId, phoneNum, status, spid, cardType);
    }

    private static void deleteOldDatabase(Context context) {
        String databaseName = UnicomInfoReader.UnicomDbHelper.getDbName();
        // 删除失败时再尝试一次
        if (context.deleteDatabase(databaseName)) {
            FreeDataConfigs.getLogger().debug("UnicomMigrateHelper",
                    "delete old database success");
        } else {
            if (context.deleteDatabase(databaseName)) {
                FreeDataConfigs.getLogger().debug("UnicomMigrateHelper",
                        "delete old database success");

            } else {
                FreeDataConfigs.getLogger().debug("UnicomMigrateHelper",
                        "delete old database failed");
            }
        }
    }
}
