/*
 * Manages log upload levels across account changes by subscribing to sign-in and sign-out events
 * after a delay. On sign-in it applies the level array taken from the stored live_log entry, or a
 * locally provided level string if that array is empty. On sign-out it restores the level at once
 * through LevelManager.
 */
package app.player

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.ui.utils.LogConfigProvider
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import tv.danmaku.android.log.BLog

/**直播日志上传日志等级的生命周期管理类
 */
internal class LogLevelHelper {

    /**延迟5秒后再注册账号登录登出监听
     */
    fun listenAccountChange() {
        // The subscription runs later on handler 2. If no application context exists by then, no
        // listener is ever registered.
        HandlerFactory.postDelayed(2, {
            val applicationContext = BiliContext.getApplication()
            if (applicationContext != null) {
                subscribeAccountChanges(applicationContext)//监听账号登录登出
            }
        }, 5000L)
        BLog.i("LiveLogLevelHelper", "listenAccountChangeAsync()")
    }

    private fun subscribeAccountChanges(context: Context) {
        try {
            //注册登录登出监听器
            val instance = BiliAccount.getInstance(context)
            // Failures from getInstance or subscribe are caught below and only logged, so the app
            // keeps running without the listener.
            instance.subscribe(
                object : AccountListener {
                    override fun onChange(topic: Topic?) {
                        topic?.let {
                            when (it) {
                                Topic.SIGN_IN -> {
                                    val loginData = TaskHolder.store.get("live_log")
                                    val levelInfo = parseLogLevel(loginData)
                                    val localLevelInfo = LogConfigProvider.getLevelInfoLog()
                                    // The remote level info wins over the local one. When both are
                                    // empty, the level is left as it is.
                                    if (!TextUtils.isEmpty(levelInfo)) {
                                        LevelManager.startSetLevel(levelInfo)
                                    } else if (!TextUtils.isEmpty(localLevelInfo)) {
                                        LevelManager.startSetLevel(localLevelInfo)
                                    }
                                }
                                Topic.SIGN_OUT -> LevelManager.recoverLevelNow()
                                else -> {
                                }
                            }
                        }
                    }
                }, Topic.SIGN_IN, Topic.SIGN_OUT
            )
        } catch (e: Exception) {
            BLog.e("LiveLogLevelHelper", "listAccountChange()", e)
        }
        BLog.i("LiveLogLevelHelper", "subscribe sign_in & sign_out")
    }

    /**
     * Returns the JSON text of the live_log_level_info array, or an empty string otherwise. For
     * example, {"live_log_level_info":[1]} gives "[1]". A null input skips the let and stays "".
     * For {}, getJSONArray returns null, toString throws, and the catch gives "".
     */
    private fun parseLogLevel(str: String?): String {
        var array = ""
        try {
            str?.let {
                array = JSON.parseObject(it).getJSONArray("live_log_level_info").toString()
            }

        } catch (e: Exception) {
            array = ""
        }
        return array
    }
}
