/*
 * Sends a video ad dislike as a form POST. The parameters are built from the access key, the ad
 * item and device info, and the chosen reason id is added to them.
 */
package com.bilibili.adcommon.basic.dislike;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.DeviceInfo2;
import android.support.v4.util.ArrayMap;

import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.okretro.ServiceFactory;

public class DislikeRequests {

    public static ApiCall submitDislike(String access_key, @NonNull AdItem adItem, int reasonId) {
        ArrayMap<String, String> params = buildParams(access_key, adItem);
        // Added after buildParams, so the reason id is always present alongside whatever optional
        // fields were kept.
        params.put("cm_reason_id", String.valueOf(reasonId));
        ApiCall<Void> request = ServiceFactory.create(DislikeApiService.class).
                videoDislike(params);
        // The call is enqueued before it is returned, so the caller receives a request already in
        // flight.
        request.enqueue();
        return request;
    }

    @NonNull
    private static ArrayMap<String, String> buildParams(
            String access_key,
            AdItem adItem) {
        // Optional fields are left out rather than sent empty. For example, an empty access key, a
        // creative id of 0 and no ad_cb leave only buvid before cm_reason_id is added.
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(access_key)) {
            params.put("access_key", access_key);
        }
        if (adItem != null && adItem.getCreativeId() != 0) {
            params.put("id", String.valueOf(adItem.getCreativeId()));
        }
        if (adItem != null && !TextUtils.isEmpty(adItem.getAdCb())) {
            params.put("ad_cb", adItem.getAdCb());
        }
        // buvid is put unconditionally, even when both the key and the ad item are absent.
        params.put("buvid", DeviceInfo2.getBuvid());
        return params;
    }


}
