/*
 * Handles the live_log key. It parses the input as a JSON object, sends the live_log_user_info
 * array to the log uploader and sends the live_log_level_info array to LevelManager, each only
 * when present. It then succeeds with the raw JSON; any exception, such as malformed JSON, goes to
 * onFailure instead.
 */
package app.player

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider

internal class LogTask : LiveTask<LogTaskResult>, LogTagProvider {
    override val logTag: String
        get() = "LiveKvLogTask"

    override fun execute(json: String, callback: TaskCallback<in LogTaskResult>) {
        try {
            LiveLog.logInfo(logTag) { "execute = $json" }
            val jsonObject = JSON.parseObject(json)
            val keyUserInfo = "live_log_user_info"
            val userInfo = jsonObject.getJSONArray(keyUserInfo)
            val keyLevelInfo = "live_log_level_info"
            val levelInfo = jsonObject.getJSONArray(keyLevelInfo)
            // A missing array is null and is skipped. An empty array prints as "[]", which is not
            // empty, so it still passes this check.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.toString())) {
                val application = BiliContext.getApplication()
                LiveLogUploader().postUploadingIfNeed2(application, userInfo.toString())
            }
            if (levelInfo != null && !TextUtils.isEmpty(levelInfo.toString())) {
                LevelManager.startSetLevel(levelInfo.toString())
            }
            val taskResult = LogTaskResult()
            // The result carries the unchanged input string, which is also its toString form.
            taskResult.content = json
            callback.onSuccess(taskResult)
        } catch (e: Exception) {
            LiveLog.logError(logTag, e) { "catch execute LogTask error" }
            callback.onFailure("execute LogTask error", e)
        }
    }
}
