/*
 * Defines how log files are opened by name, listed for an optional millisecond value, deleted and
 * cleared.
 */
package tv.danmaku.android.log

import java.io.File
import java.io.OutputStream

interface LogFileManager {

  fun openStream(name: String): OutputStream

  fun clearAll()

  fun deleteFiles(files: List<File>)

  fun listLogFiles(millis: Long?): Array<File>
}
