package com.bilibili.comm.charge.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * An up's charge rank for the month: how many charged (rankCount), the rank list, the total of
 * all time, and the up's charge theme. isForcePackup asks the view to fold the rank once.
 */
@Keep
public class ChargeRankResult {
    @JSONField(name = "count")
    public int rankCount;
    @JSONField(name = "total_count")
    public int rankTotal;
    @JSONField(name = "list")
    @Nullable
    public List<ChargeRankItem> rankList;
    @JSONField(name = "elec_set")
    @Nullable
    public ChargeTheme chargeTheme;
    @JSONField(serialize = false, deserialize = false)
    public boolean isForcePackup;
}
