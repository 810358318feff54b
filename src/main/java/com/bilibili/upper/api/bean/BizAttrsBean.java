/*
 * Holds the attributes read from an Academy entry's biz_attrs object, a single long bound from
 * arc_ugcpay.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

@Keep
public class BizAttrsBean {
    public long arc_ugcpay;
}
