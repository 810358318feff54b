/*
 * Callback contract for reporting progress against a duration, then finishing.
 */
package app.player

interface ProgressTracker<T> {

    fun onProgress(progress: Int, duration: Int)

    fun onFinish()
}
