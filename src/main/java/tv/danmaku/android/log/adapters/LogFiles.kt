/*
 * Formats epoch millis as dates with a per-thread formatter, filters files by date prefix, and
 * builds archive file names and level labels.
 */
package tv.danmaku.android.log.adapters

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

fun Long.formattedDate(fmt: SimpleDateFormat = ThreadResourceHolder.threadLocal().get()!!.fmt) =
  fmt.format(this)

// Accepts files whose names start with the date of today or one of the preceding days.
fun createRecentFilesFilter(days: Int): (File) -> Boolean {
  val fmt: SimpleDateFormat = ThreadResourceHolder.threadLocal().get()!!.fmt
  val c = Calendar.getInstance()
  // Steps back one day per item from now, so days=2 gives today's and yesterday's tokens, and
  // days=0 accepts no file.
  val l = (0 until days).map {
    val day = c.timeInMillis.formattedDate(fmt).leadingToken()
    c.add(Calendar.DATE, -1)
    day
  }
  return { f: File ->
    val name = f.name
    l.any { name.startsWith(it) }
  }
}

// Text before the first space.
fun String.leadingToken(): String {
  // Throws when there is no space, because indexOf then returns -1.
  return substring(0, indexOf(' '))
}

private fun buildArchiveFile(file: File, millis: Long?): File { val strB = StringBuilder()
// Example: millis=86_400_000 gives "1-<session id>.zip", while null gives "all-<session id>.zip".
strB.append(if (millis != null) java.util.concurrent.TimeUnit.MILLISECONDS.toDays(millis).toString() else "all")
strB.append('-')
strB.append(tv.danmaku.android.log.internal.LogSession.id())
strB.append(".zip")
return java.io.File(file, strB.toString()) }

/**
 * Android priorities 2 to 7 become single letters.
 */
private fun levelLetter(level: Int): String { val string = when (level) {
2 -> "V"
3 -> "D"
4 -> "I"
5 -> "W"
6 -> "E"
7 -> "F"
-1 -> "EVENT"
else -> "UNKNOWN"
 }
return string
 }
