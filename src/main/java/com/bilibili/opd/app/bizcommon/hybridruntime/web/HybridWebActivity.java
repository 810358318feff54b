/*
 * Abstract web container built on ActivityHost: subclasses supply the real AppCompatActivity, and
 * incoming PvInfo messages go to WebContainerHelper with this container as target.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.content.Context;

import app.player.ActivityHost;
import app.player.PvInfo;

import com.bilibili.lib.biliweb.WebContainer;
import com.bilibili.lib.biliweb.WebContainerHelper;

public abstract class HybridWebActivity extends ActivityHost implements WebContainer {

  public HybridWebActivity(Context context) {
    super(context);
  }

  /**
   * The lifecycle listeners check this activity's type to decide how to unregister themselves.
   */
  public abstract android.support.v7.app.AppCompatActivity getHostActivity();

  @Override
  public void handleMessage(PvInfo message) {
    WebContainerHelper.dispatchEvent(this, message);
  }
}
