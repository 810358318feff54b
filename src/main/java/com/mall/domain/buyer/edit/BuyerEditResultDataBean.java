/*
 * Wraps a BuyerEditResultBean under the field vo.
 */
package com.mall.domain.buyer.edit;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class BuyerEditResultDataBean extends BaseModel{

    public BuyerEditResultBean vo;
}
