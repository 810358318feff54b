/*
 * Static helpers around the activation record kept by UnicomStorageHelper. The user id is stored
 * encrypted through FreeDataParams and decrypted on read, and the service status is stored as "on"
 * or "off". Context-taking methods first normalise the context with getAppContext.
 */
package app.player;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.fd_service.storage.UnicomStorageHelper;

public final class UnicomStorage {

    public static boolean isServiceActive(Context context) {
        Context application = getAppContext(context);
        String uid = UnicomStorage.getUserId(application);
        // Active means a non-empty decrypted user id and a status column equal to "on".
        return !TextUtils.isEmpty(uid) && isServiceOn(application);
    }

    public static String getCipherKey() {
        return FreeDataParams.getCpid();
    }

    public static String getSignKey() {
        return FreeDataParams.getPlatformId();
    }

    public static String encryptValue(String value) {
        return FreeDataParams.encryptParam(value);
    }

    public static String decryptValue(String data) {
        return FreeDataParams.decryptParam(data);
    }

    public static boolean saveServiceData(Context context, String userId, String serviceType, String activeType, String activeToken) {
        Context application = getAppContext(context);
        // Only the user id is encrypted; service type, active type and token are written as given,
        // and the status starts as "on".
        userId = FreeDataParams.encryptParam(userId);
        return UnicomStorageHelper.insertUser(application, userId, serviceType, "on", activeType, activeToken);
    }

    public static boolean saveUserId(Context context, String userId) {
        // Fills serviceType with "", activeType with the platform id and activeToken with "4".
        return saveServiceData(context, userId, "", FreeDataParams.getPlatformId(), "4");
    }

    public static String getStoredState(Context context) {
        Context application = getAppContext(context);
        return UnicomStorageHelper.queryAsJson(application);
    }

    @WorkerThread
    public static boolean checkIpValid() {
        // Runs the network-backed checkIp with a fresh result, so the checked IP and error details
        // are dropped and only the boolean is returned.
        return UnicomServiceChecker.checkIp(new FreeDataResult());
    }

    public static boolean clearUnicomState(Context context) {
        Context application = getAppContext(context);
        FreeDataConfigs.getLogger().debug("freerule", "删除联通激活数据");
        return UnicomStorageHelper.deleteAll(application);
    }

    public static String getUserId(Context context) {
        Context application = getAppContext(context);
        String userId = UnicomStorageHelper.queryColumn(application, "_unicom_userid");
        return FreeDataParams.decryptParam(userId);
    }

    public static boolean isServiceOn(Context context) {
        Context application = getAppContext(context);
        String isOn = UnicomStorageHelper.queryColumn(application, "_service_status");
        // TextUtils.equals accepts null, so a missing column reads as off.
        return TextUtils.equals(isOn, "on");
    }

    public static boolean setServiceOn(Context context, boolean on) {
        Context application = getAppContext(context);
        return UnicomStorageHelper.updateColumn(application, "_service_status", on ? "on" : "off");
    }

    public static String getCardType(Context context) {
        Context application = getAppContext(context);
        return UnicomStorageHelper.queryColumn(application, "_card_type");
    }

    public static boolean isIpValidCached() {
        return UnicomServiceChecker.isIpValid();
    }

    static Context getAppContext(Context context) {
        // Application and Service contexts are returned as they are; any other context, such as an
        // Activity, is replaced by its application context.
        return context instanceof Application || context instanceof Service ? context : context.getApplicationContext();
    }
}
