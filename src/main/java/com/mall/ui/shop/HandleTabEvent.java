/*
 * Immutable event carrying one int tab type; @Keep stops code shrinking from removing it.
 */
package com.mall.ui.shop;

import android.support.annotation.Keep;

@Keep
public class HandleTabEvent {

  private int tabType;

  public HandleTabEvent(int tabType) {
    this.tabType = tabType;
  }

  public int getTabType() {
    return tabType;
  }
}
