/*
 * Serializable topic entry; the text fields are nullable and default to empty strings, and state
 * defaults to 0.
 */
package tv.danmaku.bili.ui.topic.api

import kotlinx.serialization.Serializable

@Serializable
data class BiliTopic(
        @JvmField val cover: String? = "",
        @JvmField val link: String? = "",
        @JvmField val title: String? = "",
        @JvmField val state: Int = 0
)
