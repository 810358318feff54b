/*
 * Holds an optional fastjson config object and a face string, defaulting to null and empty.
 */
package tv.danmaku.biliplayer.features.biliad

import com.alibaba.fastjson.JSONObject

class AdCmInfo(val cmConfig: JSONObject? = null, val face: String = "")
