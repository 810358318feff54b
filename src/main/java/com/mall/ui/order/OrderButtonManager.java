/*
 * Builds one row of order action buttons from button beans and sends each tap either to an
 * optional OrderButtonHandler or to the default behavior for the button's type. bindButtons
 * inflates one styled TintTextView per bean into the container found at construction and wires its
 * click to handleClick. handleClick first offers the tap to the handler under a fixed action
 * string. Only when the handler returns false does it report statistics and call the
 * OrderActionListener. bindButtons stores the order ID and setExtraParam stores the extra
 * parameter in fields, which the report helpers and the pay callback read later.
 */
package com.mall.ui.order;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.FormatUtils;
import app.player.MallStatisticsReporter;
import app.player.MallResources;
import app.player.StatisticsReporter;
import app.player.ThemePreferences;
import app.player.UiUtils;
import app.player.CommonDialog;

import com.bilibili.magicasakura.widgets.TintTextView;
import com.mall.base.context.MallContext;
import com.mall.domain.order.bean.OrderButtonBean;
import com.mall.ui.order.list.OrderListPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manages a set of order action buttons, applying order-specific rules and callbacks.
 */
public class OrderButtonManager {

  /**
   * Held weakly so the manager does not keep a finished activity alive; bindButtons and
   * showConfirmDialog both return early when it has been cleared.
   */
  private WeakReference<Activity> activityRef; // Activity hosting the order buttons
  private int source; // Order source
  private int orderType; // Order type
  /**
   * Refilled on every bind that has buttons, in the same order the views are added to the
   * container.
   */
  private List<TextView> buttonViews = new ArrayList<>(); // Buttons being managed
  private LinearLayout buttonContainer; // Button container
  private OrderActionListener listener; // Order action callback interface

  private OrderButtonHandler handler; // Optional custom button handler
  private long orderId; // Order ID
  private String extraParam; // Extra parameter

  public OrderButtonManager(Activity activity, View itemView, int source, int orderType, OrderActionListener listener) {
    this.source = source;
    this.orderType = orderType;
    this.listener = listener;
    this.activityRef = new WeakReference<>(activity);
    // Looked up once; bindButtons and setContainerVisibility use it without a null check, so
    // itemView must contain this ID.
    buttonContainer = (LinearLayout) itemView.findViewById(MallResources.id.order_status_btn);
  }

