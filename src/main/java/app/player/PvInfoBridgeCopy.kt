/*
 * Takes page-view JSON strings sent from a WebView script through setPVInfo, extracts the event
 * name and its parameters with fastjson, and hands a PvInfo to the constructor's callback.
 */
package app.player

import android.webkit.JavascriptInterface

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

import tv.danmaku.android.log.BLog

class PvInfoBridgeCopy(private val callback: PvInfoCallback) {
     interface PvInfoCallback {
         fun onPvInfo(pvInfo: PvInfo)
    }

    @JavascriptInterface
    fun setPVInfo(args: String?) {
        try {
            if (!args.isNullOrEmpty()) {
                val jsonObject = JSON.parseObject(args)
                if (jsonObject != null) {
                    val data = jsonObject.getJSONObject("data")
                    if (data != null) {
                        val event = data.getString("event")
                         // The params value is itself JSON text that must be parsed again. If it
                         // is not a JSON object, or parses to null, the as? cast gives null and
                         // the branch below is skipped.
                         val params = JSONObject.parseObject(data.getString("params")) as? Map<String, Any>
                        if (params != null) {
                            // Both a non-empty event name and a non-empty parameter map are
                            // required before a PvInfo is built; otherwise an error is logged
                            // instead.
                            if (event?.isNotEmpty() == true && params.isNotEmpty()) {
                                val pvInfo = PvInfo(event, params)
                                callback.onPvInfo(pvInfo)
                                BLog.i(TAG, "receive pv info: $pvInfo")
                            } else {
                                BLog.e(TAG, "invalid pv params!")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            BLog.e(TAG, "setPVInfo error: $e")
        }
    }

    companion object {
        private const val TAG = "BiliSpecialJsBridge"
    }


}
