/*
 * Result of creating or polling a presale order: the created order ids, an untyped payInfo object
 * and the presale details.
 */
package com.mall.domain.create.presale;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

import java.util.List;

@Keep
public class PreSaleCreateDataBean extends BaseModel {

    @JSONField(name = "orderList")
    public List<Long> orderList;

    public Object payInfo;

    public PreSaleDataBean presaleInfo;


}
