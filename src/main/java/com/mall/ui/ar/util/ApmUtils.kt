/*
 * Measures time with a pausable stopwatch based on SystemClock.uptimeMillis and sends it to
 * BiliApmClient under product "hyg", along with one-shot events for recognition results, failed
 * images and model-load failures. The expected order is startTiming, then pauseDuration, repeated
 * as start/pause pairs as needed, then reportDuration or reportRawDuration. Each timed interval is
 * added to two totals. resetDuration clears only duration, while rawDuration keeps summing until
 * resetAll. The remaining report methods read no shared state.
 */
package com.mall.ui.ar.util

import android.os.SystemClock
import com.alibaba.fastjson.JSON
import com.bilibili.opd.app.bizcommon.biliapm.BiliApmClient
import tv.danmaku.android.log.BLog

object ApmUtils {

    private var startTime: Long = 0L
    private var duration: Long = 0L
    private var rawDuration : Long = 0L
    private var rawStartTime : Long = 0L //使用SystemClock.uptimeMillis 记的时长不受系统时间改变影响


    fun startTiming() {
        startTime = SystemClock.uptimeMillis()
        rawStartTime = startTime
        // The logged values are divided by 1000, so the millisecond counts appear as whole
        // seconds.
        BLog.i("APMUtils","startTime: ${startTime/1000}")
    }

    fun pauseDuration() {
        // Both start marks are zero before startTiming and again after a pause, so a stray or
        // repeated call returns here instead of adding the whole uptime since boot to the totals.
        if (startTime == 0L && rawStartTime == 0L) {
            return
        }
        val currentTime = SystemClock.uptimeMillis()
        // Example: starting at uptime 5000 and pausing at 8000 adds 3000 ms to both totals.
        duration += currentTime - startTime
        rawDuration += currentTime - rawStartTime
        startTime = 0L
        rawStartTime = 0L
        BLog.i("APMUtils","duration: ${duration/1000} rawDuration: ${rawDuration/1000}")
    }

    fun reportDuration() {
        // Sends the summed milliseconds as a string with code 200 under rec_success_rate, the same
        // event that reportRecSuccessRate sends with code -1.
        BiliApmClient.Companion.getInstance().report(
            BiliApmClient.ApmEventBuilder().product("hyg")
                .event("rec_success_rate").duration("$duration")
                .code(200)
        )
        BLog.i("APMUtils","report duration: ${duration/1000}")
    }

    fun reportRawDuration() {
        BiliApmClient.Companion.getInstance().report(
            BiliApmClient.ApmEventBuilder().product("hyg")
                .event("detect_success_time_cost").duration("$rawDuration")
                .code(200)
        )
        BLog.i("APMUtils","report rawDuration: ${rawDuration/1000}")
    }


    //识别情况上报，code -1
    fun reportRecSuccessRate(){
        BiliApmClient.Companion.getInstance().report(
            BiliApmClient.ApmEventBuilder().product("hyg")
                .event("rec_success_rate")
                .code(-1)
        )
    }

    //识别失败的图片
    fun reportRecFailImage(url:String){
        val params = mapOf(
            "image_url" to url
        )
        BiliApmClient.Companion.getInstance().report(
            BiliApmClient.ApmEventBuilder()
                .product("hyg")
                .extJson(JSON.toJSONString(params))
                .event("rec_fail_image")
        )
    }

    fun reportDetectSuccessDuration(duration:Long){
        BiliApmClient.Companion.getInstance().report(
            BiliApmClient.ApmEventBuilder()
                .product("hyg")
                .event("detect_success_duration")
                .code(200)
                .duration(duration.toString())
        )
    }

    //模型加载失败
    fun reportLoadModelFail(code:Int,errDes:String){
        val params = mapOf(
            "errDes" to errDes
        )
        BiliApmClient.Companion.getInstance().report(
            BiliApmClient.ApmEventBuilder()
                .product("hyg")
                .event("detect_load_model_fail")
                .extJson(JSON.toJSONString(params))
                .code(code)
        )
    }

    fun resetAll() {
        startTime = 0L
        rawStartTime = 0L
        duration = 0L
        rawDuration = 0L
    }

    /**
     * Only duration is cleared here, so a later reportRawDuration still includes intervals timed
     * before this reset.
     */
    fun resetDuration(){
        duration = 0L
        BLog.i("APMUtils","refresh duration")
    }

}
