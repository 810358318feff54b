/*
 * Holds a mini-app's parsed configuration and can pass it between Android components as a
 * Parcelable. The list of page configs and rendersPath line up by index. getRenderPath picks the
 * page whose path is the longest prefix of a URL and returns the render path at that same index.
 * The parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.bilibili.lib.fasthybrid.packages

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import java.util.Collections

@Keep
data class SAConfig(
        var pages: MutableList<SAPageConfig> = Collections.emptyList(),
        var window: SAPageConfig = SAPageConfig.getDefault(),
        var networkTimeout: SATimeoutConfig = SATimeoutConfig.DEFAULT,
        var debug: Boolean = false,
        var tabBar: SATabBar? = null,
        var rendersPath: MutableList<String> = Collections.emptyList(),
        var navigateToMiniProgramAppIdList: MutableList<String> = Collections.emptyList()
) : Parcelable {
    /**
     * Scans every page path. Example: paths "1234" and "1234/a" with URL "1234/a/b" pick index 1,
     * since 6 > 4. The strict > keeps the earlier page on equal lengths, and an empty path never
     * wins.
     */
    fun getRenderPath(pageUrl: String): String? {
        // 这里所谓最长匹配，是指两个配置都都能匹配string的时候，谁最长
        // 例如：string == "/some/path/to/file", A == "/some", B == "/some/path"
        var maxPrefixLength = 0
        var render: Int? = null
        pages.forEachIndexed { i, pageConfig ->
            val item = pageConfig.path
            // for example : pageUrl : 1234/routePath, item path: 1234
            if (pageUrl.startsWith(item)) {
                val prefixLength = item.length
                if (prefixLength > maxPrefixLength) {
                    maxPrefixLength = prefixLength
                    render = i
                }
            }
        }

        // Gives null when no page matched or when rendersPath has no entry at the matched index.
        return if (render != null && render != -1 && rendersPath.size > render!!) {
            rendersPath[render!!]
        } else {
            null
        }
    }

    /**
     * Throws on the !! calls if a non-null field was written as null; only tabBar may be absent.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(SAPageConfig.CREATOR)!!,
            parcel.readParcelable(SAPageConfig::class.java.classLoader)!!,
            parcel.readParcelable(SATimeoutConfig::class.java.classLoader)!!,
            parcel.readByte() != 0.toByte(),
            parcel.readParcelable(SATabBar::class.java.classLoader),
            parcel.createStringArrayList()!!,
            parcel.createStringArrayList()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(pages)
        parcel.writeParcelable(window, flags)
        parcel.writeParcelable(networkTimeout, flags)
        // Parcel has no boolean writer in this code, so debug travels as byte 1 or 0.
        parcel.writeByte(if (debug) 1 else 0)
        parcel.writeParcelable(tabBar, flags)
        parcel.writeStringList(rendersPath)
        parcel.writeStringList(navigateToMiniProgramAppIdList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SAConfig> {
        /**
         * getDefault hands out this one shared instance on every call.
         */
        private val DEFAULT = SAConfig()

        fun getDefault() = DEFAULT

        override fun createFromParcel(parcel: Parcel): SAConfig {
            return SAConfig(parcel)
        }

        override fun newArray(size: Int): Array<SAConfig?> {
            return arrayOfNulls(size)
        }
    }
}
