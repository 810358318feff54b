/*
 * Describes a tab bar's colors, border style, position and tab items, and carries it across
 * Android parcels. The Parcel constructor reads five strings and then the item list in the order
 * writeToParcel writes them, so the two must change together. inTab normalizes a page path and
 * matches it against each item's pagePath.
 */
package com.bilibili.lib.fasthybrid.packages

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.bilibili.lib.fasthybrid.utils.pathMatches

@Keep
data class SATabBar(
    var color: String = "#000000",
    var selectedColor: String = "#f8f8ff",
    var backgroundColor: String = "#ffffff",
    var borderStyle: String = "black",
    var position: String = POSITION_BOTTOM, // bottom / top
    var list: List<SATabItem> = listOf()
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = TabBarCreator()
        @JvmStatic
        var POSITION_TOP = "top"
        @JvmStatic
        var POSITION_BOTTOM = "bottom"
        /**
         * Built from the POSITION_ values when the companion initializes; reassigning those vars
         * later does not update this array.
         */
        @JvmStatic
        val POSITIONS = arrayOf(POSITION_BOTTOM, POSITION_TOP)

        /**
         * One shared instance with mutable fields, so changing it changes what getDefaultTabBar
         * returns to every caller.
         */
        @JvmStatic
        val DEFAULT = SATabBar()
    }

    /**
     * copy() alone would share the list with this object; copying each item into a new list
     * separates the items too.
     */
    fun deepCopy(): SATabBar {
        val tabBar = this.copy()
        val itemList = mutableListOf<SATabItem>()
        this.list.forEach {
            itemList.add(it.copy())
        }
        tabBar.list = itemList
        return tabBar
    }

    fun inTab(pagePath: String): Boolean {
        // For example, "pages/index" becomes "/pages/index", while "/pages/index" is kept
        // unchanged.
        val urlPath = if (pagePath.startsWith("/")) pagePath else "/$pagePath"
        if (list.isNotEmpty()) {
            // 只有应用内页面才会存在tabList，且不会显示首页tab，特殊处理
            if (urlPath.startsWith("/fake_home_page_path")) return true
        }
        // With an empty list this returns false, so no page counts as a tab.
        return list.any { urlPath.pathMatches(it.pagePath) }
    }

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(SATabItem.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(color)
        parcel.writeString(selectedColor)
        parcel.writeString(backgroundColor)
        parcel.writeString(borderStyle)
        parcel.writeString(position)
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    class TabBarCreator : Parcelable.Creator<SATabBar> {
        override fun createFromParcel(parcel: Parcel): SATabBar {
            return SATabBar(parcel)
        }

        override fun newArray(size: Int): Array<SATabBar?> {
            return arrayOfNulls(size)
        }

        fun getTopPosition(): String {
            return POSITION_TOP
        }

        fun getBottomPosition(): String {
            return POSITION_BOTTOM
        }

        fun getPositions(): Array<String> {
            return POSITIONS
        }

        fun getDefaultTabBar(): SATabBar {
            return DEFAULT
        }
    }
}
