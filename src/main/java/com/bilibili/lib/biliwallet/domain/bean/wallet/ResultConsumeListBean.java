package com.bilibili.lib.biliwallet.domain.bean.wallet;

import android.support.annotation.Keep;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/** A page of consumption records (listForUserPays), as WalletApi answers it. */
@Keep
public class ResultConsumeListBean {
    public List<ConsumeItemBean> consumeList;
    public WalletPageInfo consumePageInfo;

    @Keep
    public static class ConsumeItemBean {
        public String orderId;
        /** The seller's channel, its logo and the page it opens. */
        public String channelName;
        public String channelLogo;
        public String channelUrl;
        public BigDecimal totalBp;
        /** The part of totalBp paid with coupons. */
        public BigDecimal coupon;
        public String remark;
        public Date payTime;
        /** 1 shows the platform icon. */
        public int platformType;
        /** 0 unpaid, 4 paid, 5 closed. */
        public int status;
        /** Of a paid order: 1 part refunded (refundBp), 2 all refunded. */
        public int refundStatus;
        public BigDecimal refundBp;
    }
}
