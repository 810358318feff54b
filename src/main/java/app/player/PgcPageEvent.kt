/*
 * Holds the ten positional slots of a page event, and only pageId is required. The @JvmOverloads
 * constructor lets Java callers pass any leading run of the optional values, while Kotlin callers
 * use named arguments.
 */
package app.player

import android.net.Uri

/**
 * 事件码 000087 的 PGC 页面事件，仅 abTest 经 URI 编码。
 */
class PgcPageEvent @JvmOverloads constructor(
    private val pageId: String,
    private val from: String = "",
    private val seasonId: String = "",
    private val chargeType: String = "",
    private val episodeId: String = "",
    private val businessType: String = "",
    private val mediaId: String = "",
    private val reviewId: String = "",
    private val itemId: String = "",
    private val abTest: String = ""
) : TrackEvent {
    /**
     * Order is fixed from pageId through abTest. Every value except abTest goes out exactly as
     * given, so a from containing "&" is not escaped.
     */
    override fun getParams(): Array<String> {
        return arrayOf(
            pageId,
            from,
            seasonId,
            chargeType,
            episodeId,
            businessType,
            mediaId,
            reviewId,
            itemId,
            Uri.encode(abTest)
        )
    }

    override fun getEventCode(): String = "000087"
}
