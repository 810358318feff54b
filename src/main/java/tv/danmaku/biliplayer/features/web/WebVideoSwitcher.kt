/*
 * Switches the player to another video that a web page asks for. openVideo reads avid and
 * from_spmid from the JSON. In a posted task it then closes the web popup and posts a switch_video
 * event carrying the video id, source section and spmid. It stops early once the activity is
 * cleared or finishing, and onPageReady causes the cleared case.
 */
package tv.danmaku.biliplayer.features.web

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import app.player.HandlerFactory
import app.player.JsHost
import com.alibaba.fastjson.JSONObject
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.viewmodel.EventBusModel
import tv.danmaku.biliplayer.viewmodel.PlayerViewModel

class WebVideoSwitcher(private val adapter: WebViewAdapter, private var activity: Activity?) : JsHost {
    /**
     * 切换视频，从参数中读取 avid 和 from_spmid
     */
    fun openVideo(json: JSONObject?) {
        // isAlive is true when the activity is null or finishing, so this returns early in those
        // cases and on null JSON.
        if (isAlive() || json == null) return
        val avid = json.getString("avid")
        val fromSpmId = json.getString("from_spmid")
        HandlerFactory.getHandler(0).post {
            // An empty or missing avid leaves the popup open and posts nothing.
            if (!TextUtils.isEmpty(avid)) {
                adapter.dismiss()
                // 竖屏播放时来源为 22，否则为 21
                val fromSection: String = if (isVerticalPlaying()) "22" else "21"
                val data = Bundle()
                data.putString("from_section", fromSection)
                data.putString("from_spmid", fromSpmId)
                EventBusModel.post(activity, "switch_video", PlayerViewModel.EventBusPayload(avid, fromSection, fromSpmId))

            }
        }
    }

    private fun isVerticalPlaying(): Boolean {
        val currentScreenMode = adapter.getCurrentScreenMode()
        // Uses the reported screen mode when there is one, where VERTICAL_THUMB counts as
        // vertical. With no mode, it falls back to the adapter's own check.
        return if (currentScreenMode != null) PlayerScreenMode.VERTICAL_THUMB == currentScreenMode else adapter.isVerticalPlaying()
    }

    override fun onPageReady() {
        activity = null
    }

    override fun isAlive(): Boolean {
        return activity == null || activity!!.isFinishing
    }
}
