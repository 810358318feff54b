package com.bilibili.lib.biliwallet.domain.bean.wallet;

import android.support.annotation.Keep;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/** A page of recharge records (listForUserRecharges), as WalletApi answers it. */
@Keep
public class ResultRechargeListBean {
    public List<RechargeItemBean> rechargeList;
    public WalletPageInfo rechargePageInfo;

    @Keep
    public static class RechargeItemBean {
        /** The order number shown. */
        public String wxId;
        public String channelName;
        public BigDecimal bp;
        public Date rechargeTime;
        /** 1 shows the platform icon. */
        public int platformType;
        /** 0 unpaid, 4 paid, 5 closed. */
        public int status;
        /** Of a paid order: 1 part refunded (refundBp), 2 all refunded. */
        public int refundStatus;
        public BigDecimal refundBp;
    }
}
