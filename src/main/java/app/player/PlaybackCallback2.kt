/*
 * Callback contract for playback start, progress reports and stop.
 */
package app.player

interface PlaybackCallback2 {

    fun onStart()

    fun onProgress(state: Long, offset: Long, duration: Int, codeType: Int, type: Long)

    fun onStop()

}
