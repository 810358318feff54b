package com.mall.ui.order;

/**
 * Interface for handling order-related operations.
 */
public interface OrderActionListener {

  /**
   * Handle payment action.
   * @param orderType Order type
   * @param url Payment-related URL
   * @param param Additional payment parameters
   */
  void onPayResult(int orderType, String url, String param);


  /**
   * Open a page based on the given type and order.
   * @param type Page type
   * @param orderId Order ID
   * @param param Additional page parameters
   */
  void onOpenPage(int type, long orderId, String param);

  /**
   * Handle order confirmation.
   * @param orderId Order ID
   */
  void onConfirmReceipt(long orderId);

  /**
   * Handle order cancellation.
   * @param orderId Order ID
   */
  void onCancelOrder(long orderId);

  /**
   * Handle order deletion.
   * @param orderId Order ID
   */
  void onDeleteOrder(long orderId);

  /**
   * Handle order evaluation.
   * @param orderId Order ID
   */
  void onEvaluateOrder(long orderId);


  /**
   * Open a URL.
   * @param url Target URL
   */
  void onOpenUrl(String url);

  /**
   * Open a scheme page.
   * @param url Target scheme URL
   */
  void onOpenScheme(String url);

  /**
   * Refresh order information.
   * @param orderId Order ID
   */
  void onRefreshOrder(long orderId);
}
