/*
 * Plain public-field holder for a chosen shipping address (region names, recipient, phone, postal
 * code) plus an error message.
 */
package com.mall.domain.address.bean;

import android.support.annotation.Keep;

@Keep
public class AddressResultBean {
    public String cityName;
    public String countyName;
    public String detailInfo; // 详细地址
    public String errMsg;
    public String nationalCode; // 国家码
    public String userName; // 收货人姓名
    public String telNumber; // 收货人手机号码
    public String provinceName; // 省
    public int postalCode; // 邮编
}
