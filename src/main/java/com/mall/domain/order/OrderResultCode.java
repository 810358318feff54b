/*
 * Holds integer result codes for order operations as shared constants, so callers compare against
 * these names rather than raw numbers.
 */
package com.mall.domain.order;

import android.support.annotation.Keep;

@Keep
public class OrderResultCode {
    /**
     * Failure codes are all negative and fall into groups by hundreds, for example -901/-902 for
     * buyer limits and -101/-102 for express; keep new failure codes distinct from every value
     * below.
     */
    public static final int CODE_LIMIT_BUYER_NUMBER = -901;
    public static final int CODE_LIMIT_BUYER_NUMBER_NEW = -902;
    public static final int CODE_EXPRESS_ERROR = -101;
    public static final int CODE_EXPRESS_NOT_EXIST = -102;
    public static final int CODE_CUSTOMER_IDENTIFY_ERROR = -105;
    public static final int CODE_CRASH_ERROR = -205;
    public static final int CODE_ORDER_NOT_EXIST = -201;
    public static final int CODE_ORDER_PAYMENT_HAS_BEEN_COMPLETED = -203;
    public static final int CODE_ORDER_HAS_CANCEL = -301;
    public static final int CODE_ORDER_PAY_NULL = -302;
    public static final int CODE_ORDER_REPAY = -303;
    public static final int CODE_ORDER_CANNOT_CANCLE = -501;
    /**
     * Outside the hundreds grouping above, and the only four-digit failure code.
     */
    public static final int CODE_NEED_RECHARGE = -1001;
    public static final int CODE_CANNOT_DELAY = -401;
    public static final int CODE_OUT_DELAY_TIME = -402;

    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 1;

    /**
     * 异步加载
     */
    public static final int CODE_ASYN_LOADING = 2000;

    /**
     * 分享优惠券失败
     */
    public static final int CODE_TICKET_SHARE_FAIL = 3;
}
