/*
 * Sends channel-page analytics as positional InfoEyes records under "001139". Each public call
 * fills a fresh PageEventBuilder and reports its eight columns at once. pageName, channelId,
 * pageTag and extra have no setter, so their columns are always null.
 */
package app.player

import android.net.Uri
import com.bilibili.lib.infoeyes.InfoEyesManager
import kotlin.jvm.JvmStatic

object ChannelTracker {
    @JvmStatic
    fun reportChannelPageChange(id: Long, lastPage: String, newPage: String) {
        ChannelTracker.PageEventBuilder().apply {
            setEventName("channel_pages_changetab")
            setChannelId(id.toString())
            setLastPage(lastPage)
            setNewPage(newPage)
        }.also {
            InfoEyesManager.getInstance().report(false, "001139", *it.toEncodedArray())
        }
    }

    @JvmStatic
    fun reportDiscoverPageClick(id: Long) {
        // Only the event name and channel id are set; last and new page stay null.
        ChannelTracker.PageEventBuilder().apply { setEventName("channel_discoverpage_click")
            setChannelId(id.toString())
        }.also {
            InfoEyesManager.getInstance().report(false, "001139", *it.toEncodedArray())
        }
    }

    private class PageEventBuilder {
        private var eventName: String? = null
        private var pageName: String? = null
        private var channelId: String? = null
        private var pageTag: String? = null
        private var lastPage: String? = null
        private var extra: String? = null
        private var channelIdValue: String? = null
        private var newPage: String? = null

        fun setEventName(name: String?) {
            eventName = name
        }

        fun setLastPage(value: String?) {
            lastPage = value
        }

        /**
         * Fills channelIdValue, the seventh column, not the third column held by channelId.
         */
        fun setChannelId(value: String?) {
            channelIdValue = value
        }

        fun setNewPage(value: String?) {
            newPage = value
        }

        /**
         * Column order is fixed; channelId, extra and channelIdValue are passed without
         * Uri.encode, and the rest are encoded.
         */
        fun toEncodedArray(): Array<String?> {
            return arrayOf(
                Uri.encode(eventName),
                Uri.encode(pageName),
                channelId,
                Uri.encode(pageTag),
                Uri.encode(lastPage),
                extra,
                channelIdValue,
                Uri.encode(newPage)
            )
        }

        companion object
    }
}
