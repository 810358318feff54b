package app.player

import com.bilibili.bililive.videoliveplayer.ui.utils.LogConfigProvider
import tv.danmaku.android.log.BLog
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs the live tasks by their config key ("live_log"...): a run reads the task's JSON from the
 * remote config, keeps it in store (the log level helper reads it on sign-in) and hands it to the
 * task through the dispatcher.
 */
object TaskHolder {
    private val dispatcher = TaskDispatcher()
    val store = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun runTask(key: String) {
        val value = LogConfigProvider.getString(key, "")
        store[key] = value
        dispatcher.request(key, value, object : TaskCallback<TaskResult> {
            override fun onSuccess(result: TaskResult) {
                BLog.i("LiveTaskHolder", "task $key done")
            }

            override fun onFailure(info: String, throwable: Throwable?) {
                BLog.e("LiveTaskHolder", "task $key failed: $info", throwable)
            }
        })
    }
}
