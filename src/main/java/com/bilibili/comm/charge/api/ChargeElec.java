package com.bilibili.comm.charge.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

/**
 * One charge option: a number of batteries (mNums) with its title and icon, or the custom option
 * (mIsCustomize) whose number the user types, at least mMinNums. mRmbRate batteries make one yuan;
 * each battery gives one experience point.
 */
@Keep
public class ChargeElec {
    @JSONField(name = "elec_num")
    public int mNums;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "pic")
    public String mIcon;
    @JSONField(name = "is_customize")
    public boolean mIsCustomize;
    @JSONField(name = "min_elec")
    public int mMinNums;
    @JSONField(name = "rmb_rate")
    public float mRmbRate = 10;

    public ChargeElec() {
    }

    /** The custom option, taking at least minNums batteries. */
    public ChargeElec(int minNums) {
        mIsCustomize = true;
        mMinNums = minNums;
    }

    public String getRmb() {
        return new BigDecimal(mNums).divide(new BigDecimal(mRmbRate), 2, BigDecimal.ROUND_DOWN)
                .stripTrailingZeros().toPlainString();
    }

    public String getExP() {
        return String.valueOf(mNums);
    }
}
