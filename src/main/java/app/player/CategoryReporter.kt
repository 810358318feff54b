/*
 * Builds analytics events and sends each one through InfoEyesManager under the same event id
 * "000096", with false as the first argument. Each public method creates a fresh EventParams,
 * fills an event name and a few slots, then spreads buildParams() as varargs into report.
 * Parameter names often differ from the slots they fill, so the slot a value lands in matters more
 * than its name. Slots a method never sets stay null.
 */
package app.player

import android.net.Uri
import com.bilibili.lib.infoeyes.InfoEyesManager

object CategoryReporter {

    @JvmStatic
    fun reportDailynewsRequest(sourceId: String?) {
        // Unlike the other methods, this one fills the section slot rather than the source slot,
        // so sourceId arrives in the fourth array position.
        val eventParams = EventParams()
        eventParams.setEventName("category_dailynews_list_request_times")
        eventParams.setSectionId(sourceId)
        InfoEyesManager.getInstance().report(false, "000096", *eventParams.buildParams())
    }

    @JvmStatic
    fun reportHomeCardRequest(sourceId: String?, extraInfo: String?) {
        val eventParams = EventParams()
        eventParams.setEventName("category_home_card_list_request_times")
        eventParams.setSourceId(sourceId)
        eventParams.setExtraInfo(extraInfo)
        InfoEyesManager.getInstance().report(false, "000096", *eventParams.buildParams())
    }

    @JvmStatic
    fun reportDailynewsClick(sourceId: String?, section: String?, itemId: String?, extraInfo: String?) {
        val eventParams = EventParams()
        eventParams.setEventName("category_dailynews_list_click")
        eventParams.setSourceId(sourceId)
        // The parameters shift one slot along here: section goes into the item slot and itemId
        // into the subType slot.
        eventParams.setItemId(section)
        eventParams.setSubType(itemId)
        eventParams.setExtraInfo(extraInfo)
        InfoEyesManager.getInstance().report(false, "000096", *eventParams.buildParams())
    }

    @JvmStatic
    @JvmOverloads
    fun reportCategoryEvent(sourceCategory: String?, sourceId: String?, itemId: String?, subType: String?, pageTag: String? = "", event: String? = "category_converge_list_click") {
        val eventParams = EventParams()
        eventParams.setEventName(event)
        eventParams.setSourceId(sourceCategory)
        eventParams.setItemId(sourceId)
        eventParams.setSubType(itemId)
        eventParams.setPageTag(pageTag)
        eventParams.setExtraInfo(subType)
        InfoEyesManager.getInstance().report(false, "000096", *eventParams.buildParams())
    }

    /**
     * Short-lived holder built once per report call. categoryId and extraId have no setter, so
     * their slots stay null.
     */
    private class EventParams {
        private var eventName: String? = null
        private var sourceId: String? = null
        private var categoryId: String? = null
        private var sectionId: String? = null
        private var extraId: String? = null
        private var itemId: String? = null
        private var subType: String? = null
        private var pageTag: String? = null
        private var extraInfo: String? = null

        fun setEventName(value: String?) {
            this.eventName = value
        }

        fun setSourceId(value: String?) {
            this.sourceId = value
        }

        fun setSectionId(value: String?) {
            this.sectionId = value
        }

        fun setItemId(value: String?) {
            this.itemId = value
        }

        fun setSubType(value: String?) {
            this.subType = value
        }

        fun setPageTag(value: String?) {
            this.pageTag = value
        }

        fun setExtraInfo(value: String?) {
            this.extraInfo = value
        }

        /**
         * Slot order is positional: the event name comes first and is not encoded, then eight
         * URI-encoded values follow. Uri.encode passes null through as null, so unset slots stay
         * null.
         */
        fun buildParams(): Array<String?> {
            return arrayOf(eventName, Uri.encode(sourceId), Uri.encode(categoryId), Uri.encode(sectionId), Uri.encode(extraId), Uri.encode(itemId), Uri.encode(subType), Uri.encode(pageTag), Uri.encode(extraInfo))
        }
    }
}
