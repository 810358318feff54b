/*
 * Routes the outcome of a LoginFallbackCallback to the host activity by calling openUri with the
 * same URI and flag. Construction is private, so instances come from create() as the bare listener
 * interface.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.net.Uri;

import com.bilibili.lib.biliweb.LoginFallbackCallback;

final class HostUriRedirect implements LoginFallbackCallback.OnFallbackResultListener {
  private final HybridWebActivity host;

  private HostUriRedirect(HybridWebActivity host) {
    this.host = host;
  }

  static LoginFallbackCallback.OnFallbackResultListener create(HybridWebActivity host) {
    return new HostUriRedirect(host);
  }

  @Override
  public void onResult(Uri result, boolean isLoginResult) {
    host.openUri(result, isLoginResult);
  }
}
