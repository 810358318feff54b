/*
 * Holds environment checks and ID helpers for the small-app runtime. The environment flags are
 * each computed once, on first use, from the app key, the package name, or a static DEBUG field
 * read by reflection. DebugConfig rereads a dedicated preference file on every call, so a changed
 * value is seen on the next call. AppIdUtils builds IDs of the form buildType-appID_suffix with
 * composeAppId and prefixAppId, and takes them apart again into a ClientIdObj with parseClientId
 * and splitAppId. Build type names map to integer levels and back.
 */
package com.bilibili.lib.fasthybrid

import android.content.SharedPreferences
import android.os.Build
import com.bilibili.api.BiliConfig
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.utils.getSmallAppPrefs
import java.lang.reflect.Field

object HybridEnv {

    /**
     * Computed once, on first access, by comparing the configured app key to "test".
     */
    val isTestChannel: Boolean by lazy {
        BiliConfig.getAppKey() == "test"
    }

    /**
     * Demo apps count as debug without any reflection. Otherwise the static DEBUG field of the
     * named class is read, and any exception, such as a missing class or field or a failed Boolean
     * cast, yields false.
     */
    val isDebugApp: Boolean by lazy {
        if (isDemoApp) {
            true
        } else {
            try {
                val clazz = Class.forName("b.agt")
                val f: Field = clazz.getDeclaredField("DEBUG")
                f.get(clazz) as Boolean
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * True when the package name contains "example". Throws if no application is available,
     * because of the !! on BiliContext.application().
     */
    val isDemoApp: Boolean by lazy {
        BiliContext.application()!!.packageName.contains("example")
    }

    // always true on KitKat and above, otherwise follows the class's assertion status
    val assertionsEnabled: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || HybridEnv::class.java.desiredAssertionStatus()

    /**
     * Stays null below Android M. The init block sets it to true on M and above, so callers must
     * handle null.
     */
    var cachedFlag: Boolean? = null

    init {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cachedFlag = true
        }
    }

    object AppIdUtils {
        /**
         * Only the first dash counts, and the text after it must start with "bilinternal". For
         * "dev-bilinternal1" the dash is at 3, giving "bilinternal1" and true. A dash as the first
         * or last character, as in "-x" or "dev-", throws IllegalArgumentException.
         */
        fun isInternalAppId(appIdOrClientId: String): Boolean {
            val idx: Int = appIdOrClientId.indexOf("-")
            if (idx == -1) {
                // no build prefix
                return appIdOrClientId.startsWith("bilinternal")
            } else if (idx > 0 && idx < appIdOrClientId.length - 1) {
                // with build prefix
                val validPart = appIdOrClientId.substring(idx + 1)
                return validPart.startsWith("bilinternal")
            }
            // invalid
            throw IllegalArgumentException("invalid appIdOrClientId: $appIdOrClientId")
        }

        /**
         * Parses the same way as isInternalAppId but tests for a "biligame" start, so "biligame1"
         * and "pre-biligame1" both return true.
         */
        fun isBiligameAppId(appIdOrClientId: String): Boolean {
            val idx: Int = appIdOrClientId.indexOf("-")
            if (idx == -1) {
                // no build prefix
                return appIdOrClientId.startsWith("biligame")
            } else if (idx > 0 && idx < appIdOrClientId.length - 1) {
                // with build prefix
                val validPart = appIdOrClientId.substring(idx + 1)
                return validPart.startsWith("biligame")
            }
            // invalid
            throw IllegalArgumentException("invalid appIdOrClientId: $appIdOrClientId")
        }


        /**
         * with no build prefix
         */
        fun hasNoBuildPrefix(appIdOrClientId: String): Boolean {
            return !appIdOrClientId.contains("-")
        }

        /**
         * Checks only the literal "dev-" prefix, not the predev or precheck build types.
         */
        fun isDevAppId(appIdOrClientId: String): Boolean {
            return appIdOrClientId.startsWith("dev-")
        }

        /**
         * The require rejects an appID that already contains a dash when a non-empty buildType is
         * given. Example: appID "abc", suffix "v2" and buildType "dev" give "dev-abc_v2". With a
         * null or empty buildType the result is "abc_v2", and with no suffix as well it is just
         * "abc".
         */
        fun composeAppId(appID: String, suffix: String?, buildType: String? = null): String {
            require(!(appID.indexOf("-") != -1 && buildType != null && buildType.isNotEmpty())) {
                "buildType has specified $buildType, but appID has prefix, appID: $appID"
            }
            return if (buildType.isNullOrEmpty()) {
                // without build type
                if (suffix.isNullOrEmpty()) {
                    appID
                } else {
                    "${appID}_$suffix"
                }
            } else {
                if (suffix.isNullOrEmpty()) {
                    "$buildType-$appID"
                } else {
                    "$buildType-${appID}_$suffix"
                }
            }
        }

        /**
         * Applies the same dash check as composeAppId but never appends a suffix, so "abc" with
         * "dev" becomes "dev-abc".
         */
        fun prefixAppId(appID: String, buildType: String?): String {
            require(!(appID.indexOf("-") != -1 && buildType != null && buildType.isNotEmpty())) {
                "buildType has specified $buildType, but appID has prefix, appID: $appID"
            }
            return if (buildType.isNullOrEmpty()) {
                appID
            } else {
                // with build prefix
                "$buildType-$appID"
            }
        }

        /**
         * Reverses composeAppId. "dev-abc_v2" splits on underscores into "dev-abc" and "v2",
         * giving ClientIdObj("dev-abc", "v2", "abc", "dev"). Without an underscore vAppID is
         * empty, and anything after a second underscore is dropped. Throws through splitAppId when
         * the first part has more than one dash.
         */
        fun parseClientId(clientID: String): ClientIdObj {
            val parts = clientID.split("_")
            val appIDAndBuildType = parts[0]
            val (buildType, appIDWithoutBuild) = splitAppId(appIDAndBuildType)
            val vAppId = if (parts.indices.contains(1)) parts[1] else ""
            return ClientIdObj(parts[0], vAppId, appIDWithoutBuild, buildType)
        }

        /**
         * Returns the buildType paired with the bare appID, with an empty buildType when there is
         * no dash. "a-b" gives "a" to "b", while "a-b-c" throws.
         */
        fun splitAppId(appID: String): Pair<String, String> {
            val splitRes = appID.split("-")
            if (splitRes.size == 1) {
                // no prefix
                return "" to appID
            } // else
            if (splitRes.size == 2) {
                // with prefix
                return splitRes[0] to splitRes[1]
            } // else
            throw IllegalArgumentException("invalid splitAppID : $appID")
        }

        const val BUILD_TYPE_DEV = "dev"
        const val BUILD_TYPE_PRE_DEV = "predev"
        const val BUILD_TYPE_PRE_CHECK = "precheck"

        const val BUILD_TYPE_LEVEL_NONE = 0
        const val BUILD_TYPE_LEVEL_DEV = 1
        const val BUILD_TYPE_LEVEL_PRE_DEV = 2
        const val BUILD_TYPE_LEVEL_PRE_CHECK = 3

        /**
         * Unknown names, including the empty string that splitAppId returns, map to level 0.
         */
        fun buildTypeLevel(buildType: String): Int {
            return when (buildType) {
                BUILD_TYPE_DEV -> BUILD_TYPE_LEVEL_DEV
                BUILD_TYPE_PRE_DEV -> BUILD_TYPE_LEVEL_PRE_DEV
                BUILD_TYPE_PRE_CHECK -> BUILD_TYPE_LEVEL_PRE_CHECK
                else -> BUILD_TYPE_LEVEL_NONE
            }
        }

        /**
         * Reverses buildTypeLevel. Level 0 and any unmapped number give "".
         */
        fun buildTypeName(buildType: Int): String {
            return when (buildType) {
                BUILD_TYPE_LEVEL_DEV -> BUILD_TYPE_DEV
                BUILD_TYPE_LEVEL_PRE_DEV -> BUILD_TYPE_PRE_DEV
                BUILD_TYPE_LEVEL_PRE_CHECK -> BUILD_TYPE_PRE_CHECK
                else -> ""
            }

        }
    }

    /**
     * appID keeps the build prefix, while appIDWithoutBuild and buildType hold the two halves that
     * splitAppId produced.
     */
    data class ClientIdObj(
            val appID: String,
            val vAppID: String,
            val appIDWithoutBuild: String,
            val buildType: String
    )

    /** The debug settings' switch that lets the web views' pages be inspected. */
    fun isWebDebugEnabled(): Boolean = DebugConfig.webDebug()

    object DebugConfig {
        /**
         * Opened lazily on the first read. Throws if the application is not yet available.
         */
        private val sp: SharedPreferences by lazy {
            BiliContext.application()!!.getSmallAppPrefs("debug_config")
        }

        /**
         * Defaults to true only in demo apps, as useBCanvas does.
         */
        fun useV8(): Boolean {
            return sp.getBoolean("use_v8", isDemoApp)
        }

        fun webDebug(): Boolean {
            return sp.getBoolean("web_debug", false)
        }

        fun useBCanvas(): Boolean {
            return sp.getBoolean("use_bcanvas", isDemoApp)
        }

        fun useRemote(): Boolean {
            // Defaults to true except in demo apps, the reverse of the useV8 and useBCanvas
            // defaults.
            return sp.getBoolean("use_remote", !isDemoApp)
        }

        fun testBaseRes(): Boolean {
            return sp.getBoolean("test_baseres", false)
        }

        fun localBaseRes(): Boolean {
            return sp.getBoolean("local_baseres", false)
        }

        fun forceWebView(): Boolean {
            return sp.getBoolean("force_webview", false)
        }

        fun forceGameWebView(): Boolean {
            return sp.getBoolean("force_game_webview", false)
        }

        fun testSo(): Boolean {
            return sp.getBoolean("test_so", false)
        }
    }

}
