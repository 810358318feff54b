/*
 * Sends analytics events through InfoEyesManager. The typed reports fill a private params holder
 * whose toArray URI-encodes each field in a fixed order. That result is reported under a fixed
 * event ID: 000978 for generic events, 001154 for feed loads. reportEventWithArgs instead sends
 * caller arguments under a caller-given ID. Every report passes false as the first argument.
 */
package app.player

import android.net.Uri
import com.bilibili.lib.infoeyes.InfoEyesManager

object InfoEyesReporter2 {

    /**
     * 瀑布流埋点: 000978
     */
    @JvmStatic
    fun reportEvent(eventId: Int?,
                    packageName: String?, packageVersion: Int?) {
        val params = EventParams()
        // A null eventId becomes the string "null" here rather than an empty field, and the same
        // holds for packageVersion below.
        params.setEventId(eventId.toString())
        params.setPackageName(packageName)
        params.setPackageVersion(packageVersion.toString())
        sendEventParams(params)
    }

    /**
     * 按事件 ID 上报参数列表, 事件 ID 为空或参数为空时不上报
     */
    @JvmStatic
    fun reportEventWithArgs(eventId: String?, args: List<*>?) {
        // isNullOrBlank also rejects IDs made only of whitespace.
        if (eventId.isNullOrBlank() || args == null || args.isEmpty()) {
            return
        }


        val argsInString = arrayOfNulls<String>(args.size)
        for (i in argsInString.indices) {
            // Null elements stay null; other elements become their toString form, in list order.
            argsInString[i] = args[i]?.toString()
        }
        InfoEyesManager.getInstance().report(false, eventId, *argsInString)
    }

    private fun sendEventParams(params: EventParams) {
        // The spread passes the encoded fields as separate arguments after the event ID, in the
        // order event ID, package name, package version.
        InfoEyesManager.getInstance().report(false, "000978", *params.toArray())
    }

    /**
     * 瀑布流加载
     */
    @JvmStatic
    fun reportFeedLoad(category: String?, pageNumber: Int?, tabName: String?, refresh: Boolean) {
        val params = FeedLoadParams()
        params.setEventId("feed_load")
        params.setCategory(category)
        // Feed type is always "6" for this report, whatever the caller passes.
        params.setFeedType("6")
        // Unlike in reportEvent, a null page number stays null instead of becoming the string
        // "null".
        params.setPageNumber(pageNumber?.toString())
        params.setTabName(tabName)
        // The boolean is sent as "1" or "0".
        params.setRefresh(if (refresh) "1" else "0")
        sendFeedLoadParams(params)
    }

    private fun sendFeedLoadParams(params: FeedLoadParams) {
        InfoEyesManager.getInstance().report(false, "001154", *params.toArray())
    }

    private class EventParams {

        private var eventId: String? = null
        private var packageName: String? = null
        private var packageVersion: String? = null

        fun setEventId(eventId: String?) {
            this.eventId = eventId
        }

        fun setPackageName(packageName: String?) {
            this.packageName = packageName
        }

        fun setPackageVersion(packageVersion: String?) {
            this.packageVersion = packageVersion
        }

        fun toArray(): Array<String> {
            // Uri.encode percent-encodes reserved characters. The order of this array fixes each
            // value's argument position in the report.
            return arrayOf(Uri.encode(eventId),
                    Uri.encode(packageName), Uri.encode(packageVersion)
            )
        }

        companion object
    }

    private class FeedLoadParams {

        private var eventId: String? = null
        private var category: String? = null
        private var feedType: String? = null
        private var pageNumber: String? = null
        private var tabName: String? = null
        private var refresh: String? = null

        fun setEventId(eventId: String?) {
            this.eventId = eventId
        }

        fun setCategory(category: String?) {
            this.category = category
        }

        fun setFeedType(feedType: String?) {
            this.feedType = feedType
        }

        fun setPageNumber(pageNumber: String?) {
            this.pageNumber = pageNumber
        }

        fun setTabName(tabName: String?) {
            this.tabName = tabName
        }

        fun setRefresh(refresh: String?) {
            this.refresh = refresh
        }

        fun toArray(): Array<String> {
            // Order is event, category, feed type, page, tab, refresh. Reordering shifts every
            // value into another report slot.
            return arrayOf(Uri.encode(eventId),
                    Uri.encode(category), Uri.encode(feedType),
                    Uri.encode(pageNumber), Uri.encode(tabName),
                    Uri.encode(refresh)
            )
        }

        companion object
    }
}
