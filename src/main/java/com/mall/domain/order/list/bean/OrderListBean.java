/*
 * Holds one order in the plain order list, a smaller shape than OrderCenterListBean. It reuses the
 * same item and button beans. Its count is an int rather than a long. Its creation time is exposed
 * as createTime. The shop keys are camelCase here, so a payload using shop_name would leave these
 * fields null.
 */
package com.mall.domain.order.list.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;
import com.mall.domain.order.bean.OrderButtonBean;
import com.mall.domain.order.bean.OrderExtraData;

import java.util.List;

@Keep
public class OrderListBean extends BaseModel {
    @JSONField(name = "order_id")
    public long orderId;
    @JSONField(name = "order_type")
    public int orderType;
    @JSONField(name = "extra_data")
    public OrderExtraData extraData;
    /**
     * 展示状态
     */
    @JSONField(name = "status")
    public int status;

    /**
     * This count is an int, while OrderCenterListBean stores count as a long.
     */
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "rows")
    public List<OrderListItemBean> items;
    @JSONField(name = "op_json")
    public List<OrderButtonBean> orderButton;

    /**
     * The shop keys are camelCase, so the snake_case keys used by the order center do not bind
     * here.
     */
    @JSONField(name = "shopUrl")
    public String shopUrl;

    @JSONField(name = "shopName")
    public String shopName;
    @JSONField(name = "shopLogo")
    public String shopLogo;

    @JSONField(name = "status_name")
    public String statusName;
    @JSONField(name = "pay_money")
    public double payMoney;

    /**
     * 剩余付款时间
     */
    @JSONField(name = "pay_time_limit")
    public long payTimeLimit;

    /**
     * Reads "order_ctime", the same key that OrderCenterListBean stores as orderCtime.
     */
    @JSONField(name = "order_ctime")
    public long createTime;

    @JSONField(name = "order_detail_url")
    public String orderDetailUrl;
}
