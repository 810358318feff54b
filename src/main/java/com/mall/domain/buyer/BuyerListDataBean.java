/*
 * Payload of the buyer list call, with the list details held under vo.
 */
package com.mall.domain.buyer;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class BuyerListDataBean extends BaseModel {

    public BuyerListDataVoBean vo;
}
