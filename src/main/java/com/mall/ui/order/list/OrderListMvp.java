/*
 * Pairs a view that can toggle a loading indicator with a presenter that can load order status.
 */
package com.mall.ui.order.list;

import com.mall.base.BaseView;
import com.mall.base.VisibilityState;

public class OrderListMvp {

  interface ListView2 extends BaseView<ListPresenter2> {

    void showLoading(boolean show);

  }

  interface ListPresenter2 extends VisibilityState {

    void loadStatus();

  }

}
