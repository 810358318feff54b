/*
 * Wraps one sampled stack trace, kept out of JSON, and derives a simplified string and its MD5 on
 * first use, reusing each afterwards.
 */
package com.bilibili.norraria.common.apm.log

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.norraria.common.apm.util.ApmUtils

@Keep
class CallStackLog constructor(@field:JSONField(serialize = false) val stackTrace: Array<StackTraceElement>)
    : AbsLog("CallStack") {

    /**
     * Cache for the simplified stack string, where empty means not yet built.
     */
    @JSONField(serialize = false)
    private var mCallStackString = ""

    val callStackMd5: String by lazy {
        ApmUtils.md5(getCallStackString())
    }

    fun getCallStackString(): String {
        // If simplification itself yields an empty string, it is rebuilt on every call.
        if (mCallStackString == "") {
            mCallStackString = ApmUtils.simplifyStackTrace(stackTrace)
        }
        return mCallStackString
    }
}
