/*
 * Supplies the app's channel, package id, process name, version data and manifest meta-data
 * values. Each value is computed once, on first read, through a `by lazy` property and exposed
 * through the AppInfo2 overrides. The lazy bodies use the top-level application and config
 * properties, which call Foundation.getInstance(). Nothing may therefore be read until
 * Foundation.init has stored the instance, and Foundation builds this object before that happens.
 * Read failures go to config.onException and are replaced by fallbacks.
 */
package com.bilibili.lib.foundation

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import base.ApkChannelReader
import base.getProcessName
import java.io.IOException
import kotlinx.serialization.json.JSON
import kotlinx.serialization.map
import kotlinx.serialization.serializer

class AppInfoImpl(internalVersion: Int) : AppInfo2 {

    /**
     * Tries the channel reader on the installed APK path first. An IOException or an empty result
     * falls through to the ID-value blocks, and if both fail the channel is "master".
     */
    private val channelLazy: String by lazy {
        val config = config
        val sourceDir = application.applicationInfo.sourceDir
        var channel: String? = null
        try {
            channel = ApkChannelReader.readChannel(sourceDir)
        } catch (e: IOException) {
            config.onException(e)
        }

        if (channel.isNullOrEmpty()) {
            try {
                val blocks = ApkChannelReader.readIdValues(sourceDir)
                // 该 ID 对应的块内容为 JSON 格式的键值对
                val payload = blocks[1903654775]
                if (payload != null) {
                    // Lenient parsing tolerates extra content; parse errors land in the
                    // RuntimeException branch below and leave channel null.
                    val map = JSON.nonstrict.parse((String.serializer() to String.serializer()).map, payload.readUtf8())
                    channel = map["channel"]
                }
            } catch (e: IOException) {
                config.onException(e)
            } catch (e: RuntimeException) {
                config.onException(e)
            }
        }

        if (channel.isNullOrEmpty()) "master" else channel
    }

    private val appIdLazy: String by lazy {
        application.packageName ?: "UNKNOWN"
    }

    private val processNameLazy: String by lazy {
        application.getProcessName() ?: "UNKNOWN"
    }

    private val versionName: String by lazy {
        application.packageManager.getPackageInfo(appId, 0).versionName
                ?: "UNKNOWN"
    }

    private val versionCodeLazy: Int by lazy {
        try {
            val pi = application.packageManager.getPackageInfo(appId, 0)
            // From API 28 the version code is a long and only its low 32 bits are kept, so
            // 0x1_0000_0005 becomes 5.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                (pi.longVersionCode and 0xFFFF_FFFF).toInt()
            } else {
                pi.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            config.onException(e)
            0
        }
    }

    private val metaData: Bundle by lazy {
        var bundle: Bundle? = null
        try {
            val applicationInfo =
                application.packageManager.getApplicationInfo(appId, PackageManager.GET_META_DATA)
            bundle = applicationInfo?.metaData
        } catch (e: PackageManager.NameNotFoundException) {
            config.onException(e)
        }
        // Bundle.EMPTY keeps the bundle!! below from throwing and makes every key lookup return
        // null.
        if (bundle == null) {
            bundle = Bundle.EMPTY
        }
        bundle!!
    }

    private val fawkesAppKey: String by lazy {
        metaData["FAWKES_APP_KEY"]?.toString() ?: "UNKNOWN"
    }

    /**
     * A missing key and a stored "0" both give "0".
     */
    private val fawkesBuildSN: String by lazy {
        (metaData["BUILD_SN"]
            ?.toString()
            ?.takeIf { it != "0" }) ?: "0"
    }

    private val internalVersionCodeLazy: Int by lazy {
        // Zero means no internal version. For example, internalVersion 5000 with versionCode 4000
        // gives 5000, while 3000 gives 4000.
        if (internalVersion != 0 && internalVersion > versionCode) {
            internalVersion
        } else {
            versionCode
        }
    }

    override val channel: String
        get() = channelLazy

    override val appId: String
        get() = appIdLazy

    override val processName: String
        get() = processNameLazy

    override val versionName2: String
        get() = versionName

    override val versionCode: Int
        get() = versionCodeLazy

    val metaData2: Bundle
        get() = metaData

    override val fawkesAppKey2: String
        get() = fawkesAppKey

    override val fawkesBuildSN2: String
        get() = fawkesBuildSN

    override val internalVersionCode: Int
        get() = internalVersionCodeLazy

    companion object
}
