package com.bilibili.lib.biliid.internal.fingerprint.data.android

import com.bilibili.lib.biliid.internal.fingerprint.data.Bridge
import tv.danmaku.android.log.BLog

object VmInfo {

    /**
     * "emu": what the native check tells of an emulator; "root": 1 on a rooted device, else 0.
     */
    fun collect(): Map<String, String> {
        val data = HashMap<String, String>()
        try {
            data["emu"] = Bridge.emulator()
            data["root"] = if (Bridge.root()) "1" else "0"
        } catch (t: Throwable) {
            BLog.e("biliid.vm", t.cause)
        }
        return data
    }
}
