/*
 * Callbacks for playback events, plus integer codes that describe failures.
 */
package com.bilibili.suiseiseki

import android.support.annotation.Keep

@Keep
interface PlayerListener {

    fun onStart()
    fun onPause()
    fun onCompletion()
    fun onStop()
    fun onSeekComplete(position: Int)
    fun onError(what: Int, why: Int)
    fun onPositionUpdate(position: Int, duration: Int)
    fun onVolumeChanged(percent: Float)
    fun onLoading()

    companion object {

        // Both the ERROR_TYPE_ codes and the REASON_ codes run from 1 to 6, so a bare Int does not
        // show which set it belongs to.
        const val ERROR_TYPE_PUSH_INIT = 1
        const val ERROR_TYPE_PUSH_PLAY = 2
        const val ERROR_TYPE_PUSH_STOP = 3
        const val ERROR_TYPE_PUSH_PAUSE = 4
        const val ERROR_TYPE_PUSH_RESUME = 5
        const val ERROR_TYPE_UNKNOW = 6

        const val REASON_FILE_NOT_EXISTED = 1
        const val REASON_IM_OFFLINE = 2
        const val REASON_IM_UNSUPPORTED_MIMETYPE = 3
        const val REASON_NOT_RESPONSED = 4
        const val REASON_RELEVANCE_DATA_UNSUPPORT = 5
        const val REASON_UNKNOW = 6
    }
}
