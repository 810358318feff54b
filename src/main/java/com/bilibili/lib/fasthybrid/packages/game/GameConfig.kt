/*
 * Holds a mini-game's configuration as a Parcelable data class so it can be passed in a Parcel
 * between Android components. The secondary constructor rebuilds it by reading fields in exactly
 * the order writeToParcel writes them. verifyConfig is the only check, and it repairs the
 * orientation in place.
 */
package com.bilibili.lib.fasthybrid.packages.game

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.bilibili.lib.fasthybrid.packages.SATimeoutConfig
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import java.util.Collections

/**
 * 小游戏配置对象
 */
@Keep
data class GameConfig(
    var deviceOrientation: String = PORTRAIT, // 显示方向 （portrait 竖屏 landscape 横屏）
    var showStatusBar: Boolean = false, // 是否显示状态栏
    var networkTimeout: SATimeoutConfig = SATimeoutConfig.DEFAULT, // 网络块配置
    var navigateToMiniProgramAppIdList: List<String> = Collections.emptyList(), // 需要打开的其余小程序的 appId
    var openDataContext: String = "", // 开放数据域代码入口路径
    var subpackages: List<GameSubPackage> = Collections.emptyList() //子包配置
) : Parcelable {
    /**
     * Reads must match writeToParcel field for field. Swapping or inserting one on either side
     * shifts every later value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readParcelable<SATimeoutConfig>(SATimeoutConfig::class.java.classLoader),
            parcel.createStringArrayList(),
            parcel.readString(),
            parcel.createTypedArrayList(GameSubPackage.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(deviceOrientation)
        // A boolean goes out as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        writeByte(if (showStatusBar) 1 else 0)
        writeParcelable(networkTimeout, flags)
        writeStringList(navigateToMiniProgramAppIdList)
        writeString(openDataContext)
        writeTypedList(subpackages)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality is exact and case-sensitive, so a value such as "Portrait" is logged as invalid and
     * replaced with portrait.
     */
    fun verifyConfig() {
        if (deviceOrientation != PORTRAIT && deviceOrientation != LANDSCAPE) {
            SmallAppReporter.logWarning("verify_game_config", "invalid deviceOrientation :$deviceOrientation")
            deviceOrientation = PORTRAIT
        }
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<GameConfig> {
        const val PORTRAIT = "portrait"
        const val LANDSCAPE = "landscape"

        /**
         * One shared instance built from all defaults: portrait, no status bar, default timeouts,
         * empty lists and an empty openDataContext. Its fields are vars, so a change to it is seen
         * by every holder.
         */
        val DEFAULT = GameConfig()

        override fun createFromParcel(parcel: Parcel): GameConfig {
            return GameConfig(parcel)
        }

        override fun newArray(size: Int): Array<GameConfig?> {
            return arrayOfNulls(size)
        }
    }
}
