/*
 * Sends one click event for a copy action in the video detail information area, carrying the copy
 * type, video id and contribution state.
 */
package tv.danmaku.bili.ui.video.helper

import app.player.EventReporter2
import java.util.HashMap

object VideoCopyReporter {
    fun reportCopyClick(param: String, avid: String, state: String) {
        val params = HashMap<String, String>(4).apply {
            put("copy_type", param)
            put("avid", avid)
            put("contribution_state", state)
        }
        EventReporter2.reportClick(false, "player.ugc-video-detail.video-information.copy.click", params)
    }
}
