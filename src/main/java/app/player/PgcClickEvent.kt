package app.player

import android.net.Uri

/**
 * 事件码 000088 的 PGC 点击事件，title、moduleTitle 与 abTest 经 URI 编码。
 */
class PgcClickEvent @JvmOverloads constructor(
    private val pageId: String,
    private val eventId: String,
    private val seasonId: String = "",
    private val orderId: String = "",
    private val isAuto: String = "",
    private val title: String = "",
    private val mediaId: String = "",
    private val locId: String = "",
    private val moduleTitle: String = "",
    private val moduleType: String = "",
    private val businessType: String = "",
    private val reviewId: String = "",
    private val itemId: String = "",
    private val abTest: String = "",
    private val uperMid: String = "",
    private val position: String = "",
    private val reviewTab: String = "",
    private val reviewSpecialId: String = ""
) : TrackEvent {
    /**
     * Eighteen positional slots, pageId and eventId first. Only title, moduleTitle and abTest are
     * encoded, so a title with "&" is sent as "%26".
     */
    override fun getParams(): Array<String> {
        return arrayOf(
            pageId,
            eventId,
            seasonId,
            orderId,
            isAuto,
            Uri.encode(title),
            mediaId,
            locId,
            Uri.encode(moduleTitle),
            moduleType,
            businessType,
            reviewId,
            itemId,
            Uri.encode(abTest),
            uperMid,
            position,
            reviewTab,
            reviewSpecialId
        )
    }

    override fun getEventCode(): String = "000088"
}
