/*
 * Stores and reads telecom activation data through TelecomStorageHelper columns, first swapping
 * the context for an application-level one. Activation means a stored user id together with a
 * service status of "on". IP validity is left to TelecomIpChecker: isTelecomValid may go to the
 * network, while isIpValid only reads the cached flag.
 */
package app.player;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.storage.TelecomStorageHelper;

public class TelecomStorage {
    public static boolean isActivated(Context context) {
        context = getAppContext(context);
        // Both are required: a user id with status "off", or with no status stored, is not
        // activated.
        return !TextUtils.isEmpty(getTelecomUserId(context)) && isServiceOn(context);
    }

    public static String getTelecomUserId(Context context) {
        return TelecomStorageHelper.queryColumn(getAppContext(context), "_telecom_userid");
    }

    public static String getPhoneNumber(Context context) {
        return TelecomStorageHelper.queryAsJson(getAppContext(context));
    }

    public static boolean setServiceStatus(Context context, boolean isOn) {
        return TelecomStorageHelper.updateColumn(getAppContext(context), "_service_status", isOn ? "on" : "off");
    }

    public static boolean isServiceOn(Context context) {
        String status = TelecomStorageHelper.queryColumn(getAppContext(context), "_service_status");
        // Only the exact string "on" counts; null or any other value means off.
        return TextUtils.equals(status, "on");
    }

    public static boolean saveActivation(Context ctx, String token, String userId, String phoneNo, String cardType) {
        // The token goes through ParamDecryptor before storage while the other fields are stored
        // as given, and the service status starts as "on".
        return TelecomStorageHelper.insertUser(getAppContext(ctx), ParamDecryptor.decrypt(token), userId, "on", phoneNo, cardType);
    }

    public static String getCardType(Context context) {
        return TelecomStorageHelper.queryColumn(getAppContext(context), "_card_type");
    }

    public static boolean clearActivation(Context context) {
        FreeDataConfigs.getLogger().info("freerule", "删除电信激活数据");
        return TelecomStorageHelper.deleteAll(getAppContext(context));
    }

    public static String encodeKey(String input) {
        return ParamDecryptor.decrypt(input);
    }

    @WorkerThread
    public static boolean isTelecomValid() {
        return TelecomIpChecker.checkIp();
    }

    public static boolean isIpValid() {
        return TelecomIpChecker.isIpValid();
    }

    static Context getAppContext(Context context) {
        // Application and Service contexts are used as they are; any other context, such as an
        // Activity, is replaced by its application context.
        return context instanceof Application || context instanceof Service ? context : context.getApplicationContext();
    }
}
