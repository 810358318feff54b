/*
 * Two display strings: a detail text and a total kept as text.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class TotalMoneyItemBean extends BaseModel {
    public String detail;
    public String totalNum;
}
