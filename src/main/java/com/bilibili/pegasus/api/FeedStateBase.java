/*
 * Holds the loading, attached, error and loaded flags that subclasses set. init clears error and
 * loaded and marks the state attached, but it leaves loading as it is, so a request already in
 * flight is not forgotten.
 */
package com.bilibili.pegasus.api;

import android.content.Context;

public abstract class FeedStateBase {
  protected boolean loading;
  protected boolean attached;
  protected boolean error;
  protected boolean loaded;

  public boolean isLoading() {
    return loading;
  }

  public boolean isAttached() { return attached; }

  public boolean hasError() {
    return error;
  }

  public boolean isLoaded() { return loaded; }

  public void init(Context context) {
    error = false;
    loaded = false;
    attached = true;
  }

  public void flush() {}
}
