/*
 * Callback for a click on a video, with its position and two spmi strings.
 */
package app.player

import tv.danmaku.bili.ui.video.api.BiliVideoDetail

interface VideoActionListener {
    fun onVideoClick(videoInfo: BiliVideoDetail,
                     position: Int, fromSpmi: String, spmi: String)
}
