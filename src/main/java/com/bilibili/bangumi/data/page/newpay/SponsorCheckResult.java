package com.bilibili.bangumi.data.page.newpay;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.data.page.sponsor.BangumiSponsorResult;

/**
 * A sponsor order's check: whether it was paid (status 1), and its order id; as the sponsor
 * result page takes it, with the season.
 */
@Keep
public class SponsorCheckResult {
    @JSONField(name = "status")
    public int status;

    @JSONField(name = "order_id")
    public String orderId;

    public boolean isSuccess() {
        return status == 1;
    }

    public BangumiSponsorResult toLegacy(String seasonId, int seasonType) {
        BangumiSponsorResult result = new BangumiSponsorResult();
        result.success = isSuccess();
        result.mSeasonId = seasonId;
        result.mSeasonType = seasonType;
        return result;
    }
}
