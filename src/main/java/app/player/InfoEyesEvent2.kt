/*
 * Collects the fields of one report event through setters and flattens them into a fixed nine-slot
 * array, with referrer, extra and title URI-encoded.
 */
package app.player

import android.net.Uri
import com.bilibili.base.BiliContext

class InfoEyesEvent2 {
    private var eventName: String? = null
    private var referrer: String? = null
    private var sectionId: String? = null
    private var itemId: String? = null
    private var extra: String? = null
    private var title: String? = null
    private var page: String? = null
    private var source: String? = null
    private var cardStyle: String? = null

    /**
     * The card style slot is fixed at construction from CardStyleManager: "3" for an active style,
     * otherwise "2". The !! throws if no application is set.
     */
    init {
        val context = BiliContext.application!!
        cardStyle = if (CardStyleManager.isCardStyleActive(context)) "3" else "2"
    }

    fun setEventName(eventName: String?) {
        this.eventName = eventName
    }

    fun setReferrer(referrer: String?) {
        this.referrer = referrer
    }

    fun setSectionId(sectionId: String?) {
        this.sectionId = sectionId
    }

    fun setExtra(extra: String?) {
        this.extra = extra
    }

    fun setPage(page: String?) {
        this.page = page
    }

    fun setSource(source: String?) {
        this.source = source
    }

    /**
     * Slot order is fixed, whatever order the setters ran in.
     */
    fun toArray(): Array<String?> {
        return arrayOf(
            eventName, cardStyle, itemId, Uri.encode(referrer),
            sectionId, Uri.encode(extra), Uri.encode(title),
            page, source
        )
    }
}
