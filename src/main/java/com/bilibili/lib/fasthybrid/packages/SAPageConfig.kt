/*
 * Holds the display settings of one mini-app page (title bar, colours, scroll and pull-to-refresh
 * behaviour, bar icons) and moves them between JSON, Android parcels and the view code. Pages are
 * read from config JSON through fromJson, which fills every missing key with the no-argument
 * default. Instances are sent across components with writeToParcel and rebuilt by the Parcel
 * constructor, and both must keep one field order. Views read colours through the valid* methods,
 * which turn the stored colour strings into ARGB ints and fall back to fixed colours when parsing
 * fails.
 */
package com.bilibili.lib.fasthybrid.packages

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.ColorInt
import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.lib.fasthybrid.packages.game.GameConfig
import tv.danmaku.android.log.BLog

/**
 * All constructor properties are mutable and default to the values of a plain SAPageConfig(),
 * which is what fromJson and getDefault rely on.
 */
@Keep
data class SAPageConfig(
        var path: String = "",
        var hasNavigationBar: Boolean = false,
        var navigationBarTitleText: String? = null,
        var navigationBarBackgroundColor: String = DEFAULT_NAVIGATION_BAR_BACKGROUND_COLOR,
        var navigationBarTextStyle: String = DEFAULT_NAVIGATION_BAR_TEXT_STYLE,
        var backgroundColor: String = DEFAULT_BACKGROUND_COLOR,
        var enablePullDownRefresh: Boolean = false,
        var enableScrollEvent: Boolean = false,
        var onReachBottomDistance: Int = 50,
        var disableScroll: Boolean = false,
        var pageIndex: Int = 0,
        var leftIcon: String? = null,
        var rightDescription: String? = null,
        var rightFirstIcon: String? = null,
        var rightSecondIcon: String? = null,
        var rightDescriptionColor: String? = null,
        var titleTextColor: Int = -1,
        var backIconColorFilter: Int = -1,
        var isShowBack: Boolean = true
) : Parcelable {

    // Not part of the data-class identity (excluded from equals/hashCode/copy)
    var gameConfig: GameConfig? = null
    /**
     * inTab, tabIndex and tabBar are never set by fromJson; they are assigned after construction
     * and are carried through the parcel between disableScroll and pageIndex.
     */
    var inTab: Boolean = false
    var tabIndex: Int = -1
    var tabBar: SATabBar? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one must go
     * at the same position in the other. Booleans come back true for any non-zero byte.
     */
    constructor(parcel: Parcel) : this() {
        path = parcel.readString()
        hasNavigationBar = parcel.readByte() != 0.toByte()
        navigationBarTitleText = parcel.readString()
        navigationBarBackgroundColor = parcel.readString()
        navigationBarTextStyle = parcel.readString()
        backgroundColor = parcel.readString()
        enablePullDownRefresh = parcel.readByte() != 0.toByte()
        enableScrollEvent = parcel.readByte() != 0.toByte()
        onReachBottomDistance = parcel.readInt()
        disableScroll = parcel.readByte() != 0.toByte()
        inTab = parcel.readByte() != 0.toByte()
        tabIndex = parcel.readInt()
        // SATabBar's class loader lets the parcel create the tab bar; a null tabBar that was
        // written comes back as null.
        tabBar = parcel.readParcelable(SATabBar::class.java.classLoader)
        pageIndex = parcel.readInt()
        leftIcon = parcel.readString()
        rightDescription = parcel.readString()
        rightFirstIcon = parcel.readString()
        rightSecondIcon = parcel.readString()
        rightDescriptionColor = parcel.readString()
        titleTextColor = parcel.readInt()
        backIconColorFilter = parcel.readInt()
        isShowBack = parcel.readByte() != 0.toByte()
    }

    /**
     * Color.parseColor accepts only #RRGGBB, #AARRGGBB or a known colour name. "#ffffff" gives
     * Color.WHITE, but a short form like "#fff" throws, gets logged and also yields white.
     */
    @ColorInt
    fun validBackgroundColor(): Int {
        return try {
            Color.parseColor(backgroundColor)
        } catch (e: Exception) {
            BLog.w("fastHybrid", "backgroundColor invalid: $backgroundColor")
            Color.WHITE
        }
    }

    @ColorInt
    fun validNavBarColor(): Int {
        return try {
            Color.parseColor(navigationBarBackgroundColor)
        } catch (e: Exception) {
            BLog.w("fastHybrid", "navigationBarBackgroundColor invalid: $navigationBarBackgroundColor")
            // This fallback is the same colour as DEFAULT_NAVIGATION_BAR_BACKGROUND_COLOR, so a
            // bad value looks like the default bar.
            Color.parseColor("#f8f8ff")
        }
    }


    /**
     * The text style is parsed as a colour. The default "white" is a colour name parseColor
     * accepts, giving Color.WHITE, and "black" gives black. An unparseable style also gives white.
     */
    @ColorInt
    fun validNavBarTextColor(): Int {
        return try {
            Color.parseColor(navigationBarTextStyle)
        } catch (e: Exception) {
            BLog.w("fastHybrid", "navigationBarTextStyle invalid: $navigationBarTextStyle")
            Color.WHITE
        }
    }

    /**
     * Booleans are written as a 1 or 0 byte. The order here is the wire format the Parcel
     * constructor depends on.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeByte(if (hasNavigationBar) 1 else 0)
        parcel.writeString(navigationBarTitleText)
        parcel.writeString(navigationBarBackgroundColor)
        parcel.writeString(navigationBarTextStyle)
        parcel.writeString(backgroundColor)
        parcel.writeByte(if (enablePullDownRefresh) 1 else 0)
        parcel.writeByte(if (enableScrollEvent) 1 else 0)
        parcel.writeInt(onReachBottomDistance)
        parcel.writeByte(if (disableScroll) 1 else 0)
        parcel.writeByte(if (inTab) 1 else 0)
        parcel.writeInt(tabIndex)
        parcel.writeParcelable(tabBar, flags)
        parcel.writeInt(pageIndex)
        parcel.writeString(leftIcon)
        parcel.writeString(rightDescription)
        parcel.writeString(rightFirstIcon)
        parcel.writeString(rightSecondIcon)
        parcel.writeString(rightDescriptionColor)
        parcel.writeInt(titleTextColor)
        parcel.writeInt(backIconColorFilter)
        parcel.writeInt(if (isShowBack) 1 else 0)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as the Parcelable factory; it also holds the colour and
     * text-style defaults that the constructor parameters use.
     */
    companion object CREATOR : Parcelable.Creator<SAPageConfig> {
        const val DEFAULT_BACKGROUND_COLOR = "#ffffff"
        const val DEFAULT_NAVIGATION_BAR_BACKGROUND_COLOR = "#f8f8ff"
        const val DEFAULT_NAVIGATION_BAR_TEXT_STYLE = "white"

        /**
         * One instance is built once and shared.
         */
        private val DEFAULT = SAPageConfig()

        /**
         * Returns the same mutable object on every call, so a change made through it is seen by
         * every later caller.
         */
        fun getDefault(): SAPageConfig {
            return DEFAULT
        }

        /**
         * How a config file's page config is read: what it leaves out keeps its default (the app's
         * window config names no path).
         */
        @JvmStatic
        @JSONCreator
        fun fromJson(@JSONField(name = "path") path: String?,
                     @JSONField(name = "hasNavigationBar") hasNavigationBar: Boolean?,
                     @JSONField(name = "navigationBarTitleText") navigationBarTitleText: String?,
                     @JSONField(name = "navigationBarBackgroundColor") navigationBarBackgroundColor: String?,
                     @JSONField(name = "navigationBarTextStyle") navigationBarTextStyle: String?,
                     @JSONField(name = "backgroundColor") backgroundColor: String?,
                     @JSONField(name = "enablePullDownRefresh") enablePullDownRefresh: Boolean?,
                     @JSONField(name = "enableScrollEvent") enableScrollEvent: Boolean?,
                     @JSONField(name = "onReachBottomDistance") onReachBottomDistance: Int?,
                     @JSONField(name = "disableScroll") disableScroll: Boolean?,
                     @JSONField(name = "pageIndex") pageIndex: Int?,
                     @JSONField(name = "leftIcon") leftIcon: String?,
                     @JSONField(name = "rightDescription") rightDescription: String?,
                     @JSONField(name = "rightFirstIcon") rightFirstIcon: String?,
                     @JSONField(name = "rightSecondIcon") rightSecondIcon: String?,
                     @JSONField(name = "rightDescriptionColor") rightDescriptionColor: String?,
                     @JSONField(name = "titleTextColor") titleTextColor: Int?,
                     @JSONField(name = "backIconColorFilter") backIconColorFilter: Int?,
                     @JSONField(name = "isShowBack") isShowBack: Boolean?): SAPageConfig {
            // A fresh default is built on each call, so changes made to the shared getDefault
            // instance do not leak into parsed pages. The nullable title and icon fields are
            // passed through as null rather than defaulted.
            val default = SAPageConfig()
            return SAPageConfig(path ?: default.path, hasNavigationBar ?: default.hasNavigationBar,
                    navigationBarTitleText, navigationBarBackgroundColor ?: default.navigationBarBackgroundColor,
                    navigationBarTextStyle ?: default.navigationBarTextStyle, backgroundColor ?: default.backgroundColor,
                    enablePullDownRefresh ?: default.enablePullDownRefresh, enableScrollEvent ?: default.enableScrollEvent,
                    onReachBottomDistance ?: default.onReachBottomDistance, disableScroll ?: default.disableScroll,
                    pageIndex ?: default.pageIndex, leftIcon, rightDescription, rightFirstIcon, rightSecondIcon,
                    rightDescriptionColor, titleTextColor ?: default.titleTextColor,
                    backIconColorFilter ?: default.backIconColorFilter, isShowBack ?: default.isShowBack)
        }

        /**
         * Delegates to the Parcel constructor, which reads fields in write order.
         */
        override fun createFromParcel(parcel: Parcel): SAPageConfig {
            return SAPageConfig(parcel)
        }

        /**
         * Needed by the Creator contract for typed arrays; every slot starts null.
         */
        override fun newArray(size: Int): Array<SAPageConfig?> {
            return arrayOfNulls(size)
        }
    }
}
