/*
 * Sends a device snapshot to the event reporting manager on login and logout; the two differ only
 * in the type code passed. Each call gathers the MAC address, IMEI, subscriber ID, Android ID and
 * last location from DeviceInfoHelper and URI-encodes every value.
 */
package tv.danmaku.bili.ui.account;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class AccountEventReporter {
    public static void reportLogin(Context context) {
        sendReport(context, "1");
    }

    public static void reportLogout(Context context) {
        sendReport(context, "2");
    }

    private static void sendReport(Context context, String type) {
        String macAddress = DeviceInfoHelper.getMacAddress(context);
        String imei = DeviceInfoHelper.getImei(context);
        String subId = DeviceInfoHelper.getSubscriberId(context);
        String androidId = DeviceInfoHelper.getAndroidId(context);
        Pair<String, String> nv = DeviceInfoHelper.getLocation(context);
        // Longitude goes before latitude, matching the Pair order from getLocation; null values
        // travel as empty strings.
        InfoEyesManager.getInstance().report(false, "000964", type, encodeParam(macAddress), encodeParam(imei), encodeParam(subId), encodeParam(androidId), encodeParam(nv.first), encodeParam(nv.second), "");
    }

    private static String encodeParam(String v) {
        if (v == null) {
            return "";
        }
        return Uri.encode(v);
    }
}
