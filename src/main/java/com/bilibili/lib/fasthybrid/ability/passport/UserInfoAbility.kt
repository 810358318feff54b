/*
 * Answers two passport queries from the current login state. "internal.isBiliLogin" returns its
 * JSON inline as the synchronous result. "internal.getBiliUserInfo" sends its result through
 * onCallEnd and returns null. The finished flag works as in the login ability: isEnabled returns
 * it and release sets it.
 */
package com.bilibili.lib.fasthybrid.ability.passport

import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.buildJsonObject

class UserInfoAbility(private val appInfo: AppInfo): HybridAbility {
    private var finished = false
    fun setFinished(finished: Boolean) {
        this.finished = finished
    }

    override fun isEnabled() = finished
    private val methodNames = arrayOf("internal.getBiliUserInfo", "internal.isBiliLogin")

    override fun getMethodNames() = methodNames
    override fun invokeSync(methodName: String, params: String?, callbackId: String?, invoker: CallMonitor): String? {
        val authorized = PassportManager.isLoggedIn()
        // The account info can be null, and then userName and face are put as null.
        val accountInfo = PassportManager.account.getAccountInfo2()

        when(methodName) {
            "internal.isBiliLogin" -> {
                // A logged-in user, for example, gets {"code":0, "msg":"", "data": {"data":
                // true}}.
                return """
                    {"code":0, "msg":"", "data": {"data": $authorized}}
                """.trimIndent()
            }
            "internal.getBiliUserInfo" -> {
                invoker.onCallEnd(BridgeArgs.wrapResult(buildJsonObject {
                    // state is 1 when logged in and 0 otherwise.
                    put("state", if(authorized) 1 else 0)
                    put("mid", PassportManager.getUserIdOrZero())
                    put("userName", accountInfo?.userName)
                    put("face", accountInfo?.avatar)
                }, 0, ""), callbackId)
            }
        }
        // getBiliUserInfo and any method name not matched above reach this point and return null.
        return null
    }

    override fun release() {
        setFinished(true)
        super.release()
    }
}
