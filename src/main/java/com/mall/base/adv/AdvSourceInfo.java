/*
 * Holds the source, position and request data for one ad slot; AdvExposer copies these fields into
 * the exposure bundle. serverType defaults to -1 and id to 0.
 */
package com.mall.base.adv;

import android.support.annotation.Keep;

@Keep
public class AdvSourceInfo {
    public String requestId;
    public long managerId;
    public String clientIp;
    public boolean ad;
    public String cmMarkName;
    public boolean isAdLoc;
    public boolean isAd;
    public long sourceId;
    public long index;
    public long serverType = -1;
    public long resourceId;
    public long cmMark;
    public long id = 0;
    public AdvertiseVo advertiseVO;
}
