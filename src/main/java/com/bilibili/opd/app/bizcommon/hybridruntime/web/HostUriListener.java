/*
 * Lets a LoginRouteCallback report back to the host activity. onResult hands the URI and success
 * flag directly to openUri, and instances come only from the static create() factory.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.net.Uri;

import com.bilibili.lib.biliweb.LoginRouteCallback;

final class HostUriListener implements LoginRouteCallback.OnResultListener {
  private final HybridWebActivity host;

  private HostUriListener(HybridWebActivity host) {
    this.host = host;
  }

  static LoginRouteCallback.OnResultListener create(HybridWebActivity host) {
    return new HostUriListener(host);
  }

  @Override
  public void onResult(Uri uri, boolean success) {
    host.openUri(uri, success);
  }
}
