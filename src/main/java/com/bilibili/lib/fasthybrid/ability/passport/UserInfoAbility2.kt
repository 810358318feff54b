/*
 * Exposes one bridge method, "getUserInfo", which reports itself enabled only after
 * setAuthorized(true). A call parses the JSON args, fetches the user info through
 * PassportUserInfoFetcher as an Rx stream, and sends the outcome to the CallMonitor on the main
 * thread, keyed by callbackSig. invokeSync returns null at once, so the answer always comes later
 * through onCallEnd. Pending fetches are held in a CompositeSubscription that release() clears.
 * Permission requests are always answered with code 501.
 */
package com.bilibili.lib.fasthybrid.ability.passport

import com.bilibili.lib.fasthybrid.ability.AbilityExecuteException
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.ErrorCodes
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.biz.passport.PassportUserInfoFetcher
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.addSubscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import java.lang.ref.WeakReference

class UserInfoAbility2(private val appInfo: AppInfo) : HybridAbility {

    /**
     * Backs isEnabled; it starts false, so the ability reports itself disabled until setAuthorized
     * is called.
     */
    private var authorized = false

    fun setAuthorized(authorized: Boolean) {
        this.authorized = authorized
    }

    override fun isEnabled(): Boolean {
        return authorized
    }

    override fun isSyncOnly(): Boolean {
        return super.isSyncOnly()
    }

    override fun needsPermission(): Boolean {
        return super.needsPermission()
    }

    /**
     * Goes through getDefaultPermission, so both routes hand out the same UserInfo2 permission.
     */
    override fun getPermission(): UserPermission? {
        return getDefaultPermission()
    }

    private val supportedMethods = arrayOf("getUserInfo")

    override fun getMethodNames(): Array<String> {
        return supportedMethods
    }

    fun getDefaultPermission(): UserPermission.UserInfo2 {
        return UserPermission.UserInfo2
    }

    override fun authorize(permission: UserPermission, callbackSig: String?, receiverRef: WeakReference<CallMonitor>) {
        // If the monitor has already been collected, nothing is reported; otherwise the answer is
        // always code 501 with an empty object, whatever permission was passed.
        val receiver = receiverRef.get() ?: return
        receiver.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 501, "get user info permission deny"), callbackSig)
    }

    override fun invokeSync(methodName: String, argsJson: String?, callbackSig: String?, invoker: CallMonitor): String? {
        // A null result ends the call here, without starting a fetch.
        val args = BridgeArgs.parseJsonArg(methodName, argsJson, callbackSig, invoker) ?: return null
        // Both arguments are optional; fall back to defaults when absent or malformed
        val withCredentials = try {
            args.getBoolean("withCredentials")
        } catch (ex: Exception) {
            false
        }
        val lang = try {
            args.getString("lang") ?: "zh_CN"
        } catch (ex: Exception) {
            "zh_CN"
        }
        // Results are observed on the Android main thread, so onCallEnd runs there; on success the
        // fetched object is wrapped with code 0 and an empty message.
        PassportUserInfoFetcher(appInfo).getUserInfo3(withCredentials, lang).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { invoker.onCallEnd(BridgeArgs.wrapResult(it, 0, ""), callbackSig) },
                {
                    // An AbilityExecuteException passes its own code and msg through unchanged;
                    // any other throwable is mapped by ErrorCodes.toErrorCode, and its message is
                    // appended to the text.
                    if (it is AbilityExecuteException) {
                        invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, it.code, it.msg), callbackSig)
                    } else {
                        invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, ErrorCodes.toErrorCode(it), "get user info fail, ${it.message}"), callbackSig)
                    }
                })
                .addSubscription(subscriptions)
        // Null is returned because the real answer is delivered later through onCallEnd.
        return null
    }

    override fun release() {
        // clear() unsubscribes pending fetches so their callbacks no longer reach the invoker, and
        // it leaves the composite usable for later subscriptions.
        subscriptions.clear()
        setAuthorized(true)
        super.release()
    }

    /**
     * This is declared below the methods but is initialized during construction, so it already
     * exists before any invokeSync call.
     */
    private val subscriptions = CompositeSubscription()
}
