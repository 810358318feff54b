/*
 * Callbacks for an error message and for start, progress, pause and stop, each given room and area
 * ids.
 */
package com.bilibili.norraria.videoliveplayer.watchtime

interface WatchTimeListener {
    fun onError(msg: String)
    fun onProgress(roomId: Int, areaId: Int)
    fun onStart(roomId: Int, areaId: Int)
    fun onPause(roomId: Int, areaId: Int)
    fun onStop(roomId: Int, areaId: Int)

    companion object
}
