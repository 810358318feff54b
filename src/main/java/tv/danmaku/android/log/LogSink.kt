/*
 * Receives log output: priority checks, printed lines, raw messages and flushing.
 */
package tv.danmaku.android.log

interface LogSink {
  fun isLoggable(priority: Int, tag: String?): Boolean

  fun println(priority: Int, tag: String?, msg: String, tr: Throwable?)

  fun printMessage(tag: String?, msg: String)

  fun flush()
}
