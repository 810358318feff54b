/*
 * Runs the cancel-order request for the order check page and reports the outcome both to the view
 * and on EventBus2. Each request's ApiCall is kept in pendingRequests under its action name. That
 * lets a new cancel stop one that is still running, and lets setActive cancel them all when the
 * view is torn down.
 */
package com.mall.ui.order.check;

import app.player.ApiCall;
import app.player.UiUtils;
import app.player.MallResources;

import com.mall.base.BaseModel;
import com.mall.base.BasePresenter;
import com.mall.base.EventBus2;
import com.mall.base.SafeCallback;
import com.mall.domain.order.detail.OrderDetailRepository;
import com.mall.domain.order.detail.OrderStatusUpdateInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter for the order check page.
 */
public class OrderCheckPresenterImpl extends BasePresenter implements
        OrderCheckContracts.OrderCheckPresenter {

  /**
   * Keyed by action type. Only "HANDLE_CANCEL" is stored here, and each new call replaces the
   * previous entry.
   */
  private Map<String, ApiCall> pendingRequests = new HashMap<>();
  private OrderCheckContracts.OrderCheckView checkView;
  private OrderDetailRepository orderDetailModel;

  public OrderCheckPresenterImpl(OrderCheckContracts.OrderCheckView checkView) {
    super(checkView);
    this.checkView = checkView;
    // Hands itself to the view, so the view's presenter field points here as soon as construction
    // finishes.
    this.checkView.showData(this);
    this.orderDetailModel = new OrderDetailRepository();
  }

  @Override
  public void setInactive() {
    super.setInactive();
    EventBus2.getInstance().register(this);
  }

  @Override
  public void setActive() {
    super.setActive();
    EventBus2.getInstance().unregister(this);
    for (Map.Entry<String, ApiCall> entry : pendingRequests.entrySet()) {
      ApiCall apiCall = entry.getValue();
      if (apiCall != null) {
        apiCall.cancel();
      }
    }
  }

  @Override
  public void cancelOrder(long orderId) {
    // Stops only a request that is still running; a finished one is simply overwritten when the
    // new call is stored.
    cancelPendingRequest("HANDLE_CANCEL");
    checkView.showLoading(true);
    ApiCall request = orderDetailModel.cancelOrder(new SafeCallback(this
    ) {
      @Override
      public void onSuccess2(Object result) {
        handleCancelResult((BaseModel) result);
      }

      public void handleCancelResult(BaseModel resultModel) {
        checkView.showLoading(false);
        // codeType 1 means the cancel succeeded: the view follows the jump URL and finishes, then
        // a success event is posted. Any other code shows the server's codeMsg and posts nothing.
        if (1 == resultModel.codeType) {
          checkView.finishWithJump();
          EventBus2.getInstance().post(
                  new OrderStatusUpdateInfo("HANDLE_CANCEL").success(resultModel));
        } else {
          checkView.showLoadingMessage(resultModel.codeMsg);
        }
      }
      @Override
      public void onError(Throwable t) {
        // A request error shows a fixed connection-error text and posts a failed event that
        // carries the throwable.
        checkView.showLoading(false);
        checkView.showLoadingMessage(UiUtils.getString(MallResources.string.mall_collect_connect_error));
        EventBus2.getInstance().post(
                new OrderStatusUpdateInfo("HANDLE_CANCEL").failed(t));
      }
    }, orderId);
    pendingRequests.put("HANDLE_CANCEL", request);
  }

  private void cancelPendingRequest(String type) {
    if ((pendingRequests.get(type) != null) && (pendingRequests.get(type).isRunning())) {
      pendingRequests.get(type).cancel();
    }
  }

}
