/*
 * Ad payload of a slot: card and creative types, callback string, creative id and creative
 * content.
 */
package com.mall.base.adv;

import android.support.annotation.Keep;

@Keep
public class AdvertiseVo {
    public int cardType;
    public int creativeType;
    public String adCb;
    public long creativeId;
    public AdvContent creativeContent;
}
