/*
 * Carries tab count updates between order list screens. dataVoBean holds the status entries to
 * apply. isUpdateAllTabCount tells the receiver whether every tab should be refreshed. Events come
 * either from a parsed status payload through the constructor, or from parseEventForSingleTab for
 * one tab.
 */
package com.mall.domain.order.list.event;

import android.support.annotation.Keep;

import com.mall.domain.order.list.bean.OrderCenterListStatusBean;
import com.mall.domain.order.list.bean.OrderCenterListStatusDataVoBean;

import java.util.ArrayList;
import java.util.List;

@Keep
public class UpdateCountEvent {
  public OrderCenterListStatusDataVoBean dataVoBean;
  public boolean isUpdateAllTabCount;

  public UpdateCountEvent(OrderCenterListStatusDataVoBean dataVoBean, boolean isUpdateAllTabCount) {
    this.dataVoBean = dataVoBean;
    this.isUpdateAllTabCount = isUpdateAllTabCount;
  }

  /**
   * Builds a payload holding exactly one status entry. Only status and count are set; text and the
   * image URLs stay null. menuIconList also stays null. For example, (2, 5, false) yields a list
   * with one entry: status 2 and count 5.
   */
  public static UpdateCountEvent parseEventForSingleTab(int status, long count, boolean isRefreshAll) {
    OrderCenterListStatusBean bean = new OrderCenterListStatusBean();
    bean.status = status;
    bean.count = count;
    // The list is sized for its single element.
    List<OrderCenterListStatusBean> bean2 = new ArrayList<>(1);
    bean2.add(bean);
    OrderCenterListStatusDataVoBean vo = new OrderCenterListStatusDataVoBean();
    vo.list = bean2;
    return new UpdateCountEvent(vo, isRefreshAll);
  }
}
