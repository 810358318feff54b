/*
 * Forwards URI results from a UriLoginRouteCallback to HybridWebActivity.openUri, passing the URI
 * and login flag untouched. Callers obtain it through create(), which returns only the listener
 * type.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.net.Uri;

import com.bilibili.lib.biliweb.UriLoginRouteCallback;

final class HostUriHandler implements UriLoginRouteCallback.OnUriResultListener {
  private final HybridWebActivity host;

  private HostUriHandler(HybridWebActivity host) {
    this.host = host;
  }

  static UriLoginRouteCallback.OnUriResultListener create(HybridWebActivity host) {
    return new HostUriHandler(host);
  }

  @Override
  public void onResult(Uri result, boolean isLoginResult) {
    host.openUri(result, isLoginResult);
  }
}
