/*
 * Carries the share channel read from the JSON field share_channel.
 */
package tv.danmaku.biliplayer.features.share

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class ShareIconResult {
    @JSONField(name = "share_channel")
    var channel: String? = null
}
