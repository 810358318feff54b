/*
 * Result of the add, update and delete calls, passed to callbacks unchanged.
 */
package com.mall.domain.buyer.edit;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class BuyerEditResultBean extends BaseModel {
    public int returnType;
    public String returnMsg;
    public long createId;
    public long updateId;
    public long defaultId;
}
