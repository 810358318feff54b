package com.bilibili.lib.biliwallet.domain.bean.wallet;

import android.support.annotation.Keep;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/** A page of coupon records (listForUserCoupons), as WalletApi answers it. */
@Keep
public class ResultCouponListBean {
    public List<BpCouponItemBean> bpCouponList;
    public WalletPageInfo couponPageInfo;

    @Keep
    public static class BpCouponItemBean {
        /** The activity that gave the coupon. */
        public String activityName;
        public BigDecimal couponMoney;
        public Date receiveTime;
        public Date couponDueTime;
        /** 0 unused, 1 partly used, 2 all used, 3 expired. */
        public int status;
    }
}
