/*
 * Checks the locally stored telecom activation on a worker thread at startup. It reads the stored
 * JSON, and when it holds a userid it requests rules, reports the card type and, at most once
 * every 12 hours, queries the state endpoint synchronously. A not-activated answer clears the
 * local activation, and otherwise a positive server card type that differs from the stored one
 * replaces it. The check time is saved only when the server answers with code 0 and a data object,
 * so failed checks are retried on the next startup.
 */
package tv.danmaku.bili.ui.freedata.telecom;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.TelecomFreeData;
import app.player.TfRulesManager;
import app.player.ErrorLogger2;
import app.player.FreeDataStats;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;
import com.bilibili.base.BiliPreferences;
import com.bilibili.okretro.ServiceFactory;

import tv.danmaku.android.log.BLog;

public class TelecomSyncHelper
{
    /**
     * Same order_state codes as the activation screen; only NO_ACTIVATED is compared here.
     */
    enum OrderStatus
    {
        ORDER_STATUS_NO_ACTIVATED(1),
        ORDER_STATUS_ACTIVATED(2);
        private int mValue;

        private OrderStatus(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }
    }
    @WorkerThread
    public static void startupCheck(Context context) {
        //同步本地相关缓存信息
        JSONObject jsonObject = JSONObject.parseObject(TelecomFreeData.getPhoneNumber(context));
        // The stored JSON is expected to carry userid and type; without a userid no rules, report
        // or sync happen.
        String userid = jsonObject.getString("userid");
        if (!TextUtils.isEmpty(userid))
        {
            TfRulesManager.requestRules();
            String telecomTypeLocal = jsonObject.getString("type");
            //上报手机运营商
            reportTelecomType(telecomTypeLocal);
            //每12小时查询一次
            long interval = 12 * 60 * 60;
            BiliPreferences sp = BiliPreferences.getInstance(BiliContext.getApplication());
            // The stored time is in seconds and defaults to 0, so the first run always checks
            // because now minus 0 exceeds 43200.
            long lastCheckTime = sp.getLong("telecom.startup.last.check", 0);
            // Seconds, to match the 43200-second interval: with a last check at 1000, now 44199
            // gives 43199 and skips, while 44200 checks.
            long now = System.currentTimeMillis() / 1000;
            //是否间隔12个小时
            if (now - lastCheckTime >= interval) {
                try
                {
                    //同步状态
                    boolean result = syncTelecomStatus(userid, telecomTypeLocal);
                    //记录进行电信状态同步的时间点
                    if (result)
                    {
                        // Saved only on a usable answer, so a failed or empty response leaves the
                        // old time and the next startup tries again.
                        sp.putLong("telecom.startup.last.check", now);
                    }

                } catch (Exception e) {
                    // Any exception from the blocking call is logged and swallowed, and the check
                    // time stays unchanged.
                    ErrorLogger2.log(e);
                }
            }
        }
    }

    /**
     * 同步电信免流状态
     */
    private static boolean syncTelecomStatus(String userid, String telecomTypeLocal) throws Exception
    {
        TelecomApiService apiService = ServiceFactory.create(TelecomApiService.class);
        // The one-argument overload targets the state endpoint; execute blocks the calling thread,
        // which is why this runs on a worker thread.
        ApiCall<JSONObject> call = apiService.checkUserIdState(userid);
        JSONObject response = call.execute().body();
        if (null != response && response.getIntValue("code") == 0) {
            JSONObject objData = response.getJSONObject("data");
            if (objData != null) {
                // getIntValue yields 0 for a missing order_state, so a missing state goes to the
                // card-type branch rather than clearing the activation.
                int status = objData.getIntValue("order_state");
                if (status == OrderStatus.ORDER_STATUS_NO_ACTIVATED.getValue()) {
                    TelecomFreeData.clearActivation(BiliContext.getApplication());
                    BLog.event("telecom", "telecom start up check userid : "
                            + "status = " + status
                            + " userid = " + userid);
                } else {
                    int telecomTypeServer = objData.getIntValue("cardtype");
                    // A cardtype of 0 or absent is ignored; for example, a stored "2" and a server
                    // value of 3 store "3".
                    if (telecomTypeServer > 0
                            && !TextUtils.equals(telecomTypeLocal, String.valueOf(telecomTypeServer))) {
                        TelecomFreeData.saveCardType(BiliContext.getApplication(), String.valueOf(telecomTypeServer));
                        BLog.event("telecom", "telecom start up update cardType : "
                                + "serverType = " + telecomTypeServer
                                + " telecomTypeLocal = " + telecomTypeLocal
                                + " userid = " + userid);
                    }
                }
                // Returns true whenever a data object arrived, even if nothing local changed, so
                // the 12-hour window restarts.
                return true;
            }
        }
        return false;
    }

    private static void reportTelecomType(String telecomTypeLocal) {
        int reportType = 0;
        // Only stored types "1", "2" and "3" report a flow start, always with "5"; any other type
        // reports nothing.
        if (TextUtils.equals(telecomTypeLocal, "1") || TextUtils.equals(telecomTypeLocal, "2") || TextUtils.equals(telecomTypeLocal, "3")) {
            reportType = 5;
            FreeDataStats.reportFlowStart(String.valueOf(reportType));
        }
    }
}
