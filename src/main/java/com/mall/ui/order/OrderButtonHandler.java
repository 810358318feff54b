package com.mall.ui.order;

import android.view.View;

/**
 * Custom handler interface for order operation button clicks.
 */
public interface OrderButtonHandler {

  /**
   * Handle custom logic for order operation button clicks.
   * @param v View that triggered the button
   * @param type Button action type, such as "HANDLE_REQUEST"
   * @return Whether the button click was handled
   */
  boolean handleAction(View v, String type);
}
