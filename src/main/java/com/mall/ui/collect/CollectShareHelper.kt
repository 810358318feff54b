/*
 * Builds the content handed to a share menu for a collected item, and reports share clicks.
 * share() stores the item in shareParam and opens a menu. The menu's click callback asks
 * buildShareBundle for a Bundle for the chosen channel, and buildShareBundle reads the stored
 * item, so it only works after share() has run. Each share link gets a channel code from
 * channelCode appended after an underscore, and the same code is sent as the "pos" field of the
 * click report. A successful share is passed on to the optional OnShareSuccess listener, while
 * cancels and failures are ignored.
 */
package com.mall.ui.collect

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import app.player.R
import app.player.UiUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder
import com.bilibili.lib.sharewrapper.ShareCallbacks
import com.bilibili.lib.sharewrapper.ShareResult
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder
import com.mall.base.EventReporter
import com.mall.domain.collect.bean.CollectShareBean

class CollectShareHelper(mActivity: FragmentActivity, private val successListener: OnShareSuccess?) {

    private val separator = "_"
    private val httpPrefix = "http"
    /**
     * Set by share() and read later by buildShareBundle when a channel is picked; a newer share()
     * call replaces it.
     */
    private var shareParam: CollectShareBean? = null
    private var shareController: app.player.ShareMenuBuilder? = null
    private val activity: FragmentActivity = mActivity

    /**
     * The menu calls getShareContent with the picked channel name, so the content is built and the
     * click is reported when a channel is picked, not when the menu opens.
     */
    private val shareCallback = object : ShareCallbacks.ShareCallbackAdapter() {
        override fun onCancel(channelMedia: String, result: ShareResult) {}
        override fun onFailure(channelMedia: String, result: ShareResult) {}
        override fun onSuccess(channelMedia: String, result: ShareResult) {
            successListener?.onSuccess()
        }
        override fun getShareContent(channelMedia: String): Bundle = buildShareBundle(channelMedia)
    }

    fun share(shareParam: CollectShareBean) {
        this.shareParam = shareParam
        // Without a title no menu is built, and the mall_share_later toast is shown instead.
        if (this.shareParam?.title != null) {
            // The menu lists the "biliDynamic" item followed by the library's default channels,
            // and every item is routed to shareCallback.
            shareController = app.player.ShareMenuBuilder.create(activity).addMenus(ShareMenuBuilder(activity)
                .addItem("biliDynamic")
                .addItems(*ShareMenuBuilder.getDefaultChannels())
                .setSingleGroup(false).groups)
                .setMenuItemClickListenerDeprecated(shareCallback)
            shareController?.show()
        } else {
            UiUtils.showToast(activity.getString(R.string.mall_share_later))
        }

    }

    private fun buildShareBundle(channelMedia: String): Bundle {
        val builder = ShareContentBuilder()
        val title = shareParam?.title
        // For a url U and the channel WEIXIN this gives U_3; a channel with no mapping leaves a
        // trailing underscore.
        val url = shareParam?.url + separator + channelCode(channelMedia)
        val image = ensureScheme(shareParam?.imageUrl!!)
        var content = shareParam?.text

        if (channelMedia == "COPY") content = url //点击复制链接时内容为分享链接

        //数据上报
        when (shareParam?.type) {
            // Ticket and product items each report a click event whose tag is the URI-encoded JSON
            // of the channel code and item ids; other types report nothing.
            MallCollectFragment.getTicketType() -> {
                //统计观演卡券分享
                val typeMap = HashMap<String, String>(5)
                typeMap["pos"] = channelCode(channelMedia)
                typeMap["ticketsid"] = shareParam?.id.toString()
                val tag = Uri.encode(JSON.toJSONString(typeMap))
                val link = activity.getString(R.string.mall_statistics_collect_show_share_click)
                EventReporter.getInstance().onEvent(1, *arrayOf(link, "click", tag))
            }
            MallCollectFragment.getProductType() -> {
                //统计电商 商品分享的上报
                val typeMap = HashMap<String, String>(5)
                typeMap["pos"] = channelCode(channelMedia)
                typeMap["goodsid"] = shareParam?.id.toString()
                typeMap["shopId"] = shareParam?.shopId.toString()
                val tag = Uri.encode(JSON.toJSONString(typeMap))
                val link = activity.getString(R.string.mall_statistics_collect_goods_share_click)
                EventReporter.getInstance().onEvent(1, *arrayOf(link, "click", tag))
            }
            else -> {
            }
        }

        // The dynamic channel returns a ShareExtraBuilder bundle that embeds DynamicExtraBuilder's
        // JSON, and it asserts that title, content and mid are non-null.
        if (channelMedia == "biliDynamic") {
            val extra = DynamicExtraBuilder()
                .withTitle(title!!)
                .withBizType("3")
                .withCoverUrl(image)
                .withDescText(content!!)
                .withTargetUrl(url)
                .build()
            return ShareExtraBuilder()
                .setCoverUrl(image)
                .setAuthorId(shareParam?.mid!!)
                .setTitle(title)
                .setExtraJson(extra)
                .setContentType(12)
                .setContentUrl(url)
                .setDescription(content)
                .build()
        } else if (channelMedia == "SINA") {
            // When the text only repeats the title, ignoring case, it is blanked so that the
            // share_content_sina format does not show it twice.
            if (title.equals(content, /* ignoreCase = */true)) content = ""
            content = activity.getString(R.string.share_content_sina, title, content, url)
            builder.setTitle(title).setContent(content).setTargetUrl(url).setImageUrl(image).setContentType("type_web")
        } else {
            // Null or empty text is replaced by a single space before it goes to the builder.
            if (content.isNullOrEmpty()) content = " "
            builder.setTitle(title).setContent(content).setTargetUrl(url).setImageUrl(image).setContentType("type_web")
        }
        return builder.build()
    }

    //渠道对应的上报位置编号
    private fun channelCode(channelMedia: String): String {
        // Channel names map to the position codes used in both links and reports; any other name
        // yields an empty code.
        return when (channelMedia) {
            "biliDynamic" -> "1"
            "WEIXIN" -> "3"
            "WEIXIN_MONMENT" -> "4"
            "QQ" -> "5"
            "QZONE" -> "6"
            "COPY" -> "7"
            "SINA" -> "2"
            else -> ""
        }
    }

    private fun ensureScheme(uri: String): String {
        return if (uri.isNotEmpty() && !uri.startsWith(httpPrefix)) "https:$uri" else uri
    }

    interface OnShareSuccess {
        fun onSuccess()
    }

    /**
     * Collects the dynamic-share fields into a fastjson object under fixed snake_case keys, and
     * build() returns the JSON text for setExtraJson.
     */
    private class DynamicExtraBuilder {

        private val json = JSONObject()

        fun withTitle(title: String): DynamicExtraBuilder {
            json[titleKey] = title
            return this
        }

        fun withDescText(descText: String): DynamicExtraBuilder {
            json[descTextKey] = descText
            return this
        }

        fun withBizType(bizType: String): DynamicExtraBuilder {
            json[bizTypeKey] = bizType
            return this
        }

        fun withCoverUrl(coverUrl: String): DynamicExtraBuilder {
            json[coverUrlKey] = coverUrl
            return this
        }

        fun withTargetUrl(targetUrl: String): DynamicExtraBuilder {
            json[targetUrlKey] = targetUrl
            return this
        }

        fun build() = json.toString()

        companion object {
            private var titleKey = "title"
            private var descTextKey = "desc_text"
            private var bizTypeKey = "biz_type"
            private var coverUrlKey = "cover_url"
            private var targetUrlKey = "target_url"
        }
    }
}
