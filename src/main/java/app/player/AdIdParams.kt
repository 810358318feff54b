package app.player

import com.bilibili.lib.biliid.internal.fingerprint.OaidHelper

/**
 * The advertising ids of the device data: the MSA ids that OaidHelper holds, and the Google ad id
 * and its limit flag, which this build doesn't read (empty).
 */
object AdIdParams {

    fun getAdIdDefaults(): Map<String, String> {
        val data = HashMap<String, String>()
        data["gadid"] = ""
        data["glimit"] = ""
        data["oaid"] = OaidHelper.oaid ?: ""
        data["udid"] = OaidHelper.udid ?: ""
        data["vaid"] = OaidHelper.vaid ?: ""
        data["aaid"] = OaidHelper.aaid ?: ""
        return data
    }
}
