/*
 * Loads order status data and broadcasts it as an UpdateCountEvent on EventBus2, driving the
 * view's loading, empty and retry states. loadStatus is guarded by a static loading flag, and
 * state records whether setActive (1) or setInactive (0) ran last.
 */
package com.mall.ui.order.list;

import app.player.ApiCall;
import app.player.OrderListRepository;

import com.mall.base.EventBus2;
import com.mall.base.SafeCallback;
import com.mall.domain.order.list.bean.OrderCenterListStatusDataBean;
import com.mall.domain.order.list.event.UpdateCountEvent;

import java.util.HashMap;
import java.util.Map;

public class StatusPresenter implements OrderListMvp.ListPresenter2 {

  /**
   * Static, so it is shared by every instance. While any instance has a status request pending,
   * loadStatus on every instance returns at once.
   */
  private static boolean loading = false;

  private OrderListMvp.ListView2 view;
  private OrderListRepository requestManager;
  private Map<String, ApiCall> requests;

  public StatusPresenter(OrderListMvp.ListView2 view) {
    requests = new HashMap<>();
    view.showData(this);
    this.view = view;
    requestManager = new OrderListRepository();
    EventBus2.getInstance().register(this);

  }

  @Override
  public void loadStatus() {
    if (loading) {
      return;
    }
    loading = true;
    view.showLoading(true);
    requestManager.loadOrderStatus(new SafeCallback(this) {
      @Override
      public void onSuccess2(Object data) {
        handleStatus((OrderCenterListStatusDataBean) data);
      }

      public void handleStatus(OrderCenterListStatusDataBean data) {
        view.showLoading(false);
        // Both the status list and menuIconList must be non-empty. Otherwise the empty view is
        // shown and no event is posted.
        if (data == null || data.vo == null || data.vo.list == null
            || data.vo.list.size() <= 0 || data.vo.menuIconList == null
            || data.vo.menuIconList.size() <= 0) {
          view.showEmpty();
        } else {
          view.hideLoading();
          EventBus2.getInstance().post(new UpdateCountEvent(data.vo, true));
        }
        loading = false;
      }

      @Override
      public void onError(Throwable data) {
        loading = false;
        view.showLoading(false);
        view.showRetry();

      }
    });
  }

  @Override
  public void setInactive() {
    state = 0;
  }

  private int state;

  @Override
  public void setActive() {
    // Cancels stored calls and unregisters from EventBus2. From then on getState returns 1.
    state = 1;
    for (Map.Entry<String, ApiCall> entry : requests.entrySet()) {
      ApiCall request = entry.getValue();
      if (request != null) {
        request.cancel();
      }
    }
    EventBus2.getInstance().unregister(this);
  }

  @Override
  public int getState() {
    return state;
  }
}