  /**
   * Rebuilds the button row for one order and updates the orderId field in every case. A null or
   * empty list, or a cleared activity, only hides the container, so any earlier buttons stay in it
   * but are invisible.
   */
  public void bindButtons(List<OrderButtonBean> buttonBeanList, long orderId) {
    this.orderId = orderId;
    if (buttonBeanList == null || buttonBeanList.size() < 1 || activityRef == null || activityRef.get() == null) {
      setContainerVisibility(View.GONE);
      return;
    }
    // Both are cleared before inflating so that binding the same row again does not pile up the
    // buttons of the previous order.
    buttonContainer.removeAllViews(); // Clear existing buttons
    buttonViews.clear();
    // Read once per bind and used only to pick the text colors of highlighted and share buttons.
    boolean isLightTheme = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication().getApplicationContext());
    // Walks the list from its end, so the views are added in reverse. For beans [A, B, C] the
    // container shows C, B, A from its start, and buttonViews holds them in that same order.
    for (int i = buttonBeanList.size() - 1; i >= 0; i--) {
      final OrderButtonBean button = buttonBeanList.get(i);
      View view = activityRef.get().getLayoutInflater().inflate(MallResources.layout.mall_order_button, null, false);
      TintTextView btnView = (TintTextView) view.findViewById(MallResources.id.status_button);
      // The listener captures this bean and the orderId argument, so a tap acts on the bean and
      // order it was bound with.
      btnView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          handleClick(v, button, orderId);
        }
      });
      btnView.setText(buttonBeanList.get(i).name);
      // hlType 0, 1 and 2 pick the background and text color; any other value keeps the styling of
      // the inflated layout.
      switch (buttonBeanList.get(i).hlType) {
        case 0: // Normal button
          btnView.setBackgroundResource(MallResources.drawable.mall_order_list_item_status_btn_bg);
          btnView.setTextColor(UiUtils.getColor(MallResources.color.gray_light_6));
          break;
        case 1: // Highlighted button
          btnView.setBackgroundResource(MallResources.drawable.mall_order_list_item_status_btn_bg1);
          btnView.setTextColor(UiUtils.getColor(isLightTheme ? MallResources.color.mall_common_light_text_night : MallResources.color.white));
          break;
        case 2: // Share button
          btnView.setBackgroundResource(MallResources.drawable.mall_order_list_status_share_btn_bg);
          btnView.setTextColor(UiUtils.getColor(isLightTheme ? MallResources.color.mall_common_pink_night : MallResources.color.pink));
          break;
      }
      // Set selected state for styling
      btnView.setSelected(buttonBeanList.get(i).hlType == 1);
      buttonViews.add(btnView);
      buttonContainer.addView(view); // Add button to container
    }
    // Reached only after at least one button was added.
    setContainerVisibility(View.VISIBLE);
  }

  /**
   * Dispatches on button.type 0 to 5, and any other type does nothing. For each type the handler,
   * if set, gets the first chance under its action string, and a true return skips both the
   * reporting and the listener call.
   */
  private void handleClick(View v, OrderButtonBean button, long orderId) {
    if (button == null) {
      return;
    }
    switch (button.type) {
      case 0: // Send request or custom handler
        if (handler != null && handler.handleAction(v, "HANDLE_REQUEST")) {
          break;
        }
        reportClick(MallResources.string.mall_statistics_orderlist_request, button);
        reportClickWithPv(MallResources.string.mall_statistics_orderlist_request_v3, button);
        // Type 0 reports both a click event and a page-view event, then opens the bean's url as a
        // scheme rather than as a web URL as type 3 does.
        listener.onOpenScheme(button.url);
        break;
      case 1: // Show confirmation dialog or custom handler
        if (handler != null && handler.handleAction(v, "HANDLE_DIALOG")) {
          break;
        }
        // Type 1 leaves the scheme opening to the dialog's confirm choice and reports no
        // statistics.
        showConfirmDialog(button);
        break;
      case 2: // Handle payment or custom handler
        if (handler != null && handler.handleAction(v, "HANDLE_PAY")) {
          break;
        }
        reportPv(MallResources.string.mall_statistics_orderlist_pay_v3, button);
        // extraParam is whatever setExtraParam last stored, and null if it was never called.
        listener.onPayResult(orderType, button.url, extraParam);
        break;
      case 3: // Open page or custom handler
        if (handler != null && handler.handleAction(v, "HANDLE_START_PAGE")) {
          break;
        }
        reportClick(MallResources.string.mall_statistics_orderlist_scheme, button);
        reportClickWithPv(MallResources.string.mall_statistics_orderlist_scheme_v3, button);
        listener.onOpenUrl(button.url);
        break;
      // Types 4 and 5 cast the listener to OrderListPresenter, so they need that implementation;
      // any other OrderActionListener makes the cast throw ClassCastException.
      case 4: // Share order or custom handler
        if (handler != null && handler.handleAction(v, "HANDLE_SHARE")) {
          break;
        }
        ((OrderListPresenter) listener).shareOrderCoupon(orderId, source);
        break;
      case 5: // Share ticket or custom handler
        if (handler != null && handler.handleAction(v, "HANDLE_TICKET_SHARE")) {
          break;
        }
        ((OrderListPresenter) listener).shareOrder(button.url, source);
        break;
    }
  }

  /**
   * Sends a page-view event keyed by the bound orderId with ver fixed at "0"; the bean only gates
   * the call by being non-null.
   */
  private void reportPv(int id, OrderButtonBean button) {
    if (button == null) {
      return;
    }
    HashMap<String, String> postMap = new HashMap<>();
    postMap.put("orderid", FormatUtils.longToString(orderId));
    postMap.put("ver", "0");
    MallStatisticsReporter.INSTANCE.trackPageView(id, postMap, MallResources.string.mall_statistics_orderlist_all_pv_v3);
  }

  /**
   * Sends the bean's name and url plus the bound order ID under "id" and the source, all as
   * strings. reportClickWithPv sends the same fields but puts the order under "orderid" and goes
   * through the page-view tracker.
   */
  private void reportClick(int id, OrderButtonBean button) {
    if (button == null) {
      return;
    }
    HashMap<String, String> postMap = new HashMap<>();
    postMap.put("title", button.name);
    postMap.put("url", button.url);
    postMap.put("id", FormatUtils.longToString(orderId));
    postMap.put("source", FormatUtils.intToString(source));
    StatisticsReporter.reportEvent(id, postMap);
  }

  private void reportClickWithPv(int id, OrderButtonBean button) {
    if (button == null) {
      return;
    }
    HashMap<String, String> postMap = new HashMap<>();
    postMap.put("title", button.name);
    postMap.put("url", button.url);
    postMap.put("orderid", FormatUtils.longToString(orderId));
    postMap.put("source", FormatUtils.intToString(source));
    MallStatisticsReporter.INSTANCE.trackPageView(id, postMap, MallResources.string.mall_statistics_orderlist_all_pv_v3);
  }

  /**
   * Set custom button click handler.
   * @param handler Custom handler implementation.
   */
  public void setHandler(OrderButtonHandler handler) {
    this.handler = handler;
  }

  /**
   * Set button container visibility.
   * @param visible Visibility state.
   */
  public void setContainerVisibility(int visible) {
    buttonContainer.setVisibility(visible);
  }

  /**
   * Shows the bean's confirm and cancel texts and message. It does nothing when the activity is
   * gone or the bean carries no dialog.
   */
  private void showConfirmDialog(final OrderButtonBean button) {
    if (activityRef == null || activityRef.get() == null || button == null || button.dialog == null) {
      return;
    }
    CommonDialog dialog = new CommonDialog(activityRef.get());
    dialog.setButtons(button.dialog.confirm, button.dialog.cancel);
    dialog.setMessage(button.dialog.msg);
    dialog.setListener(new CommonDialog.OnButtonClickListener() {
      @Override
      public void onButtonClick(int button1) {
        // Only button index 1 opens the bean's url as a scheme; any other index calls nothing on
        // the listener.
        if (button1 == 1) {
          listener.onOpenScheme(button.url);
        }
      }
    });
    dialog.showWithType(2); // Show dialog
  }

  /**
   * Read by the pay callback of type 2 buttons; bindButtons does not reset it.
   */
  public void setExtraParam(String param) {
    this.extraParam = param;
  }
}
