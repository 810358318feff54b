/*
 * Builds a web page URL by adding query parameters to a base url each time toString is called.
 * visitId and bizAid are read from the LiveVisitIdHelper singleton on every access, so each call
 * reflects its current values. pkId is always 0, and nothing in the class changes screenStatus
 * from 1.
 */
package app.player

import android.net.Uri
import com.bilibili.norraria.videoliveplayer.report.LiveVisitIdHelper

class H5JumpUrl(private val url: String, private val anchorId: Long, private val h5JumpFrom:Int, private val dataBehaviorId: String,private val dataSourceId:String,private val jumpFrom: Int, private val clickId: String, private val sessionId: String) {

    private var screenStatus: Int = 1
    private val visitId: String
        get() {
            // A null visit id becomes an empty string, so the parameter is still added, with an
            // empty value.
            val visitId = LiveVisitIdHelper.getInstance().visitId
            return visitId ?: ""
        }
    private val pkId: Int
        get() = 0

    private val bizAid: String
        get() {
            val bizAid = LiveVisitIdHelper.getInstance().bizAid
            return bizAid ?: ""
        }

    override fun toString(): String {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("uid", anchorId.toString())
                .appendQueryParameter("h5_jumpfrom",h5JumpFrom.toString())
                .appendQueryParameter("data_behavior_id", dataBehaviorId)
                .appendQueryParameter("data_source_id", dataSourceId)
                .appendQueryParameter("jumpfrom", jumpFrom.toString())
                .appendQueryParameter("visit_id", visitId)
                .appendQueryParameter("pk_id", pkId.toString())
                .appendQueryParameter("biz_aid",bizAid)
                .appendQueryParameter("screen_status", screenStatus.toString())
                .appendQueryParameter("click_id", clickId)
                .appendQueryParameter("sessionId", sessionId)
                .build().toString()
    }
}
