/*
 * Device and source details that travel inside PreSaleDataBean as its deviceParam field.
 */
package com.mall.domain.create.presale;

import android.support.annotation.Keep;

@Keep
public class DeviceParams {

    public String activityId;
    public String createIp;
    public String createUa;
    public String deviceInfo;
    public String deviceType;
    public String from;
    public String recId;
    public String source;
}
