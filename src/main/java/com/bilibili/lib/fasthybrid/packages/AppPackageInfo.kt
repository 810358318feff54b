/*
 * Bundles a package's script info, entry, app info, SA and game configs and a split flag so they
 * can travel in a Parcel. The parcel constructor reads exactly what writeToParcel writes, in the
 * same order.
 */
package com.bilibili.lib.fasthybrid.packages

import android.os.Parcel
import android.os.Parcelable
import com.bilibili.lib.fasthybrid.packages.game.GameConfig

data class AppPackageInfo(
    val baseScriptInfo: BaseScriptInfo,
    val packageEntry: PackageEntry,
    val appInfo: AppInfo,
    val configs: SAConfig,
    val gameConfigs: GameConfig,
    // split package
    private val splitPackage: Boolean
) : Parcelable {
    /**
     * Order must match writeToParcel. A null read would fail against these non-null parameters.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(BaseScriptInfo::class.java.classLoader),
        parcel.readParcelable(PackageEntry::class.java.classLoader),
        parcel.readParcelable(AppInfo::class.java.classLoader),
        parcel.readParcelable(SAConfig::class.java.classLoader),
        parcel.readParcelable(GameConfig::class.java.classLoader),
        parcel.readByte() != 0.toByte()
    )

    /**
     * configs 为默认配置而 gameConfigs 不是默认配置时，视为仅含游戏配置
     */
    fun isGameConfigOnly() = configs === SAConfig.CREATOR.getDefault() && gameConfigs !== GameConfig.CREATOR.DEFAULT

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(baseScriptInfo, flags)
        parcel.writeParcelable(packageEntry, flags)
        parcel.writeParcelable(appInfo, flags)
        parcel.writeParcelable(configs, flags)
        parcel.writeParcelable(gameConfigs, flags)
        // Stored as a byte 1 or 0, and the reader treats any non-zero byte as true.
        parcel.writeByte(if (splitPackage) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as the static Parcelable creator, and newArray returns a
     * null-filled array.
     */
    companion object CREATOR : Parcelable.Creator<AppPackageInfo> {
        override fun createFromParcel(parcel: Parcel): AppPackageInfo {
            return AppPackageInfo(parcel)
        }

        override fun newArray(size: Int): Array<AppPackageInfo?> {
            return arrayOfNulls(size)
        }
    }
}
