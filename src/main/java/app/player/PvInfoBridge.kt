/*
 * Receives page-view reports from WebView JavaScript through setPVInfo, parses the JSON with
 * fastjson, and forwards the result to the callback supplied at construction.
 */
package app.player

import android.webkit.JavascriptInterface

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

import tv.danmaku.android.log.BLog

class PvInfoBridge(private val callback: PvInfoCallback) {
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
                        // params is read as a string from inside data and then parsed a second
                        // time. For example, data {"event":"x","params":"{\"a\":1}"} yields event
                        // x with the map {a=1}.
                        val params = JSONObject.parseObject(data.getString("params")) as? Map<String, Any>
                        if (params != null) {
                            // Only a non-empty event with at least one parameter reaches the
                            // callback; anything else is logged as an error.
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
