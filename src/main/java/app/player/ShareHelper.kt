/*
 * Opens a share menu offering every channel for a topic and builds the share content for whichever
 * channel is picked. share stores the topic and activity, and the callback later reads them.
 * getShareContent builds a Bundle through an extras builder for channels the checker supports, and
 * through a plain content builder for all others. Success and failure are reported as toasts.
 */
package app.player

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder as CoreShareMenuBuilder
import com.bilibili.bplus.following.event.model.FollowingEventTopic
import com.bilibili.lib.sharewrapper.ShareCallbacks
import com.bilibili.lib.sharewrapper.ShareResult
import com.bilibili.lib.sharewrapper.ShareSupportChecker
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder

/**
 * 分享辅助类
 */
class ShareHelper {

  /**
   * 保存点击的话题，用于获取分享内容
   */
  private var topic: FollowingEventTopic? = null

  /**
   * Set in share; used for the toasts and for the dynamic-channel share title.
   */
  private var context: Context? = null

  fun share(activity: FragmentActivity, eventTopic: FollowingEventTopic) {
    // Both fields must be set before the menu shows, since picking a channel calls
    // buildShareBundle, which reads them.
    topic = eventTopic
    context = activity

    ShareMenuBuilder.create(activity)
            .addMenus(CoreShareMenuBuilder(activity).addItems(*CoreShareMenuBuilder.getAllChannels()).groups)
            .setMenuItemClickListenerDeprecated(shareCallback)
            .show()
  }

  private fun buildShareBundle(channelId: String): Bundle? {
    var shareBundle: Bundle? = null
    // With no stored topic the bundle stays null.
    topic?.run {
      if (ShareSupportChecker.isSupported(channelId)) {
        shareBundle = ShareExtraBuilder()
                .setCoverUrl(shareImage)
                .setTitle(title)
                .setContentId(pageId)
                .setDescription(shareTitle)
                .setContentType(12)
                .setContentUrl(pageUrl)
                .setExtraJson(buildTopicJson(this))
                .build()

        // Dynamic channels also get a composed title and content type 3. For example, title A and
        // shareTitle B give "#A# B <portal text>:<pageUrl>".
        if (ShareSupportChecker.isDynamicChannel(channelId)) {
          shareBundle?.putString("share_title",
                  "#${title}# $shareTitle ${context?.getString(AppResources8.StringRes2.following_portal)}:${pageUrl}")
          shareBundle?.putInt("share_content_type", 3)
        }


      } else {
        shareBundle = ShareContentBuilder()
                .setTitle(title)
                .setContent(getShareText(this, channelId))
                .setTargetUrl(shareUrl)
                .setImageUrl(shareImage)
                .setContentType("type_web")
                .build()
      }
    }

    return shareBundle
  }

  /**
   * Serializes the topic's fields with fastjson for the extras builder; biz_type is fixed at 211.
   */
  private fun buildTopicJson(topic: FollowingEventTopic): String {
    val json = JSONObject().apply {
      put("title", topic.title)
      put("desc_text", topic.shareTitle)
      put("biz_type", 211)
      put("cover_url", topic.shareImage)
      put("target_url", topic.pageUrl)
    }
    return json.toString()
  }

  /**
   * COPY gets only the share URL, SINA gets title plus share title, GENERIC adds the URL, and
   * every other channel gets the share title; in the COPY and default cases a null value becomes
   * an empty string.
   */
  private fun getShareText(option: FollowingEventTopic, channelId: String?): String {
    return when {
      TextUtils.equals("COPY", channelId) -> option.shareUrl ?: ""
      TextUtils.equals("SINA", channelId) -> "${option.title} ${option.shareTitle}"
      TextUtils.equals("GENERIC", channelId) -> "${option.title} ${option.shareTitle} ${option.shareUrl}"
      else -> option.shareTitle ?: ""
    }
  }

  /**
   * Connects the menu to buildShareBundle and reports the outcome through toasts that use the
   * stored context.
   */
  private val shareCallback = object : ShareCallbacks.ShareCallback {
    override fun getShareContent(channelId: String): Bundle? {
      return buildShareBundle(channelId)
    }

    override fun onSuccess(channelId: String?, result: ShareResult?) {
      ToastUtils.showShort(context, AppResources8.StringRes2.tip_share_success)
    }

    override fun onFailure(channelId: String?, result: ShareResult?) {
      // Uses the share_message extra when it is present and non-empty, otherwise the share-failed
      // string.
      ToastUtils.showShort(context, (result?.extras?.getString("share_message")?.let {
        if (it.isEmpty()) null else it
      }) ?: context?.getString(AppResources8.StringRes2.tip_share_failed))
    }

    // Cancel is ignored.
    override fun onCancel(channelId: String?, result: ShareResult?) {

    }
  }



}
