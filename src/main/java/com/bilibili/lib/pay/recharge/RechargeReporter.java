/*
 * Sends recharge analytics events by routing to a report action with the event type, retry count
 * and result as extras. reportByType picks the action from a business type, 1, 7 or 9, and sends
 * nothing for any other type. reportRecharge always uses the recharge report action.
 */
package com.bilibili.lib.pay.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.lib.router.Router;

public class RechargeReporter {

    public static void reportByType(Context context, int type, int eventType, String retry, String result) {
        String action = routeForType(type);
        if (!TextUtils.isEmpty(action)) {
            navigate(context, action, eventType, retry, result);
        }
    }

    public static void reportRecharge(Context context, int from, int eventType, String retry, String result) {
        navigate(context, "action://recharge/mta/report", eventType, retry, result);
    }

    private static String routeForType(int type) {
        String action = null;
        switch (type) {
            case 1:
                action = "action://bangumi/contract/mta/report";
                break;
            case 7:
                action = "action://movie/buy/mta/report";
                break;
            case 9:
                action = "action://bangumi/buy/mta/report";
                break;
        }
        return action;
    }

    /**
     * Retry and result travel as strings; the payment screens send "0" retries and "0" for success
     * or "1" for failure.
     */
    private static void navigate(Context context, String action, int eventType, String retry, String result) {
        Router.getGlobal().withContext(context)
                .withExtra("report.type", eventType)
                .withExtra("report.retry.times", retry)
                .withExtra("report.event.result", result)
                .getInstance(action);
    }

}
