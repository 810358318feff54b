/*
 * Supplies share content for a channel and reacts to share results. Only the biliDynamic target
 * gets a filled bundle with a title, description, cover, topic, link and a JSON extra. Every other
 * target gets an empty Bundle. A failure may show a toast with a message taken from the result
 * extras.
 */
package com.bilibili.pegasus.channel.detail

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.player.AppResources4
import app.player.ChannelSquareHelper
import app.player.CountFormatter3
import app.player.ToastUtils
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.sharewrapper.ShareCallbacks
import com.bilibili.lib.sharewrapper.ShareResult
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder
import com.bilibili.pegasus.api.model.ChannelDataItem
import java.io.File
import tv.danmaku.android.log.BLog

class ChannelShareHandler(private val context: Context, private val channel: ChannelDataItem) : ShareCallbacks.ShareCallback {
    override fun getShareContent(shareToType: String?): Bundle {
        return if ("biliDynamic" == shareToType) {
            // Empty content falls back to a subscriber-count string, with "--" passed as the
            // formatter's second argument.
            val dynamicContent = if (TextUtils.isEmpty(channel.content))
                context.getString(AppResources4.StringIds.index_card_subscribe_channel, CountFormatter3.formatCount(channel.subscribeCount, "--"))
            else
                channel.content
            val json = JSONObject()
            json["title"] = channel.title
            json["desc_text"] = dynamicContent
            json["cover_url"] = channel.cover
            // The target link is built from the channel id, while the content url below uses the
            // channel uri.
            json["target_url"] = "https://www.bilibili.com/tag/${channel.id}"
            json["biz_type"] = "141"
            // The cover file lookup may throw. The share still goes ahead without an image path,
            // because cover stays null.
            var cover: File? = null
            try {
                cover = ImageLoader.getInstance().getFileForUrl(channel.cover)
            } catch (e: Exception) {
                BLog.e("ChannelDetailActivity", e.message)
            }
            ShareExtraBuilder()
                    .setCoverUrl(channel.cover)
                    .setContentType(12)
                    .setTitle(channel.title)
                    .setTopic("#${channel.title}#")
                    .setContentText(dynamicContent)
                    .setContentUrl(channel.uri)
                    .setExtraJson(json.toString())
                    .setImagePath(cover?.absolutePath)
                    .build()
        } else Bundle()
    }

    override fun onSuccess(shareToType: String?, result: ShareResult?) {
        BLog.d("ChannelShare", "Share succeed!")
    }

    override fun onFailure(shareToType: String?, result: ShareResult?) {
        BLog.d("ChannelShare", "Share fail!")
        // The toast appears only when the share business is allowed and the result carries an
        // extras bundle.
        if (ChannelSquareHelper.isBizAllowed("share")) {
            result?.let {
                val bundle = it.extras
                bundle?.let { ToastUtils.show(context, it.getString("share_message"), 0) }
            }
        }
    }

    override fun onCancel(shareToType: String?, result: ShareResult?) {}
}
