/*
 * Holds the process log level, INFO by default, and applies timed overrides from a JSON config.
 * startSetLevel defers parsing by three seconds on handler 2, picks the first valid entry for the
 * logged-in user, sets or schedules its level, and schedules a return to INFO at its end. level is
 * volatile so a write from a handler task is seen by readers on other threads.
 */
package app.player

import android.support.annotation.VisibleForTesting
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.android.log.BLog

object LevelManager {
  private const val TAG = "LiveLogLevelManager"
  @Volatile
  private var level = LiveLog.INFO

  fun getLevel(): Int {
    return level
  }

  fun startSetLevel(config: String?) {
    if (config != null) HandlerFactory.postDelayed(2, {
      try {
        startSetLevelInternal(config)
      } catch (e: Exception) {
        BLog.e(TAG, "startSetLevel", e)
      }
    }, 3000)
  }

  private fun startSetLevelInternal(config: String) {
    BLog.i(TAG, "startSetLevelInternal - $config")
    val userId = getCurrentUserId()
    if (userId > 0) {
      // Only the first matching entry counts; later entries for the same user are ignored.
      val currentLevelConfig = parseConfigs(config).firstOrNull { it.isValid() && it.userId == userId }
      if (currentLevelConfig != null && currentLevelConfig.isNotExpired()) {
        if (currentLevelConfig.secondsUntilBegin > 0) {
          scheduleLevel(currentLevelConfig.secondsUntilBegin, currentLevelConfig.level)
        } else {
          setLevelNow(currentLevelConfig.level)
        }

        // Recovery is scheduled even when the level change is itself delayed; with begin in 60s
        // and end in 300s, the level is set at 60s and reset to INFO at 300s.
        scheduleRecover(currentLevelConfig.getSecondsRemaining())
      }
    }
  }

  private fun setLevelNow(newLevel: Int) {
    if (LiveLog.isValidLevel(newLevel)) {
      level = newLevel
      BLog.w(TAG, "setLevelNow, level=$newLevel")
    }
  }

  fun recoverLevelNow() {
    if (level != LiveLog.INFO) {
      level = LiveLog.INFO
      BLog.w(TAG, "recoverLevelNow, level=" + LiveLog.INFO)
    }
  }

  private fun scheduleRecover(secondRemaining: Long) {
    HandlerFactory.postDelayed(2, { recoverLevelNow() }, 1000 * secondRemaining)
  }

  private fun scheduleLevel(secondUntilStart: Long, newLevel: Int) {
    HandlerFactory.postDelayed(2, { setLevelNow(newLevel) }, 1000 * secondUntilStart)
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  fun parseConfigs(rawConfig: String): List<LevelConfig> {
    val configs = mutableListOf<LevelConfig>()
    try {
      // Expects an array of [userId, begin, end, level] arrays; a parse error keeps the entries
      // read before it.
      val parse = JSON.parse(rawConfig) as JSONArray
      for (i in 0 until parse.size) {
        val o = parse.getJSONArray(i)
        configs.add(LevelConfig(o.getLongValue(0), o.getLongValue(1), o.getLongValue(2), o.getIntValue(3)))
      }
    } catch (e: Exception) {
      BLog.e(TAG, "transfromLevelConfigs, config:$rawConfig", e)
    }

    return configs
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  fun getCurrentUserId(): Long {
    val app = BiliContext.application()
    return if (app != null && BiliAccount.get(app).isLoggedIn) {
      BiliAccount.get(app).accountInfo2.mid
    } else -1L
  }
}
