/*
 * Mutable description of one item to play; every field defaults to -1 or null until set.
 */
package app.player

class VideoItem2 {
    /**
     * 播放类型
     */
    var type = -1
    /**
     * 播放分P
     */
    var page = -1

    /**
     * 播放cid
     */
    var cid = -1L

    /**
     * 互动视频节点id
     */
    var nodeId = -1L
    var extra = -1
    var payload: Any? = null
    var seekPosition: Long = -1
    companion object {
        const val VIDEO_ITEM_TYPE_PAGE = 2
    }
}
