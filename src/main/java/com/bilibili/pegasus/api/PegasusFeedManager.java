/*
 * A process-wide singleton that preloads the first feed page and keeps the result for later
 * readers. init starts one request unless items are cached or a request is already in flight. The
 * callback sets the FeedStateBase flags, stores the response and its items, and reports to a
 * listener that was added before the load finished. register makes this object the ReporterProxy
 * reporter, so each reported message becomes the session id sent with the next load.
 */
package com.bilibili.pegasus.api;

import android.content.Context;
import android.support.annotation.Nullable;

import app.player.AutoPlayHelper;
import app.player.ErrorListener;
import app.player.NetworkFlags;
import app.player.Reporter;
import app.player.ReporterProxy;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.modelv2.PegasusFeedResponse;

import java.util.ArrayList;
import java.util.List;

public class PegasusFeedManager extends FeedStateBase implements Reporter {
  private static PegasusFeedManager instance = new PegasusFeedManager();
  /**
   * Static, and replaced by reference on success, so clearItems empties the same list object that
   * the stored response holds.
   */
  private static List<BasicIndexItem> items = new ArrayList<>();

  private ErrorListener listener;
  private PegasusFeedResponse response;
  private String sessionId;

  private PegasusFeedManager() {
  }

  public static PegasusFeedManager getInstance() { return instance; }

  public void register() {
    ReporterProxy.setReporter(this);
  }

  @Override public void reportMessage(@Nullable String message) {
    sessionId = message;
  }

  public String getSessionId() {
    return sessionId;
  }

  private ApiCallback<PegasusFeedResponse> callback = new ApiCallback<PegasusFeedResponse>() {
    @Override public void onSuccess(PegasusFeedResponse resp) {
      loading = false;
      loaded = true;
      error = false;
      response = resp;
      // resp.items may be null; hasItems treats null as empty.
      items = resp.items;
      // Passing null tells the listener that the load succeeded.
      notifyError(null);
    }

    @Override public void onError(Throwable t) {
      loading = false;
      loaded = true;
      error = true;
      items = new ArrayList<>();
      notifyError(t);
    }
  };

  public boolean hasItems() { return items != null && items.size() > 0; }

  public PegasusFeedResponse getResponse() {
    return response;
  }

  public void clearItems() {
    if (items != null) {
      items.clear();
    }
  }

  @Override public void addListener(ErrorListener listener) {
    // A listener added after loading has finished is ignored, so callers should check isLoaded and
    // read getResponse directly.
    if (!isLoaded()) {
      this.listener = listener;
    }
  }

  @Override public void flush() {
    listener = null;
    attached = false;
  }

  public void notifyError(@Nullable Throwable t) {
    if (listener != null) {
      listener.onError(t);
    }
  }

  @Override public void init(Context context) {
    super.init(context);
    // Logged-in users request with pagination 2, and others with 1.
    int pagination = BiliAccount.getInstance(context).isLoggedIn() ? 2 : 1;
    // Cached items skip the request, and the loading check stops a second init from sending a
    // duplicate request.
    if (hasItems()) {
      loaded = true;
    } else if (!loading) {
      loading = true;
      PegasusRequests.loadFeed(context, 0, true, pagination, sessionId,
          0, AutoPlayHelper.getAutoPlaySetting(), NetworkFlags.getNetworkFlags(), NetworkFlags.getDefaultFlags(), callback);
    }
  }
}
