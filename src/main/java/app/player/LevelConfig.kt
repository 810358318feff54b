/*
 * Describes one user's log-level window from beginTime to endTime, both in seconds; every check
 * reads the clock afresh and logs it.
 */
package app.player

import tv.danmaku.android.log.BLog

class LevelConfig(val userId: Long, private val beginTime: Long, private val endTime: Long, val level: Int) {
  fun isValid(): Boolean {
    return userId > 0 && beginTime > 0 && endTime > beginTime && isNotExpired() && LiveLog.isValidLevel(level)
  }

  val secondsUntilBegin: Long
    get() = beginTime - currentTimeSeconds

  fun getSecondsRemaining(): Long {
    // Clamped at zero, so a window ending at 100 read at 130 gives 0, not -30.
    val remaining = endTime - currentTimeSeconds
    return if (remaining < 0) 0 else remaining
  }

  fun isNotExpired(): Boolean {
    return currentTimeSeconds < endTime
  }

  private val currentTimeSeconds: Long
    get() {
      val seconds = ClockSync.getServerTimeOrLocal() / 1000
      val extra = ", and system:" + System.currentTimeMillis()
      BLog.i("LiveLogLevelConfig", "currentTimeInSecond(), result: $seconds$extra")
      return seconds
    }
}
