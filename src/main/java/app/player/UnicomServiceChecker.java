/*
 * Asks a backend whether the current network IP and the stored user id qualify for free data, and
 * keeps positive answers in static fields so repeated transforms skip the network. checkIp and
 * checkUserId each reuse a recent success until a timeout or interval from FreeDataConfigs passes.
 * Otherwise they call UnicomApi and write the outcome, error codes and checked IP into the
 * FreeDataResult passed in. A rejection clears its timestamp, so the next call queries again.
 */
package app.player;

import android.os.SystemClock;
import android.support.annotation.WorkerThread;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.okretro.ServiceFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import retrofit2.Response;

class UnicomServiceChecker {

    /**
     * The last IP the server accepted, copied into results when a cached check is reused.
     */
    private static String lastIp = "";
    /**
     * Starts true, so at first only the timestamp matters. Once a network check marks the IP
     * invalid, every later checkIp goes to the network until one succeeds.
     */
    private static AtomicBoolean ipValid = new AtomicBoolean(true);
    /**
     * elapsedRealtime of the last accepted IP check, or 0 after a rejection.
     */
    private static long ipCheckTime = 0l;
    private static long userCheckTime = 0l;

    private static void recordIpCheckTime() {
        ipCheckTime = SystemClock.elapsedRealtime();
    }

    private static void clearIpCheckTime() {
        ipCheckTime = 0;
    }

    public static synchronized boolean isIpValid() {
        return ipValid.get();
    }

    @WorkerThread
    static synchronized boolean checkIp(FreeDataResult lastResult) {
        // Example: with a timeout of 60000 and the last accepted check at 100000 ms, a call at
        // 150000 ms reuses lastIp because 50000 <= 60000, while a call at 170000 ms queries again.
        if (ipValid.get() && (SystemClock.elapsedRealtime() - ipCheckTime <= FreeDataConfigs.getTimeout())) {
            lastResult.setCheckedIp(lastIp);
            FreeDataConfigs.getLogger().info("FreeData-Unicom-ServiceChecker", "skip ip check : current ip is %s ", lastIp);
        } else {
            ipValid.set(checkIpByNet(lastResult));
        }
        return ipValid.get();
    }

    @WorkerThread
    private static boolean checkIpByNet(FreeDataResult lastResult) {
        // Stays true unless the response carries is_valide as false, so a missing data object or
        // key still counts as valid.
        boolean ipValid = true;
        String code = String.valueOf("0");
        int httpCode = 0;

        try {
            ApiCall<JSONObject> apiCall = ServiceFactory.create(UnicomApi.class)
                    .checkIpValide(lastResult.userId, "unicom");
            Response<JSONObject> response = apiCall.execute();
            JSONObject jsonObject = response.body();
            FreeDataConfigs.getLogger().info("FreeData-Unicom-ServiceChecker", "checkIpValideByNet: %s ", jsonObject.toString());
            httpCode = response.code();
            code = String.valueOf(jsonObject.getIntValue("code"));
            JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                String ipChecked = data.getString("ip");
                lastResult.setCheckedIp(ipChecked);
                if (data.containsKey("is_valide")) {
                    ipValid = data.getBoolean("is_valide");
                }
            } else {
                lastResult.setErrorCode(1998);
            }
            if (ipValid) {
                recordIpCheckTime();
                lastIp = lastResult.checkedIp;
            } else {
                lastResult.resultType = FreeDataResult.ResultType.IP_INVALIDE;
                lastResult.setErrorCode(2000);
                clearIpCheckTime();
            }
        } catch (Exception e) {
            // The result is marked FAILED with 2002, but the method still returns true and leaves
            // the cached time and IP as they were.
            lastResult.resultType = FreeDataResult.ResultType.FAILED;
            lastResult.setErrorCode(2002)
                    .appendMessage("check ip : ", false)
                    .appendMessageLine(e.getMessage());
            FreeDataConfigs.getLogger().error("FreeData-Unicom-ServiceChecker", "checkIpValideByNet:" + e.getMessage());
        }
        // The tracer is told about every outcome, including exceptions.
        FreeDataConfigs.getUnicomTracer().onTransformed(httpCode, code, ipValid, lastResult);
        return ipValid;
    }

    private static void recordUserCheckTime() {
        userCheckTime = SystemClock.elapsedRealtime();
    }

    private static void clearUserCheckTime() {
        userCheckTime = 0L;
    }

    @WorkerThread
    static boolean checkUserId(FreeDataResult lastResult) {
        // Unlike checkIp, this method is not synchronized and keeps no flag for the outcome;
        // within the interval it simply reports true.
        if (SystemClock.elapsedRealtime() - userCheckTime > FreeDataConfigs.getInterval()) {
            return checkUserIdByNet(lastResult);
        } else {
            return true;
        }
    }

    @WorkerThread
    private static boolean checkUserIdByNet(FreeDataResult lastResult) {
        boolean validUserId = true;
        try {
            ApiCall<JSONObject> apiCall = ServiceFactory.create(UnicomApi.class)
                    .checkUserIdState(lastResult.userId);
            JSONObject jsonObject = apiCall.execute().body();
            if (jsonObject != null) {
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        int status = data.getIntValue("unicomtype");
                        // Example: unicomtype 1 gives error 2034 and unicomtype 3 gives 2032, and
                        // both return false; any other value records the check time. A non-zero
                        // code or missing data returns true without recording a time, so the next
                        // call queries again.
                        if (status == 1 || status == 3) {
                            //未激活或包已过期
                            validUserId = false;
                            lastResult.resultType = FreeDataResult.ResultType.FAILED;
                            String notice = status == 1 ? "当前手机号未激活" : "套餐已过期";
                            lastResult.setErrorCode(status == 1 ? 2034 : 2032)
                                    .setTips(notice);
                            clearUserCheckTime();
                            FreeDataConfigs.getLogger().warning("FreeData-Unicom-ServiceChecker", "unicom service check userid : status = " + status + " userid = " + lastResult.userId);
                        } else {
                            recordUserCheckTime();
                        }
                    }
                }
            }
        } catch (Exception e) {
            clearUserCheckTime();
        }
        return validUserId;
    }
}
