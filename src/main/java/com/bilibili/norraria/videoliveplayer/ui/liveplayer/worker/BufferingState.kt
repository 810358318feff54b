/*
 * Keeps one process-wide BufferingState, created on the first getOrCreate call, holding a last
 * playback position, a position-change count and a buffering start time.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

/**
 * 缓冲状态统计工具类
 */
class BufferingState private constructor(
    var lastPosition: Int = 0,  // 上一次记录的播放位置
    var posChangedCounter: Int = 0,  // 位置变化的次数统计
    var startBufferingTime: Long = 0  // 缓冲开始时间
) {

    companion object {
        private var instance: BufferingState? = null

        fun getOrCreate(): BufferingState? {
            if (instance == null) {
                instance = BufferingState()
            }
            return instance
        }
    }
}
