package com.bilibili.comm.charge.api;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * An up's charge settings: the options offered, the slogan, the figure shown with them and how
 * many batteries make one yuan. The default theme offers 5, 10 and 50 batteries and a custom
 * number of at least 20.
 */
@Keep
public class ChargeTheme {
    @JSONField(name = "list")
    public List<ChargeElec> list;
    @JSONField(name = "elec_slogan")
    public String elecSlogan;
    @JSONField(name = "elc_figure")
    public String elcFigure;
    @JSONField(name = "rmb_rate")
    public float mRmbRate = 10;

    /** The server's theme is shown when it brings its own figure. */
    public boolean showNetworkTheme() {
        return !TextUtils.isEmpty(elcFigure);
    }

    public static ChargeTheme getDefaultCharge() {
        ChargeTheme theme = new ChargeTheme();
        theme.list = new ArrayList<>();
        for (int nums : new int[]{5, 10, 50}) {
            ChargeElec elec = new ChargeElec();
            elec.mNums = nums;
            elec.mTitle = String.valueOf(nums);
            theme.list.add(elec);
        }
        theme.list.add(new ChargeElec(20));
        return theme;
    }
}
