/*
 * Sends column click events through one shared builder object, which collects an event name and
 * string parameters and hands them to EventReporter2. Each report method calls withEvent first,
 * because that call sets the name and resets the parameters. It then chains addParam calls and
 * finishes with send. Because EventReportBuilder is an object, its name and map belong to every
 * caller and persist between calls.
 */
package app.player

import android.content.Context
import com.bilibili.lib.account.BiliAccount

object ColumnStatsReporter {

    fun reportSpaceContribution(context: Context, event: String, upperMid: Long, clickId: String) {
            val loginStatus = if (BiliAccount.getInstance(context).isLoggedIn()) "1" else "0"
            // state is 1 when the logged-in mid equals the upper's mid and 2 otherwise; for
            // example, viewing one's own space gives 1.
            val state = if (BiliAccount.getInstance(context).getMid() == upperMid) "1" else "2"

            val builder = EventReportBuilder.withEvent(event).addParam("login", loginStatus).addParam("state", state).addParam("up_mid", upperMid.toString())
            // Only these two events carry the click id, each under its own key; for any other
            // event the click id is not sent.
            if (event == "main.space-contribution.article.content.click") {
                builder.addParam("content", clickId)
            } else if (event == "main.space-contribution.article.collection.click") {
                builder.addParam("collection_id", clickId)
            }
            builder.send()
    }

    fun reportReadListAll() {
            EventReportBuilder.withEvent("read.column-readlist.0.all.click").send()
    }

    fun reportReadListContent(articleId: String) {
            EventReportBuilder.withEvent("read.column-readlist.0.content.click").addParam("content", articleId).send()
    }

    object EventReportBuilder {
        private var eventName: String? = null
        private var params: HashMap<String, String> = HashMap(2)

        fun withEvent(event: String): EventReportBuilder {
            eventName = event
            // A fresh map for each event keeps parameters from the previous report out of this
            // one.
            params = HashMap(2)
            return this
        }

        fun addParam(key: String, value: String): EventReportBuilder {
            params.put(key, value)
            return this
        }

        fun send() {
            val event = eventName
            if (event != null) {
                // An event with no parameters uses the plain report call; reportReadListAll takes
                // this branch because its map stays empty.
                if (params.size == 0) {
                    EventReporter2.report(false, event)
                } else {
                    EventReporter2.reportWithParams(false, event, params)
                }
            }
        }

    }

}
