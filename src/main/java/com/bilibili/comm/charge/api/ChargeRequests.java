/*
 * Wraps the charge endpoints in static helpers that build each request and enqueue it
 * asynchronously, so results reach the given ApiCallback instead of being returned. Each call
 * creates its service through ServiceFactory.
 */
package com.bilibili.comm.charge.api;

import android.support.annotation.Nullable;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import java.util.HashMap;

public class ChargeRequests {
    public static void createPayOrder2(String uid, String aid, String from, String charge, String up_uid,
                                       ApiCallback<PayOrderResponse> callback) {
        HashMap<String, String> params = new HashMap<>();

        // The uid argument is sent under the access_key parameter; the other arguments map in
        // order onto oid, otype, elec_num and up_mid.
        params.put("access_key", uid);
        params.put("oid", aid);
        params.put("otype", from);
        params.put("elec_num", charge);
        params.put("up_mid", up_uid);

        ServiceFactory.createService(ChargeApiService.class).createPayOrder(params).enqueue(callback);
    }

    public static void queryUpRank(long clientUpMid, long upMid, @Nullable ApiCallback<ChargeRankResult> cb) {
        HashMap<String, String> params = new HashMap<>();
        // An upMid of zero or less leaves up_mid out, so the request is sent with an empty
        // parameter map.
        if (upMid > 0)
            params.put("up_mid", String.valueOf(upMid));
        ServiceFactory.createService(ChargeRankService.class).queryOrderRankV2(params).enqueue(cb);

    }

    public static void queryVideoRank(long upMid, String avid, ApiCallback<ChargeRankResultForVideo> callback) {
        ServiceFactory.createService(ChargeRankService.class).queryVideoRankV2(upMid, avid).enqueue(callback);
    }
}
