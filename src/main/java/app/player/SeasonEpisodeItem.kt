/*
 * Mutable per-episode download state, covering the page, byte counts, file location, speed, status
 * and error, which start empty or zero until a caller fills them.
 */
package app.player

import tv.danmaku.bili.ui.video.api.BiliVideoDetail

class SeasonEpisodeItem {
    var page: BiliVideoDetail.Page? = null
    var totalBytes: Long = 0
    var downloadedBytes: Long = 0
    var fileName: String = ""
    var finished: Boolean = false
    var filePath: String = ""
    var speed: Long = 0
    var errorMessage: String = ""
    var status: Int = 0
    var timestamp: Long = 0
    var pageNumber: Int = 0
}
