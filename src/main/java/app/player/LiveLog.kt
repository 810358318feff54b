/*
 * Gates logging by level: a message is written only when its level is valid (0 to 5) and no higher
 * than LevelManager's current level, with ERROR 1, INFO 3 and DETAIL 4. Messages are built lazily
 * by lambdas only after the gate passes, and a lambda that throws is logged and replaced by an
 * empty message. Version and CPU strings are computed once when the companion loads.
 */
package app.player

import tv.danmaku.android.log.BLog

class LiveLog {
  companion object {
    const val ERROR = 1
    const val INFO = 3
    const val DETAIL = 4
    /**
     * Computed once at companion initialisation, so getVersion returns the same string for the
     * whole process.
     */
    private val VERSION: String = BuildInfo.getVersionInfo()
    private val CPU_INFO: String = BuildInfo.getCpuInfo()

    fun getVersion(): String {
      return VERSION
    }

    fun getCpuInfo(): String {
      return CPU_INFO
    }

    @JvmStatic
    fun isForceLog(): Boolean {
      return false
    }

    fun isValidLevel(logLevel: Int): Boolean {
      return 0 <= logLevel && 5 >= logLevel
    }

    fun isLevelEnabled(logLevel: Int): Boolean {
      // With the default INFO level, ERROR and INFO pass and DETAIL does not (4 > 3).
      return isValidLevel(logLevel) && logLevel <= LevelManager.getLevel()
    }

    /** The message that the lambda builds, or null when building it throws (that is logged). */
    inline fun getLogMessage(message: () -> String?): String? =
      @Suppress("TooGenericExceptionCaught")
      try {
        message()
      } catch (ex: Exception) {
        BLog.e("LiveLog", "getLogMessage", ex)
        null
      }

    @JvmStatic
    @JvmOverloads
    inline fun logInfo(tag: String, throwable: Throwable? = null, crossinline message: () -> String?) {
      if (isLevelEnabled(INFO)) {
        val msg =
          @Suppress("TooGenericExceptionCaught")
          try {
            message()
          } catch (ex: Exception) {
            BLog.e("LiveLog", "getLogMessage", ex)
            null
          }
        if (throwable == null) {
          BLog.i(tag, msg ?: "")
        } else {
          BLog.i(tag, msg ?: "", throwable)
        }
      }
    }

    @JvmStatic
    @JvmOverloads
    inline fun logDebug(tag: String, throwable: Throwable? = null, crossinline message: () -> String?) {
      // With forced logging on, the message goes to debug output regardless of level and the
      // method returns early.
      if (isForceLog()) {
        val msg =
          @Suppress("TooGenericExceptionCaught")
          try {
            message()
          } catch (ex: Exception) {
            BLog.e("LiveLog", "getLogMessage", ex)
            null
          }
        if (throwable == null) {
          BLog.d(tag, msg ?: "")
        } else {
          BLog.d(tag, msg ?: "", throwable)
        }
        return
      }
      // Without forced logging, debug messages go to the info log when the detail level is enabled
      if (isLevelEnabled(DETAIL) && isLevelEnabled(INFO)) {
        val msg =
          @Suppress("TooGenericExceptionCaught")
          try {
            message()
          } catch (ex: Exception) {
            BLog.e("LiveLog", "getLogMessage", ex)
            null
          }
        if (throwable == null) {
          BLog.i(tag, msg ?: "")
        } else {
          BLog.i(tag, msg ?: "", throwable)
        }
      }
    }

    @JvmStatic
    @JvmOverloads
    inline fun logError(tag: String, throwable: Throwable? = null, crossinline message: () -> String?) {
      // ERROR is the lowest level above 0, so errors are dropped only when the level is set to 0.
      if (isLevelEnabled(ERROR)) {
        val msg =
          @Suppress("TooGenericExceptionCaught")
          try {
            message()
          } catch (ex: Exception) {
            BLog.e("LiveLog", "getLogMessage", ex)
            null
          }
        if (throwable == null) {
          BLog.e(tag, msg ?: "")
        } else {
          BLog.e(tag, msg ?: "", throwable)
        }
      }
    }
  }
}
