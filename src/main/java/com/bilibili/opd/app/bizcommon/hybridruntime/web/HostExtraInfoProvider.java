/*
 * Adapts HybridWebActivity to the ExtraInfoSupplierV2 callback. Each provide() call asks the host
 * for its current extra container info JSON, so the value is read on demand rather than held here.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import com.alibaba.fastjson.JSONObject;

import com.bilibili.lib.biliweb.MainsiteContainerCallbackV2;

final class HostExtraInfoProvider implements MainsiteContainerCallbackV2.ExtraInfoSupplierV2 {
  private final HybridWebActivity host;

  private HostExtraInfoProvider(HybridWebActivity host) {
    this.host = host;
  }

  static MainsiteContainerCallbackV2.ExtraInfoSupplierV2 create(HybridWebActivity host) {
    return new HostExtraInfoProvider(host);
  }

  @Override
  public JSONObject provide() {
    return host.getExtraInfoContainerInfo();
  }
}
