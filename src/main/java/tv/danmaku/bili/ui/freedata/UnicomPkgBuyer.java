/*
 * Sends one order request per buyPkg call and turns the response into a BuyResult, which is
 * delivered through the bridge. callbackId is kept in a field and read when a result is sent, so
 * it always belongs to the most recent buyPkg call. handleBuyResponse saves the decrypted user id
 * on success, retrying the save once, and reports a flow status and message for every response.
 */
package tv.danmaku.bili.ui.freedata;

import android.text.TextUtils;

import app.player.FreeDataStats;
import app.player.UnicomStorage;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.freedata.unicom.UnicomApiService;

/**
 * Orders the unicom data package and passes the result back to the page.
 */
public class UnicomPkgBuyer {

    private String callbackId;

    private UnicomApiService unicomService;
    private FreeDataJsBridge bridge;
    private FreeDataEntranceActivity activity;

    public UnicomPkgBuyer(FreeDataEntranceActivity activity, FreeDataJsBridge bridge) {
        // The API service is created once per buyer and reused for every order.
        unicomService = ServiceFactory.create(UnicomApiService.class);
        this.activity = activity;
        this.bridge = bridge;
    }

    public void buyPkg(String userId, String token, String callbackId) {
        this.callbackId = callbackId;

        // The order uses the stored sign key as spid and a fixed order type of "0".
        final String spid = UnicomStorage.getSignKey();
        final String orderType = "0";
        BLog.dfmt("unicom.pkg.buy", "buy pkg start, spid(%s), ordertype(%s), userid(%s)", spid, orderType, userId);
        unicomService.orderPkg(spid, orderType, userId, token)
                .enqueue(new OkRetroGeneralCallback() {
                    @Override
                    public boolean isCancel() {
                        return activity == null || activity.isFinishing();
                    }

                    public void onResponse(JSONObject jsonObject) {
                        handleBuyResponse(jsonObject);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On request failure, the page gets result 0 with the request-failed text,
                        // and the purchase report gets code "-500" with the error message.
                        notifyResult(new BuyResult(0, activity.getString(R.string.unicom_request_failed)));
                        FreeDataStats.reportUnicomPurchase(userId, "-500", activity.getString(R.string.unicom_order_pkg_request_fail_fmt, t.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The success body is cast to JSONObject; a body of any other type throws
                        // ClassCastException.
                        onResponse((JSONObject) o);
                    }
                });
    }

    /**
     * Success requires resultcode "0" and an empty errorinfo. A saved user id gives BuyResult(1)
     * and flow status 1. A save that fails twice gives BuyResult(2) and status 2. An empty userid
     * gives result 0 with "invalid user id" and status 2. Resultcode "9010", or any other error,
     * gives result 0 with errorinfo and status 2.
     */
    private void handleBuyResponse(JSONObject jsonObject) {
        // jsonObject must be non-null, since toJSONString is called on it before any check.
        BLog.dfmt("unicom.pkg.buy", "buy pkg response: %s", jsonObject.toJSONString());

        final int violentOrderError = 2;

        int flowStatus = 2;
        StringBuilder flowMessage = new StringBuilder("");

        String errorInfo = jsonObject.getString("errorinfo");
        String resultCode = jsonObject.getString("resultcode");
        String unicomUserId = jsonObject.getString("userid");
        if (TextUtils.equals("0", resultCode) && TextUtils.isEmpty(errorInfo)) {
            if (!TextUtils.isEmpty(unicomUserId)) {
                // The response userid is decrypted first, and the decrypted value is what gets
                // stored.
                String userId = UnicomStorage.decryptValue(unicomUserId);
                if (UnicomStorage.saveUserId(activity, userId)) {
                    flowStatus = 1;
                    notifyResult(new BuyResult(1));
                } else {
                    // retry saving once before reporting failure
                    if (UnicomStorage.saveUserId(activity, userId)) {
                        flowStatus = 1;
                        notifyResult(new BuyResult(1));
                    } else {
                        flowMessage.append("insert info into db failed, ");
                        notifyResult(new BuyResult(2));
                        flowStatus = violentOrderError;
                    }
                }

            } else {
                flowMessage.append("response body userid is empty, ");
                notifyResult(new BuyResult(0, "invalid user id"));
            }
        } else {
            if (TextUtils.equals(resultCode, "9010")) {
                flowStatus = violentOrderError;
                flowMessage.append("response body resultcode = ").append(resultCode).append("error info = ").append(errorInfo);
                notifyResult(new BuyResult(0, errorInfo));
            } else {
                flowMessage.append("response body resultcode = ").append(resultCode).append("error info = ").append(errorInfo);
                notifyResult(new BuyResult(0, errorInfo));
            }
        }

        // Both reports run for every response, after the page has been notified. The purchase
        // report carries the raw userid and the full response text.
        FreeDataStats.reportUnicomPurchase(unicomUserId, resultCode, jsonObject.toString());
        FreeDataStats.reportFlowDetail(String.valueOf(flowStatus), "2", flowMessage.toString());
    }

    private void notifyResult(BuyResult result) {
        // Sends to the callback id of the latest buyPkg call; a null id is passed through as it
        // is.
        bridge.sendCallback(callbackId, result.toJson());
    }

    /**
     * Page payload: result is 1 for success, 2 when saving the user id failed, and 0 for other
     * failures. info stays null when the one-argument constructor is used.
     */
    public static class BuyResult {
        private int resultCode;
        private String resultInfo;

        public BuyResult(int result) {
            this.resultCode = result;
        }

        public BuyResult(int result, String info) {
            this.resultCode = result;
            this.resultInfo = info;
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", resultCode);
            jsonObject.put("info", resultInfo);
            return jsonObject;
        }
    }

}
