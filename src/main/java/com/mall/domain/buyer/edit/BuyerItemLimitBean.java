/*
 * Which buyer to query and which of its details to request.
 */
package com.mall.domain.buyer.edit;

import android.support.annotation.Keep;

@Keep
public class BuyerItemLimitBean {
    public long buyerId;
    public String pageFrom;
    public int showPhone;
    public int showCardId;
    public int showCardPhoto;
    public int showDefault;
}
