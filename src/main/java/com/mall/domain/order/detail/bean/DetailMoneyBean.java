/*
 * Holds an order's money breakdown, which fastjson fills from JSON: a list of line rows plus one
 * total row.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class DetailMoneyBean {

    //多条数据
    @JSONField(name = "topDatas")
    public List<DetailMoneyItemBean> topDatas;
    //合计
    @JSONField(name = "bottomDatas")
    public DetailMoneyTotalBean bottomData;


}
