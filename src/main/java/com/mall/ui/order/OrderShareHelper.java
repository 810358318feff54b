/*
 * Shows the share menu for an order and supplies share content for each channel from the
 * OrderShareBean passed to share. The share library calls back into shareCallback. getShareContent
 * builds the bundle and records the chosen channel, success notifies the ShareCallback given at
 * construction, and failure or cancel show a toast. share must run before the menu asks for
 * content, because buildShareData reads the bean that share stores.
 */
package com.mall.ui.order;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.MallStatisticsReporter;
import app.player.MallResources;
import app.player.ShareMenuBuilder;
import app.player.UiUtils;

import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.mall.domain.order.OrderShareBean;

import java.util.HashMap;

/**
 * Share tool class, handles order sharing logic.
 */
public class OrderShareHelper {

  private FragmentActivity activity; // Activity instance
  private ShareMenuBuilder shareMenu; // Share menu builder
  /**
   * Notified only when a share succeeds; it may be null.
   */
  private ShareCallback buttonManager; // Share callback for buttons
  private OrderShareBean shareBean; // Share data bean
  // Share callback
  private ShareCallbacks.ShareCallback shareCallback = new ShareCallbacks.ShareCallbackAdapter() {
    @Override
    public Bundle getShareContent(String channel) {
      return buildShareData(channel);
    }

    @Override
    public void onSuccess(String channel, ShareResult result) {
      if (buttonManager != null) {
        buttonManager.onShareFinished();
      }
    }

    @Override
    public void onFailure(String channel, ShareResult result) {
      // Prefers the message carried in the result's extras and falls back to a generic failure
      // text when it is missing or empty; onCancel does the same with a cancel text.
      String errorMessage = result.extras == null ? null : result.extras.getString("share_message");
      if (TextUtils.isEmpty(errorMessage)) {
        errorMessage = activity.getString(MallResources.string.bili_share_sdk_share_failed);
      }
      UiUtils.showToast(errorMessage);
    }

    @Override
    public void onCancel(String channel, ShareResult result) {
      String errorMessage = result.extras == null ? null : result.extras.getString("share_message");
      if (TextUtils.isEmpty(errorMessage)) {
        errorMessage = activity.getString(MallResources.string.mall_share_cancel);
      }
      UiUtils.showToast(errorMessage);
    }

  };

  public OrderShareHelper(FragmentActivity activity, ShareCallback callback) {
    this.activity = activity;
    this.buttonManager = callback;
    // Built once with the default channels in a single group and reused for every share call.
    shareMenu = ShareMenuBuilder
            .create(activity)
            .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                    .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels())
                    .setSingleGroup(true)
                    .getGroups())
            .setShareCallback(shareCallback)
            .setMenuItemClickListenerDeprecated(new ShareMenuFilter());
  }

  /**
   * Launch share dialog.
   * @param bean Share data bean
   */
  public void share(OrderShareBean bean) {
    // Stored even when null. The menu opens only for a non-null bean with a title; otherwise a
    // try-later toast is shown.
    shareBean = bean;
    if (shareBean != null && shareBean.title != null) {
      shareMenu.show();
    } else {
      UiUtils.showToast(activity.getString(MallResources.string.mall_share_later));
    }
  }

  /**
   * Menu item callback that handles no item itself.
   */
  static class ShareMenuFilter implements ShareMenuBuilder.ShareMenuClickListener {

    /**
     * Returns false for every item, so none is marked as handled here.
     */
    @Override
    public boolean onMenuItemClick(MenuItem2 item) {
      return false;
    }
  }

  /**
   * The copy channel puts the link into the content. The generic channel joins title, text and
   * link without separators, so title "T", text "X" and url "U" give "TXU". Other channels keep
   * the bean's text. Every call also reports the channel.
   */
  private Bundle buildShareData(String channel) {
    String title = shareBean.title;
    String link = shareBean.url;
    String imageUrl = shareBean.imageUrl;
    String content = shareBean.text;

    if (TextUtils.equals(channel, "COPY")) {
      // Copy link
      content = link;
    }
    if (TextUtils.equals(channel, "GENERIC")) {
      // Generic share: combine title, content, and link
      content = title + content + link;
    }
    reportShareType(channel);
    return new ShareContentBuilder()
            .setTitle(title)
            .setContent(content)
            .setTargetUrl(link)
            .setImageUrl(imageUrl)
            .setContentType("type_web")
            .build();

  }

  private void reportShareType(String channel) {
    HashMap<String, String> params = new HashMap<>();
    // Maps each known channel to a type string from 1 to 7; an unknown channel sends the event
    // with empty params.
    switch (channel) {
      case "QQ":
        params.put("type", "1");
        break;
      case "QZONE":
        params.put("type", "2");
        break;
      case "WEIXIN":
        params.put("type", "3");
        break;
      case "WEIXIN_MONMENT":
        params.put("type", "4");
        break;
      case "SINA":
        params.put("type", "5");
        break;
      case "COPY":
        params.put("type", "6");
        break;
      case "GENERIC":
        params.put("type", "7");
        break;
    }
    MallStatisticsReporter.INSTANCE.trackPageClick(MallResources.string.mall_statistics_orderlist_share_select_v3,
            params, MallResources.string.mall_statistics_orderlist_all_pv_v3);
  }

  /**
   * Implemented by the owner to hear about completed shares.
   */
  public interface ShareCallback {

    void onShareFinished();
  }

}
