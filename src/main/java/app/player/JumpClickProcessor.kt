/*
 * Handles engine events whose action is "jump". The action parameter is parsed as JSON and handed
 * to the feed loader along with the event's Android context. Any other action, a blank parameter,
 * or a missing view or context leaves the event unhandled.
 */
package app.player

import android.content.Context
import com.alibaba.fastjson.JSON
import com.bilibili.bilifeed.FeedManager
import com.tmall.wireless.vaf.virtualview.event.EventData
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor
import tv.danmaku.android.log.BLog

class JumpClickProcessor : IEventProcessor {

    override fun process(data: EventData): Boolean {

        if (data.mVB == null || data.mContext == null) {
            return false
        }
        val type = data.mVB.action
        val params = data.mVB.actionParam
        if ("jump" == type) {
            if (params.isNullOrBlank()) {
                return false
            }
            // Parse or loader failures are only logged, and the event still counts as handled.
            try {
                val o = JSON.parseObject(params)
                val loader = FeedManager.instance.loader
                if (loader != null) {
                    val c: Context? = data.mContext?.context
                    loader.onAction(c, o)
                }
            } catch (e: Exception) {
                BLog.e("BiliClickProcessor", e.message)
            }

            return true
        }
        return false
    }
}
