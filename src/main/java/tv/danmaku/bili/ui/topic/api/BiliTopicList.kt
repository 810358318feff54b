/*
 * Serializable page of topics with a total, a page count and a code; the JSON key "list" fills the
 * nullable topics field.
 */
package tv.danmaku.bili.ui.topic.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BiliTopicList(
        @SerialName("list")
        @JvmField val topics: MutableList<BiliTopic>? = ArrayList(),
        @JvmField val total: Int = 0,
        @JvmField val pages: Int = 0,
        @JvmField val code: Int = 0
)
