package app.player

import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import com.bilibili.base.BiliContext
import com.bilibili.lib.biliid.utils.BiliIdManager
import org.json.JSONArray

/**
 * The app's and this install's own fields of the device data: app, version, channel, account,
 * first start, install ids and clock.
 */
object EnvParams {
    private const val SDK_VERSION = "1"

    fun getCommonParams(): Map<String, String> {
        val manager = BiliIdManager.requireInstance()!!
        val store = DeviceIdStore.getInstance()
        val app = BiliContext.application!!
        val data = HashMap<String, String>()
        data["sdkver"] = SDK_VERSION
        data["app_id"] = manager.getAppId().toString()
        data["app_version"] = manager.getAppKey()
        data["app_version_code"] = manager.getBuildCode().toString()
        data["mid"] = manager.getMachineId()
        data["chid"] = manager.getBuvid()
        data["fts"] = store.timestamp.toString()
        data["first"] = if (store.isFirstStart) "1" else "0"
        data["guid"] = store.uuid
        data["t"] = manager.getTimestamp().toString()
        data["uid"] = Process.myUid().toString()
        data["boot"] = (System.currentTimeMillis() - SystemClock.elapsedRealtime()).toString()
        data["adid"] = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        data["apps"] = installedApps()
        return data
    }

    /** Which packages of the delegate's list are installed here, as a JSON array. */
    private fun installedApps(): String {
        val pm = BiliContext.application!!.packageManager
        val listed = JSONArray(BiliIdManager.requireInstance()!!.getPackageList())
        val installed = JSONArray()
        for (i in 0 until listed.length()) {
            val name = listed.optString(i)
            if (pm.getLaunchIntentForPackage(name) != null) installed.put(name)
        }
        return installed.toString()
    }
}
