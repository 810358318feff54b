/*
 * Builds a seven-slot parameter array in constructor order. Every field defaults to an empty
 * string and is run through Uri.encode, so an args1 of "a b" is sent as "a%20b".
 */
package app.player

import android.net.Uri

/**
 * 事件码 000225 的 :infoeyes 事件，参数均经 URI 编码。
 */
class ClickArgsEvent(
    private val eventId: String = "",
    private val eventType: String = "",
    private val args1: String = "",
    private val args2: String = "",
    private val args3: String = "",
    private val args4: String = "",
    private val args5: String = ""
) : TrackEvent {
    /**
     * Slot order is the wire order: eventId, then eventType, then args1 through args5.
     */
    override fun getParams(): Array<String> {
        return arrayOf(
            Uri.encode(eventId),
            Uri.encode(eventType),
            Uri.encode(args1),
            Uri.encode(args2),
            Uri.encode(args3),
            Uri.encode(args4),
            Uri.encode(args5)
        )
    }

    override fun getEventCode(): String = "000225"
}
