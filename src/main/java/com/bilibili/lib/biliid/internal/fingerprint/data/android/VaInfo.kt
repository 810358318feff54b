package com.bilibili.lib.biliid.internal.fingerprint.data.android

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.bilibili.base.BiliContext
import tv.danmaku.android.log.BLog

object VaInfo {

    /**
     * Signs of a virtual-app container. "virtual": 1 when the app's data folder is not where the
     * system puts it for this package; "virtualproc": the processes of other packages running
     * under this app's uid, joined with commas.
     */
    fun collect(): Map<String, String> {
        val data = HashMap<String, String>()
        try {
            val app = BiliContext.application!!
            val dataDir = app.applicationInfo.dataDir ?: ""
            val expected = dataDir.endsWith("/" + app.packageName)
            data["virtual"] = if (expected) "0" else "1"
            val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            data["virtualproc"] = (am.runningAppProcesses ?: emptyList())
                    .filter { it.uid == Process.myUid() && !it.processName.startsWith(app.packageName) }
                    .joinToString(",") { it.processName }
        } catch (e: Exception) {
            BLog.e("biliid.va", e.cause)
        }
        return data
    }
}
