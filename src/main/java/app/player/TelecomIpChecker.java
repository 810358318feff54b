/*
 * Caches whether the current IP is valid for the telecom service and asks the server only when
 * needed. checkIp reuses a positive result until FreeDataConfigs.getTimeout() milliseconds of
 * elapsed realtime have passed since the last successful check. After a negative result it queries
 * again on every call. ipValid starts true, so the service is treated as valid until the first
 * check says otherwise.
 */
package app.player;

import android.os.SystemClock;
import android.support.annotation.WorkerThread;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.okretro.ServiceFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class TelecomIpChecker {
    private static String lastIp = "";
    private static AtomicBoolean ipValid = new AtomicBoolean(true);
    /**
     * Starting at 0 means the first checkIp queries the network whenever uptime already exceeds
     * the timeout; for example, a 600000 ms timeout one hour after boot.
     */
    private static long lastCheckTime = 0L;

    private static void recordCheckTime() {
        lastCheckTime = SystemClock.elapsedRealtime();
    }

    private static void clearCheckTime() {
        lastCheckTime = 0L;
    }

    public static synchronized boolean isIpValid() {
        return ipValid.get();
    }

    @WorkerThread
    static synchronized boolean checkIp() {
        // a valid result is reused until the configured interval has passed
        if (!ipValid.get() || SystemClock.elapsedRealtime() - lastCheckTime > FreeDataConfigs.getTimeout()) {
            ipValid.set(checkIpByNet());
        } else {
            FreeDataConfigs.getLogger().debug("FreeData-Telecom-ServiceChecker", "skip ip check : current ip is %s ", lastIp);
        }
        return ipValid.get();
    }

    @WorkerThread
    private static boolean checkIpByNet() {
        // Starts true, so a network or parsing exception leaves the result valid without updating
        // the check time, and the next call queries again.
        boolean validate_result = true;
        try {
            // usermob is sent as null with operator "telecom"; execute() runs the request
            // synchronously on the calling thread.
            JSONObject response = ServiceFactory.create(IpValidApi.class).checkIpValide(null, "telecom").execute().body();
            FreeDataConfigs.getLogger().debug("FreeData-Telecom-ServiceChecker", "checkIpValideByNet: %s ", response.toString());
            JSONObject data = response.getJSONObject("data");
            if (data != null) {
                lastIp = data.getString("ip");
                // A missing data object or a missing is_valide key both count as valid.
                if (data.containsKey("is_valide")) {
                    validate_result = data.getBoolean("is_valide");
                } else {
                    validate_result = true;
                }
            } else {
                validate_result = true;
            }

            if (validate_result) {
                recordCheckTime();
            } else {
                // Resetting the time also forces the next query, although the false flag alone
                // already does that.
                clearCheckTime();
            }
        } catch (Exception e) {
            FreeDataConfigs.getLogger().error("FreeData-Telecom-ServiceChecker", "checkIpValideByNet:" + e.getMessage());
        }
        return validate_result;
    }
}
