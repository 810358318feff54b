/*
 * Adds a "network" query parameter to the parameters that the base interceptor builds.
 */
package com.bilibili.pegasus.api;

import android.text.TextUtils;

import app.player.BaseHeaderInterceptor;
import app.player.NetworkMonitor;

import java.util.Map;

public class NetworkQueryParams extends BaseHeaderInterceptor {

  /**
   * The base parameters are added first, and the key is left out when the type is unknown, so no
   * empty value is sent.
   */
  @Override protected void addParams(Map<String, String> params) {
    super.addParams(params);
    String network = getNetworkType();
    if (!TextUtils.isEmpty(network)) {
      params.put("network", network);
    }
  }

  /**
   * Code 1 maps to "wifi" and codes 2, 22, 32 or 42 map to "mobile"; any other code returns null.
   */
  private String getNetworkType() {
    String network = null;
    // network type codes as reported by NetworkMonitor
    switch (NetworkMonitor.getInstance().getNetworkType()) {
      case 1:
        network = "wifi";
        break;
      case 2:
      case 22:
      case 32:
      case 42:
        network = "mobile";
        break;
    }
    return network;
  }
}
