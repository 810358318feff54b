/*
 * Connects ConfigManager3 to the app's existing services by installing one ServiceBridgeCallback.
 * The callback forwards each query to a backing service: BLConfig flags, BiliConfig values,
 * network and buvid state, free-data URL handling, remote config, native query signing, InfoEyes
 * reporting and fastjson. It stores no state of its own, so every answer reflects the services at
 * the moment of the call. The BiliConfig values depend on whichever BiliConfig provider is
 * registered when each call happens.
 */
package tv.danmaku.bili.utils

import android.app.Application
import android.content.Context
import app.player.BuvidProvider
import app.player.ConfigManager3
import app.player.NetworkMonitor
import app.player.RemoteConfig
import com.alibaba.fastjson.JSON
import com.bilibili.api.BiliConfig
import com.bilibili.fd_service.FreeDataCondition
import com.bilibili.fd_service.FreeDataConfigs
import com.bilibili.fd_service.FreeDataManager
import com.bilibili.fd_service.FreeDataUtils
import com.bilibili.lib.blconfig.BLConfig
import com.bilibili.lib.infoeyes.InfoEyesManager
import com.bilibili.nativelibrary.LibBili
import tv.danmaku.android.util.CpuUtils

object ApiParamsInitializer {

    @JvmStatic
    fun init(app: Application) {
        ConfigManager3.setCallback(object : ConfigManager3.ServiceBridgeCallback {
            override fun getBoolean(key: String): Boolean? {
                // A missing key gives null, but a stored value that is not a Boolean makes this
                // cast throw ClassCastException.
                return BLConfig.getEnabledConfig().get(key) as Boolean?
            }

            override fun getChannel(): String {
                return BiliConfig.getChannel()
            }

            override fun getBuildNumber(): Int {
                return BiliConfig.getBuildNumber()
            }

            override fun getPlatformParams(): Map<String, String> {
                return buildPlatformParams()
            }

            override fun getHeaderParams(): Map<String, String> {
                return buildHeaderParams()
            }

            private fun buildPlatformParams(): Map<String, String> {

                // The map is rebuilt on each call, so the network type and buvid are current at
                // request time instead of being fixed at init.
                return mapOf("platform" to "android",
                        "nt" to NetworkMonitor.getInstance().getNetworkType().toString(),
                        "deviceid" to BuvidProvider.getInstance().resolveBuvid(),
                        "appkey" to BiliConfig.getAppKey(),
                        "abi" to CpuUtils.getArch(app).value)
            }

            private fun buildHeaderParams(): Map<String, String> {
                // The Buvid header carries the same identifier that the platform params send as
                // "deviceid".
                return mapOf("Buvid" to BuvidProvider.getInstance().resolveBuvid(),
                        "User-Agent" to BiliConfig.getUserAgent())
            }

            override fun isCardOrder(context: Context): Boolean {
                val type = FreeDataUtils.getOrderType(context)
                // Only the three U_CARD order types count as a card order; any other order type
                // gives false.
                return type == FreeDataCondition.OrderType.U_CARD_22
                        || type == FreeDataCondition.OrderType.U_CARD_33
                        || type == FreeDataCondition.OrderType.U_CARD_66
            }

            override fun transformUrl(context: Context, originUrl: String): String? {
                return try {
                    // Any exception is logged at debug level under the "FreeData" tag and turned
                    // into null, so callers must treat null as "no transformed URL".
                    FreeDataManager.getInstance().transformUrlForced(context, originUrl).transUrl
                } catch (e: Exception) {
                    FreeDataConfigs.getLogger().d("FreeData", e.message)
                    null
                }
            }

            override fun getInt(key: String, defaultValue: Int): Int {
                // The result starts at the default and keeps it if the remote value fails to
                // parse; only NumberFormatException is caught, so other exceptions still
                // propagate.
                var ret = defaultValue
                try {
                    ret = RemoteConfig.getInstance().getInt(key, defaultValue)
                } catch (e: NumberFormatException) {
                    // malformed remote value: keep the default
                }
                return ret
            }

            override fun signQuery(params: Map<String, String>): String {
                // The native signer's result is turned into a String before it is returned.
                return LibBili.signQuery(params).toString()
            }

            override fun report(immediate: Boolean, taskId: String, vararg values: String) {
                // The spread operator passes the caller's varargs through in their original order.
                InfoEyesManager.getInstance().report(immediate, taskId, *values)
            }

            override fun <T> parseObject(text: String, clazz: Class<T>): T? {
                return JSON.parseObject(text, clazz)
            }

            override fun toJson(any: Any): String {
                return JSON.toJSONString(any)
            }
        })
    }
}
