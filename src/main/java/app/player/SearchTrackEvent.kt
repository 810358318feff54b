/*
 * Nine positional slots with query first and eventId last, all defaulting to empty strings. A
 * search for "a&b" travels as "a%26b", while the other eight values are sent exactly as passed.
 */
package app.player

import android.net.Uri

/**
 * 事件码 000082 的搜索事件，仅 query 经 URI 编码。
 */
class SearchTrackEvent(
    private val query: String = "",
    private val trackId: String = "",
    private val linkType: String = "",
    private val linkId: String = "",
    private val area: String = "",
    private val msgFrom: String = "",
    private val msgTo: String = "",
    private val pos: String = "",
    private val eventId: String = ""
) : TrackEvent {
    override fun getParams(): Array<String> {
        return arrayOf(
            Uri.encode(query),
            trackId,
            linkType,
            linkId,
            area,
            msgFrom,
            msgTo,
            pos,
            eventId
        )
    }

    override fun getEventCode(): String = "000082"
}
