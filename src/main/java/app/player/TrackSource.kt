/*
 * Holds string constants for tracking types and entry sources. @JvmField exposes each one to Java
 * as a static field. The var entries can be reassigned at runtime, and the val ones cannot.
 */
package app.player

import kotlin.jvm.JvmField

object TrackSource {
    @JvmField
    val TYPE_CARD = "card"

    @JvmField
    val TYPE_TOPIC_CARD = "topic-card"

    @JvmField
    val TYPE_SEARCH = "search"

    @JvmField
    var FROM_MY_TOPIC = "mytopic"

    @JvmField
    var FROM_HEAD = "head"

    @JvmField
    var FROM_MORE = "more"

    @JvmField
    var FROM_FEED_SEARCH = "feed-search"

    @JvmField
    val FROM_HOT_TOPIC = "hot-topic"

    @JvmField
    val FROM_GAME = "game"

    @JvmField
    var FROM_SUB_ENTRY = "sub-entry"

    @JvmField
    var FROM_RELATED = "related"

    @JvmField
    var FROM_DEFAULT = "default"

}
