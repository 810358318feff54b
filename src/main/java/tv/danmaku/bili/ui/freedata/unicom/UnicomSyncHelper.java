/*
 * Checks the stored unicom free-data state on a worker thread at startup. It first runs
 * UnicomMigrateHelper.migrate, then reads the stored JSON, and with a userid it requests unicom
 * rules, reports the card type and, at most once every 12 hours, queries the app's state endpoint
 * synchronously. Status 1 or 3 calls UnicomFlowHelper.isOrderActive and logs an event. Any other
 * status replaces the stored card type with a positive server value that differs. The check time
 * is saved only when the answer has code 0 and a data object, so failures are retried on the next
 * startup.
 */
package tv.danmaku.bili.ui.freedata.unicom;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.BiliProxyManager;
import app.player.ErrorLogger2;
import app.player.FreeDataStats;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;
import com.bilibili.base.BiliPreferences;
import com.bilibili.fd_service.unicom.UnicomFlowHelper;
import com.bilibili.fd_service.unicom.compat.UnicomMigrateHelper;
import com.bilibili.okretro.ServiceFactory;

import tv.danmaku.android.log.BLog;

public class UnicomSyncHelper {

    /**
     * Four status codes; only 1 and 3 are compared, so 2, 4 and any other value take the card-type
     * branch.
     */
    enum OrderStatus {
        ORDER_STATUS_NO_ACTIVATED(1),
        ORDER_STATUS_ACTIVATED(2),
        ORDER_STATUS_UNSUBCRIBED_EXPIRE(3),
        ORDER_STATUS_UNSUBCRIBED_UNEXPIRE(4);

        private int mValue;

        private OrderStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 同步联通免流相关的数据
     */
    @WorkerThread
    public static void startupCheck(Context context) {
        //兼容就接口
        UnicomMigrateHelper.migrate(context);
        //同步本地相关缓存信息
        JSONObject jsonObject = JSONObject.parseObject(UnicomFlowHelper.getUnicomSpid(context));
        // The stored JSON must hold a non-empty userid, or nothing after this runs.
        String userid = jsonObject.getString("userid");
        if (!TextUtils.isEmpty(userid))
        {
            BiliProxyManager.requestUnicomRules();
            String unicomTypeLocal = jsonObject.getString("type");
            //上报手机运营商
            reportUnicomType(unicomTypeLocal);
            //每12小时查询一次
            long interval = 12 * 60 * 60;
            BiliPreferences sp = BiliPreferences.getInstance(BiliContext.getApplication());
            // Seconds, defaulting to 0, so the first run always checks.
            long lastCheckTime = sp.getLong("unicom.startup.last.check", 0);
            // With a last check at 5000, now 48199 is 43199 seconds later and skips; 48200 checks.
            long now = System.currentTimeMillis() / 1000;
            //是否间隔12个小时
            if (now - lastCheckTime >= interval) {
                try
                {
                    //同步状态
                    boolean result = syncUnicomStatus(userid, unicomTypeLocal);
                    //记录进行联通状态同步的时间点
                    if (result)
                    {
                        // Recorded only on a usable answer, leaving failures to retry on the next
                        // startup.
                        sp.putLong("unicom.startup.last.check", now);
                    }

                } catch (Exception e) {
                    // Exceptions from the blocking call are logged and swallowed, and the time is
                    // not saved.
                    ErrorLogger2.log(e);
                }
            }
        }
    }

    /**
     * 同步联通免流状态
     */
    private static boolean syncUnicomStatus(String userid, String unicomTypeLocal) throws Exception
    {
        UnicomApiService apiService = ServiceFactory.create(UnicomApiService.class);
        // Hits the full app URL for the unicom state; execute blocks, which is why this must run
        // off the main thread.
        ApiCall<JSONObject> call = apiService.checkUserIdState(userid);
        JSONObject response = call.execute().body();
        if (null != response && response.getIntValue("code") == 0) {
            JSONObject objData = response.getJSONObject("data");
            if (objData != null) {
                // Status comes from unicomtype rather than order_state; a missing key reads as 0
                // and goes to the card-type branch.
                int status = objData.getIntValue("unicomtype");
                if (status == OrderStatus.ORDER_STATUS_NO_ACTIVATED.getValue()
                        || status == OrderStatus.ORDER_STATUS_UNSUBCRIBED_EXPIRE.getValue()) {
                    UnicomFlowHelper.isOrderActive(BiliContext.getApplication());
                    BLog.event("unicom", "unicom start up check userid : "
                            + "status = " + status
                            + " userid = " + userid);
                } else {
                    int unicomTypeServer = objData.getIntValue("cardtype");
                    // A cardtype of 0 is ignored; for example, a stored "1" and a server value of
                    // 4 store "4".
                    if (unicomTypeServer > 0
                            && !TextUtils.equals(unicomTypeLocal, String.valueOf(unicomTypeServer))) {
                        UnicomFlowHelper.saveCardType(BiliContext.getApplication(), String.valueOf(unicomTypeServer));
                        BLog.event("unicom", "unicom start up update cardType : "
                                + "serverType = " + unicomTypeServer
                                + " unicomTypeLocal = " + unicomTypeLocal
                                + " userid = " + userid);
                    }
                }
                // True whenever data arrived, even when nothing changed locally.
                return true;
            }
        }
        return false;
    }

    private static void reportUnicomType(String unicomTypeLocal) {
        // Always reports, unlike the telecom helper: "4" reports 2, matching package mode, and "1"
        // to "3" or any other value report 1.
        int reportType = 1;
        if (TextUtils.equals(unicomTypeLocal, "4")) {
            reportType = 2;
        } else if (TextUtils.equals(unicomTypeLocal, "1") || TextUtils.equals(unicomTypeLocal, "2") || TextUtils.equals(unicomTypeLocal, "3")) {
            reportType = 1;
        }
        FreeDataStats.reportFlowStart(String.valueOf(reportType));
    }
}
