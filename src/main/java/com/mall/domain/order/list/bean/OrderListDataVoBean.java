/*
 * Holds one page of plain order list entries, the total order count as an int and an optional
 * announcement.
 */
package com.mall.domain.order.list.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class OrderListDataVoBean {
    @JSONField(name = "list")
    public List<OrderListBean> list;
    @JSONField(name = "total")
    public int total;//  订单列表包含的订单总数
    @JSONField(name = "notice")
    public NoticeBean notice;//  公告信息
}
