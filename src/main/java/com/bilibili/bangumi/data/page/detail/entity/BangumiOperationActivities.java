package com.bilibili.bangumi.data.page.detail.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.data.page.detail.BangumiPendant;

import java.util.ArrayList;
import java.util.List;

/**
 * The season's operation activity (a campaign with its link, the sponsor thresholds and the
 * pendants it gives), sent with the related recommendations.
 */
@Keep
public class BangumiOperationActivities {
    public String id;
    public int type;
    public String title;
    public String cover;
    public String link;
    @JSONField(name = "ab_test")
    public String abTest;
    public List<BangumiThreshold> thresholds = new ArrayList<>();
    public List<BangumiPendant> pendants;

    public static final class Type {
        public static final int PENDANT = 2;
    }
}
