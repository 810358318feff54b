package com.mall.ui.order.check;

import com.mall.base.BaseView;
import com.mall.base.VisibilityState;

/**
 * Contracts between the order check view and its presenter.
 */
public class OrderCheckContracts {

  interface OrderCheckPresenter extends VisibilityState {

    /**
     * Cancel the order.
     * @param orderId The unique ID of the order.
     */
    void cancelOrder(long orderId);
  }

  interface OrderCheckView extends BaseView<OrderCheckPresenter> {

    /**
     * Controls the display of the loading state.
     * @param isLoading true: show loading state; false: dismiss loading state
     */
    void showLoading(boolean isLoading);

    /**
     * Finishes the view after performing a jump action.
     */
    void finishWithJump();
  }
}
