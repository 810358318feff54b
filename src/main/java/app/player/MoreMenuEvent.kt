/*
 * Five-slot counterpart of ClickArgsEvent whose defaults fill eventId "bili_more", eventType
 * "click" and arg1 "2", so MoreMenuEvent() alone yields a complete parameter array.
 */
package app.player

import android.net.Uri

/**
 * 事件码 000225 的 :infoeyes 事件，参数均经 URI 编码。
 */
class MoreMenuEvent(
    private val eventId: String = "bili_more",
    private val eventType: String = "click",
    private val arg1: String = "2",
    private val arg2: String = "",
    private val arg3: String = ""
) : TrackEvent {
    /**
     * Defaults are encoded like any other value, and "bili_more" comes out unchanged.
     */
    override fun getParams(): Array<String> {
        return arrayOf(
            Uri.encode(eventId),
            Uri.encode(eventType),
            Uri.encode(arg1),
            Uri.encode(arg2),
            Uri.encode(arg3)
        )
    }

    override fun getEventCode(): String = "000225"
}
