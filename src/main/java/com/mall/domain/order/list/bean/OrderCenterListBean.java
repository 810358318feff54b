/*
 * Holds one order card from the order center list, as fastjson parses it. JSON keys are mostly
 * snake_case and are mapped to camelCase fields. The nested "rows" become item beans and "op_json"
 * becomes button beans. Money appears in several shapes: totalMoney, expressFee and payMoney are
 * double, while showMoney is a long. OrderCenterListDataVoBean collects these cards into a page.
 */
package com.mall.domain.order.list.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.domain.order.bean.OrderButtonBean;
import com.mall.domain.order.bean.OrderExtraData;

import java.util.List;

@Keep
public class OrderCenterListBean {
  @JSONField(name = "order_id")
  public long orderId;
  @JSONField(name = "order_ctime")
  public long orderCtime;
  @JSONField(name = "order_type")
  public int orderType;
  @JSONField(name = "money_label")
  public String moneyLabel;
  @JSONField(name = "total_money")
  public double totalMoney;
  @JSONField(name = "total_desc")
  public String totalDesc;
  @JSONField(name = "order_detail_url")
  public String orderDetailUrl;
  /**
   * 展示状态
   */
  @JSONField(name = "status")
  public int status;
  @JSONField(name = "status_name")
  public String statusName;
  /**
   * 扩展状态
   */
  @JSONField(name = "sub_status")
  public int subStatus;

  @JSONField(name = "count")
  public long count;
  @JSONField(name = "shop_name")
  public String shopName;
  @JSONField(name = "shop_logo")
  public String shopLogo;
  @JSONField(name = "shop_url_na")
  public String shopUrlNa;
  /**
   * The products in the order arrive under the key "rows". Each row is an OrderListItemBean.
   */
  @JSONField(name = "rows")
  public List<OrderListItemBean> items;
  /**
   * The action buttons arrive as a JSON array under "op_json", not as a string.
   */
  @JSONField(name = "op_json")
  public List<OrderButtonBean> orderButton;
  @JSONField(name = "currency")
  public String currency;
  @JSONField(name = "extra_data")
  public OrderExtraData extraData;
  public long uid;

  @JSONField(name = "status_name_light")
  public int statusNameLight;
  @JSONField(name = "pay_ctime")
  public String payCtime;
  @JSONField(name = "show_money")
  public long showMoney;
  @JSONField(name = "pay_time_limit")
  public long payTimeLimit;
  @JSONField(name = "express_fee")
  public double expressFee;
  @JSONField(name = "money_type")
  public int moneyType;
  @JSONField(name = "pay_money")
  public double payMoney;
}
