/*
 * Answers the page's getLocation call by asking the app router for the current location and
 * returning latitude and longitude. invokeSync starts an Rx Single that runs the router request on
 * an IO thread, times out after 30 seconds and handles the outcome on the main thread. Every
 * outcome ends the call through the weakly held CallMonitor: a coordinate result on success, code
 * 701 on a failure, a bad reply or a timeout. The subscription is kept in a shared
 * CompositeSubscription so release can cancel requests still pending. When the user permission is
 * denied, authorize answers with code 502 instead.
 */
package app.player

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.addSubscription
import com.bilibili.lib.router.Router
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog

class LocationAbility : HybridAbility {

    override fun getMethodNames(): Array<String> = arrayOf(
        "getLocation"
    )

    /**
     * Logs the denial and ends the call with code 502, but only if the receiver has not been
     * collected.
     */
    override fun authorize(
        permission: UserPermission,
        style: String?,
        appReceiverRef: WeakReference<CallMonitor>
    ) {
        BLog.w("fastHybrid", "location user permission deny")
        appReceiverRef.get()?.let { receiver ->
            receiver.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 502, "定位失败"), style)
        }
    }

    override fun getPermission(): UserPermission = UserPermission.UserLocation

    private var enabledFlag = false

    override fun isEnabled(): Boolean = enabledFlag

    override fun invokeSync(
        method: String,
        params: String?,
        style: String?,
        callback: CallMonitor
    ): String? {
        // The method name and params are ignored, so any call to this ability starts a location
        // request. The callback is held weakly; if it is collected before the reply, nothing is
        // delivered.
        subscribeLocation(BiliContext.application()!!, style, WeakReference(callback))
        return null
    }

    private fun subscribeLocation(
        context: Context,
        locationPlace: String?,
        receiverRef: WeakReference<CallMonitor>
    ) {
        addSubscription(
            rx.Single.fromCallable {
                // Blocking router call on the IO scheduler; its result is cast to a fastjson
                // object and may be null.
                Router.global()
                    .withContext(context)
                    .withExtra("type", 1)
                    .withExtra("canceled", false)
                    .open("action://main/get-location/") as JSONObject?
            }.subscribeOn(Schedulers.io())
                .timeout(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { jsonObj ->
                        if (jsonObj != null) {
                            try {
                                // A code of 0 means success; any other value is reported with the
                                // code and answered with 701.
                                val code = jsonObj.getIntValue("code")
                                if (code == 0) {
                                    val coor =
                                        jsonObj.getJSONObject("location")
                                            .getJSONObject("coordinate").getString("coor")
                                    // The coordinate string is split on commas, so "31.2,121.5"
                                    // gives latitude 31.2 and longitude 121.5.
                                    val coorArr = coor.split(",")
                                    // The reply is built with org.json, unlike the fastjson object
                                    // it is read from.
                                    val json = org.json.JSONObject().putOpt("latitude", coorArr[0].toFloat())
                                        .putOpt("longitude", coorArr[1].toFloat())
                                    receiverRef.get()?.onCallEnd(
                                        BridgeArgs.wrapResult(json),
                                        locationPlace
                                    )
                                    return@subscribe
                                } else {
                                    SmallAppReporter.reportEvent(
                                        "callNative",
                                        "getLocation",
                                        null,
                                        null,
                                        false,
                                        false,
                                        false,
                                        *arrayOf("code", code.toString())
                                    )
                                    receiverRef.get()?.onCallEnd(
                                        BridgeArgs.wrapResult(BridgeArgs.emptyObject, 701, "定位失败"),
                                        locationPlace
                                    )
                                    return@subscribe
                                }
                            } catch (e: Exception) {
                                // A missing field or unparsable number lands here; after
                                // reporting, control falls through to the generic 701 reply below.
                                SmallAppReporter.reportEvent(
                                    "callNative",
                                    "getLocation",
                                    null,
                                    e.message
                                )
                                ErrorReporter2.report(e)
                                BLog.w("fastHybrid", "location fail : ${e.message}")
                            }
                        }
                        // Reached when the router returned null or parsing threw, so the page
                        // still gets a failure result.
                        receiverRef.get()?.onCallEnd(
                            BridgeArgs.wrapResult(BridgeArgs.emptyObject, 701, "定位失败"),
                            locationPlace
                        )
                    },
                    { t ->
                        if (t is TimeoutException) {
                            SmallAppReporter.logWarning("getLocation", "location request time out")
                            receiverRef.get()?.onCallEnd(
                                BridgeArgs.wrapResult(BridgeArgs.emptyObject, 701, "定位超时"),
                                locationPlace
                            )
                        } else {
                            SmallAppReporter.reportEvent(
                                "callNative",
                                "getLocation",
                                null,
                                t.message
                            )
                            receiverRef.get()?.onCallEnd(
                                BridgeArgs.wrapResult(BridgeArgs.emptyObject, 701, "定位失败"),
                                locationPlace
                            )
                        }
                    }
                ), subscriptions
        )
    }

    private val requestCode = 1203

    /**
     * Holds every pending location subscription of this ability, shared across calls.
     */
    private val subscriptions = CompositeSubscription()

    override fun release() {
        enabledFlag = true
        // clear unsubscribes every pending request but, unlike unsubscribe, leaves the composite
        // usable for later calls.
        subscriptions.clear()
    }
}
