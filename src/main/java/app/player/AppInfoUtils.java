/*
 * Collects app and device facts for reporting: a cached channel id, the installed version name and
 * the SIM operator code. The channel is resolved once per process, first from PlayerManager2 and
 * then from ChannelReader, whose answer is written back into PlayerManager2 so both hold the same
 * value. The version and operator lookups run fresh on every call.
 */
package app.player;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class AppInfoUtils {

    /**
     * Process-wide cache. An empty result is stored too, but the isEmpty check makes the next
     * getChannel call look it up again.
     */
    private static String sChannel;

    public static String getChannel(Context context) {
        if (TextUtils.isEmpty(sChannel)) {
            PlayerManager2 instance = PlayerManager2.getInstance();
            String channelId = instance.getChannelId();
            if (TextUtils.isEmpty(channelId)) {
                channelId = ChannelReader.getChannel(context);
                instance.setChannelId(channelId);
            }
            sChannel = channelId;
        }
        return sChannel;
    }

    public static String getVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ErrorReporter2.report(e);
            // Used when the package lookup throws, so callers still receive a version string.
            versionName = "5.47.0";
        }
        return versionName;
    }

    public static String getSimOperator(Context context) throws IllegalStateException {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as an unknown SIM state, which falls through to
        // the empty result below.
        int simState = (mTelephonyManager == null ? TelephonyManager.SIM_STATE_UNKNOWN
                : mTelephonyManager.getSimState());
        String value = "";
        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                value = mTelephonyManager.getSimOperator();
                // Operator codes are MCC plus MNC. For example, "46000" has length 5 and is kept,
                // while a 3-character value is cleared.
                if (TextUtils.isEmpty(value)) {
                    value = "";
                } else if (value.length() < 5) {
                    // 长度小于5的运营商代码视为无效
                    value = "";
                }
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
            case TelephonyManager.SIM_STATE_UNKNOWN:
            default:
                value = "";
                break;
        }
        return value;
    }
}
