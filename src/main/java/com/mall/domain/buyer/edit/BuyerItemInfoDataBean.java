/*
 * Payload of the single-buyer query, with the buyer under vo.
 */
package com.mall.domain.buyer.edit;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;
import com.mall.domain.buyer.BuyerItemBean;

@Keep
public class BuyerItemInfoDataBean extends BaseModel {

    public BuyerItemBean vo;
}
