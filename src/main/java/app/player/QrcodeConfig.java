/*
 * Decides from remote config and device data whether QR scanning is enabled, and reports bitmap
 * scan results. isQrcodeSupported takes the first capable CPU ABI and maps it to a code. It then
 * checks that ABI's rollout value from the "qrcode_zbar_greyscale" JSON against a device bucket
 * taken from an Adler32 checksum of the buvid. The ABI and the hash are cached in static fields.
 * cpuAbiCode, which reportBitmapResult sends, stays null until isQrcodeSupported has run.
 */
package app.player;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.lib.router.Router;

import java.util.List;
import java.util.zip.Adler32;

public class QrcodeConfig {

    private static String cpuAbiCode; //2: armeabi-v7a, 1: x86, 0: others
    private static String cpuAbi;
    private static int buvidHash = -1;

    public static String getWhitelist() {
        return RemoteConfig.getInstance().getString("qrcode_whitelist", "");
    }

    public static boolean isX86QrcodeEnabled() {
        int x86 = getZbarGreyscale("x86");
        // Enabled when the configured value is a nonzero multiple of 100, or when the device
        // bucket (hash mod 100) is at most the value. With a value of 30, a hash of 12345 gives
        // bucket 45, so scanning is off. While no buvid is known, the hash is -1, which gives
        // bucket -1 and passes for any positive value.
        return x86 != 0 && (x86 % 100 == 0 || getBuvidHash() % 100 <= x86);
    }

    public static boolean isArmQrcodeEnabled() {
        int arm = getZbarGreyscale("armeabi-v7a");
        return arm != 0 && (arm % 100 == 0 || getBuvidHash() % 100 <= arm);
    }

    /**
     * judge equipment is supported that you could do qrcode
     */
    public static boolean isQrcodeSupported() {
        // The ABI lookup runs once; "unknown" is stored when nothing is found, so later calls skip
        // the lookup.
        if (TextUtils.isEmpty(cpuAbi)) {
            List<String> abis = DbManager.getCapableCpuAbis(BiliContext.getApplication());
            if (abis.size() > 0) {
                cpuAbi = abis.get(0);
            }
            if (TextUtils.isEmpty(cpuAbi)) {
                cpuAbi = "unknown";
            }
        }
        boolean grey;
        if ("armeabi-v7a".equalsIgnoreCase(cpuAbi)) {
            cpuAbiCode = "2";
            grey = isArmQrcodeEnabled();
        } else if ("x86".equalsIgnoreCase(cpuAbi)) {
            cpuAbiCode = "1";
            grey = isX86QrcodeEnabled();
        } else {
            cpuAbiCode = "0";
            // Any ABI other than these two is never supported, whatever the remote config says.
            return false;
        }
        return grey;
    }

    public static boolean isQrcodeModuleEnabled() {
        Application application = BiliContext.getApplication();
        return ModResourceClient.getInstance().getResource(application, "pink",
                "androidQrcode").isAvailable();
    }

    private static int getZbarGreyscale(String key) {
        String config = RemoteConfig.getInstance().getString("qrcode_zbar_greyscale", "");
        // An empty config, a null parse result or a failing key read all give 0, which disables
        // that ABI.
        if (!TextUtils.isEmpty(config)) {
            JSONObject json = JSONObject.parseObject(config);
            if (json != null) {
                try {
                    return json.getIntValue(key);
                } catch (Exception e) {
                    return 0;
                }
            }
            return 0;
        }
        return 0;
    }

    private static int getBuvidHash() {
        // -1 marks the hash as not yet computed; while the buvid is null, the lookup repeats on
        // every call.
        if (buvidHash == -1) {
            String buvid = (String) Router.getGlobal().get("action://main/account/get-buvid");
            if (buvid != null) {
                Adler32 checksum = new Adler32();
                checksum.update(buvid.getBytes());
                buvidHash = Math.abs((int)checksum.getValue());
            }
        }
        return buvidHash;
    }

    static class EventData {
        String eventName;
        String eventType;
        String first;
        String second;
        String code;

        String[] toArray() {
            // The order sent is name, type, first, code, second, so the ABI code comes before the
            // result.
            return new String[]{eventName, eventType, first, code, second};
        }
    }

    private static void reportEvent(String... args) {
        // Every event from this class goes out under the same event id.
        InfoEyesManager.getInstance().report(false, "000225", args);
    }

    public static void reportBitmapResult(String qrcodeType, String result) {
        EventData eventData = new EventData();
        eventData.eventName = "qrcode_bitmap_result_show";
        eventData.eventType = "show";
        eventData.first = qrcodeType;
        eventData.code = cpuAbiCode;
        eventData.second = result;
        reportEvent(eventData.toArray());
    }

}
