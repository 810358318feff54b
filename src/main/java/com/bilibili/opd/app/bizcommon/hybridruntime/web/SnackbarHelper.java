/*
 * Shows at most one dismissible snackbar at a time and classifies URIs by host. The current
 * snackbar is kept in a field: showMessage dismisses any shown or queued one before building the
 * next, and both the action button and dismissMessage close it.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.content.res.Resources;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import app.player.AppResources12;
import app.player.UriHostMatcher;

public class SnackbarHelper {
  private Snackbar snackbar;

  private Resources resources;

  public SnackbarHelper(Resources resources) {
    this.resources = resources;
  }

  public boolean isSupportedUri(Uri uri) {
    return UriHostMatcher.isKnownHost(uri);
  }

  public boolean isSobotUri(Uri uri) {
    if (!uri.isHierarchical()) {
      return false;
    }
    String host = uri.getHost();

    return "www.sobot.com".equals(host);

  }

  public void showMessage(View view, String message) {
    if (snackbar != null) {
      if (snackbar.isShownOrQueued()) {
        snackbar.dismiss();
      }
    }

    // 6000 is a custom duration in milliseconds; the action clears the field, so a later
    // showMessage finds nothing to dismiss.
    snackbar = Snackbar
            .make(view, message, 6000)
            .setAction(resources.getString(AppResources12.string.kfc_bb_i_know), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (snackbar != null) {
                  snackbar.dismiss();
                  snackbar = null;
                }
              }
            });

    TextView textView = (TextView) snackbar.getView().findViewById(AppResources12.id.snackbar_text);
    textView.setMaxLines(4);

    snackbar.show();
  }

  public void dismissMessage() {
    if (snackbar != null) {
      if (snackbar.isShownOrQueued()) {
        snackbar.dismiss();
      }
    }
  }
}
