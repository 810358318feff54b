/*
 * Bridges the result of a login-only callback to the host activity. The private constructor plus
 * create() expose only the listener interface, and each result is passed unchanged to
 * host.openUri.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.net.Uri;

import com.bilibili.lib.biliweb.LoginOnlyCallback;

final class HostUriCallback implements LoginOnlyCallback.OnLoginResultListener {
  private final HybridWebActivity host;

  private HostUriCallback(HybridWebActivity host) {
    this.host = host;
  }

  static LoginOnlyCallback.OnLoginResultListener create(HybridWebActivity host) {
    return new HostUriCallback(host);
  }

  @Override
  public void onResult(Uri result, boolean isLoginResult) {
    host.openUri(result, isLoginResult);
  }
}
