/*
 * JSON body of the single-buyer query, with flags set from BuyerItemLimitBean.
 */
package com.mall.domain.buyer.edit;

import android.support.annotation.Keep;

@Keep
public class BuyerItemQueryBean {
    public long id;
    public int telIsShow;
    public int idCardIsShow;
    public int buyerImageIsShow;
}
