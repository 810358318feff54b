/*
 * Uploads a user's packed log files once per matching server config entry. The upload starts 20
 * seconds after postUploadingIfNeed2 is called, on a background handler thread. It runs only on
 * Wi-Fi for a logged-in user whose id appears in the config list. That list comes from the
 * supplied string or, when that string is empty, from LogConfigProvider. A preference flag keyed
 * by user id, start time and span records that a run finished. Finishing means the logs were
 * flushed, zipped by date, uploaded, the returned URL was filed as a feedback record, and only
 * then was the key marked.
 */
package app.player

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliPreferences
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.utils.LogConfigProvider
import com.bilibili.norraria.videoliveplayer.utils.FileZipper
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.ui.userfeedback.UserFeedbackHelper
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class LiveLogUploader : LogTagProvider {

    /**
     * JvmOverloads lets Java callers omit config. The runnable captures only the application
     * context, and exceptions are caught inside it so that they are only logged.
     */
    @JvmOverloads
    fun postUploadingIfNeed2(context: Context?, config: String = "") {
        context ?: return
        val app = context.applicationContext ?: return
        HandlerThreads.postDelayed(3, Runnable {
            try {
                logInfo { "postUploadingIfNeed.doUploadIfNeed()" }
                doUploadIfNeed(config, app)
            } catch (th: Exception) {
                logError(th) { "doUploadIfNeed error" }
            }
        }, 20000L)
        logInfo { "postUploadingIfNeed()" }
    }

    private fun doUploadIfNeed(s: String, context: Context) {
        val isWifi = NetworkUtils2.isWifi(NetworkUtils2.getNetworkState(context))
        if (!isWifi) return
        val userId = getUserId(context)
        logInfo { "doUploadIfNeed.isWifi, userId:$userId" }
        // Logged-out users get -1 from getUserId, so they stop here.
        if (userId <= 0) return
        //配置列表
        val config = getLogConfig(s, userId)
        config ?: return
        logInfo { "doUploadIfNeed.config:$config" }
        // A malformed config entry yields a null key and ends the run.
        val spKey = buildSpKey(config) ?: return
        logInfo { "doUploadIfNeed.spKey:$spKey" }

        if (hasLoaded(context, spKey)) {
            logInfo { "doUploadIfNeed.hasLoaded:true" }
        } else {
            logEssentialInfo(context)
            logInfo { "doUploadIfNeed.uploadLogFile starting" }
            // 上传打包后的log文件
            val value = uploadLogFile(buildDateList(config)) ?: return
            if (putRecordOnServer(value)) {
                logInfo { "putRecordOnServer success" }
                // The key is marked only once the feedback record succeeds.
                markLoaded(context, spKey)
            }
        }
    }

    private fun getUserId(context: Context): Long {
        val account = BiliAccount.getInstance(context)
        return if (!account.isLoggedIn) -1L else account.accountInfo2.mid
    }

    private fun getUserName(context: Context): String {
        val account = BiliAccount.getInstance(context)
        return if (!account.isLoggedIn) "unknown" else account.accountInfo2.userName
    }

    /*
    - userId
    - userId     日志时间
    - userId     日志时间    日志时间数
     */
    private fun getLogConfig(s: String?, l: Long): JSONArray? {
        try {
            logInfo { "getLogConfig = $s" }
            val c = if (s.isNullOrEmpty()) {
                JSON.parse(LogConfigProvider.getUserInfoLog())
            } else {
                JSON.parse(s)
            } as JSONArray
            for (i in 0 until c.size) {
                val j = c.getJSONArray(i)
                if (l > 0 && j.getLongValue(0) == l) {
                    return j
                }
            }
        } catch (th: Exception) {
            ErrorLogger2.report(th)
        }
        return null
    }

    private fun buildSpKey(c: JSONArray): String? {
        return try {
            // The parts are joined without separators, and a missing third element counts as 0.
            // For example, [42, 1000, 86400] gives "42100086400".
            return "${c.getLongValue(0)}${c.getLongValue(1)}${if (c.size > 2) c.getIntValue(2) else 0}"
        } catch (jSONException: Exception) {
            BLog.e(logTag, jSONException)
            null
        }

    }

    private fun hasLoaded(context: Context, s: String): Boolean {
        return BiliPreferences.getInstance(context).getBoolean(s, false)
    }

    private fun markLoaded(context: Context, s: String) {
        BiliPreferences.getInstance(context).putBoolean(s, true)
    }

    private fun logEssentialInfo(context: Context) {
        val sb = StringBuilder(64)
        sb.append("userId=" + getUserId(context) + ";userName=" + getUserName(context) + ";")
        sb.append(LiveLog.getVersion())
        sb.append(LiveLog.getCpuInfo())

        BLog.i("live_essential_info", sb.toString())
    }

    private fun buildDateList(c: JSONArray): List<Date> {
        val dateList = ArrayList<Date>(16)
        try {
            val l = c.getLongValue(1)
            val i = if (c.size > 2) c.getIntValue(2) else 0
            // 第一天
            val date = Date(l * 1000)
            dateList.add(date)

            var calendar = Calendar.getInstance()
            calendar.time = date

            var dayCount = i
            // Each full 86400 seconds of the span adds one date, one day earlier than the last,
            // and any remainder is dropped. For example, a span of 200000 adds two dates, giving
            // three in all.
            while (dayCount >= 86400) {
                dayCount -= 86400
                calendar.add(Calendar.SECOND, -1 * 86400)
                dateList.add(calendar.time)
            }
        } catch (th: Exception) {
            // On failure the dates collected so far are still returned.
            ErrorLogger2.report(th)
        }
        return dateList
    }

    private fun uploadLogFile(list: List<Date>): String? {
        // Flush buffered logs
        BLog.syncLog(4, "___FLUSH___LOG___")

        val zipFile = filterLogFiles(list)
        logInfo { "uploadLogFile.zipFile:${zipFile?.absolutePath}" }
        var upload: String? = null
        // The zip is deleted after the upload call whatever the response is. The url is read from
        // the response's data object, and a missing or mistyped field is logged, leaving the
        // result null.
        if (zipFile != null && zipFile.exists() && zipFile.isFile) {
            logInfo { "uploadLogFile start uploading" }
            val res = UserFeedbackHelper.uploadFile(zipFile.absolutePath)
            logInfo { "uploadLogFile complete, reponse:$res" }
            deleteFileQuietly(zipFile)
            if (res != null) {
                try {
                    val jObj = JSONObject.parseObject(res)
                    val dataObj = jObj.get("data") as JSONObject
                    upload = dataObj.getString("url")
                } catch (th: Exception) {
                    logError(th) { "uploadLogFile error" }
                }
            }
        }
        return upload
    }

    private fun filterLogFiles(list: List<Date>): File? {
        val logFiles = ArrayList<File>(16)
        for (date in list) {
            //find log file
            val files = BLog.getLogFilesByDate(1, date)
            logFiles.addAll(files)
        }

        // The zip name includes the current thread id, so runs on different threads write
        // different files.
        val zipFile = File(
            BLog.getLogDir(),
            "live-all-${Thread.currentThread().id}-1.zip"
        )
        logInfo { "filterFiles.zipFile:${zipFile.absolutePath}" }

        if (FileZipper.zipFiles(logFiles, zipFile)) {
            logInfo { "filterFiles success" }
            return zipFile
        } else {
            logInfo { "filterFiles failed" }
        }
        return null
    }

    private fun deleteFileQuietly(file: File) {
        try {
            file.delete()
        } catch (e: Exception) {
            BLog.v("$logTag deletefileQuietly ${e.message}")
        }
    }

    private fun putRecordOnServer(url: String): Boolean {
        // Returns addFeedback's result, which decides whether doUploadIfNeed marks the key.
        return UserFeedbackHelper.addFeedback(
            url, null, "[Android]捞日志，勿删", "480",
            ""
        )
    }

    // The message is only built when the level is enabled
    private inline fun logInfo(message: () -> String) {
        // If the message lambda throws, the error is logged under "LiveLog" and an empty message
        // is written instead.
        val tag = logTag
        if (LiveLog.isLevelEnabled(3)) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(tag, text ?: "")
        }
    }

    /**
     * Follows logInfo's pattern and passes the throwable to BLog only when it is non-null.
     */
    private inline fun logError(throwable: Throwable?, message: () -> String) {
        val tag = logTag
        if (LiveLog.isLevelEnabled(1)) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            if (throwable == null) {
                BLog.e(tag, text ?: "")
            } else {
                BLog.e(tag, text ?: "", throwable)
            }
        }
    }

    /**
     * Used as the tag by logInfo, logError and buildSpKey's error log.
     */
    override val logTag: String = "LiveLogUploader"
}
