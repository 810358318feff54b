/*
 * Adapts a HybridWebActivity to MainsiteContainerCallback.ExtraInfoSupplier, so each provide call
 * asks the activity for its extra container info at that moment.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.biliweb.MainsiteContainerCallback;

final class ExtraInfoAdapter implements MainsiteContainerCallback.ExtraInfoSupplier {

  private final HybridWebActivity container;

  private ExtraInfoAdapter(HybridWebActivity container) {
    this.container = container;
  }

  /**
   * The only way to build one, since the constructor is private.
   */
  static MainsiteContainerCallback.ExtraInfoSupplier wrap(HybridWebActivity container) {
    return new ExtraInfoAdapter(container);
  }

  @Override
  public JSONObject provide() {
    return container.getExtraInfoContainerInfo();
  }
}
