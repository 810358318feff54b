/*
 * Reports the VIP mall as enabled only when the web-vip-mall free-data condition holds and the
 * device is on a mobile network.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import app.player.FreeDataWebViewHelper;
import app.player.NetworkMonitor;

public class VipMallHelper {

  public static boolean isVipMallEnabled() {
    boolean conditionMet = FreeDataWebViewHelper.checkCondition("web-vip-mall");
    boolean isMobile = NetworkMonitor.getInstance().isMobile();
    return conditionMet && isMobile;
  }
}
