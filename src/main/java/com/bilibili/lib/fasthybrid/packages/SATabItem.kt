/*
 * A tab-bar entry that can be passed through a Parcel: page path, label, optional icon paths, and
 * either a dot or a badge string as the marker. showBadge and showDot set the marker, and each
 * clears the other in some cases. realBadge turns the stored badge into display text, and
 * convertPath roots the icon paths. The Parcel constructor must read fields in the order
 * writeToParcel writes them.
 */
package com.bilibili.lib.fasthybrid.packages

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class SATabItem(var pagePath: String = "",
                     var text: String = "",
                     var iconPath: String? = null,
                     var selectedIconPath: String? = null,
                     var hasDot: Boolean = false,
                     var badge: String? = null) : Parcelable {
    /**
     * The dot flag travels as one byte, and any nonzero value reads back as true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readString()) {
    }
    /**
     * Declared in the body, so index is left out of equals, hashCode, copy and the parcel, and an
     * item rebuilt from a parcel has -1.
     */
    var index: Int = -1

    val realBadge: String?
        get() {
            if (this@SATabItem.badge == null) {
                return null
            } else {
                var badge = this@SATabItem.badge!!
                try {
                    val num = Integer.parseInt(badge)
                    // Example: "1234" has four characters and becomes THREE_DOT, while "-5" is
                    // negative but only two long, so it stays "-5".
                    if (num < 0 || badge.length >= 4) {
                        // numbers that can't be shown as-is collapse to dots only when long enough
                        if (badge.length >= 3) {
                            badge = THREE_DOT
                        }

                    } else {
                        // Re-rendering the parsed number drops leading zeros, so "007" shows as
                        // "7".
                        badge = Integer.valueOf(num).toString()
                    }
                } catch (e: Exception) {
                    // Non-numeric text such as "hi" is kept, and any text of three or more
                    // characters becomes THREE_DOT.
                    if (badge.length >= 3) {
                        badge = THREE_DOT
                    }
                }

                return badge
            }
        }

    /**
     * A non-null badge clears the dot, while null clears only the badge and leaves hasDot
     * unchanged.
     */
    fun showBadge(badge: String?) {
        if (badge == null) {
            this@SATabItem.badge = badge
        } else {
            this@SATabItem.hasDot = false
            this@SATabItem.badge = badge
        }

    }

    /**
     * The badge is cleared only when the dot state actually changes, so repeating the current
     * value keeps an existing badge.
     */
    fun showDot(show: Boolean) {
        if (show != this@SATabItem.hasDot) {
            this@SATabItem.badge = null
            this@SATabItem.hasDot = show
        }

    }

    /**
     * Each call prepends rootPath again, so a second call gives doubled roots.
     */
    fun convertPath(rootPath: String) {
        if (this@SATabItem.iconPath != null) {
            this@SATabItem.iconPath = rootPath + this@SATabItem.iconPath!!
        }

        if (this@SATabItem.selectedIconPath != null) {
            this@SATabItem.selectedIconPath = rootPath + this@SATabItem.selectedIconPath!!
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pagePath)
        parcel.writeString(text)
        parcel.writeString(iconPath)
        parcel.writeString(selectedIconPath)
        parcel.writeByte(if (hasDot) 1 else 0)
        parcel.writeString(badge)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        @Keep
        val CREATOR: Parcelable.Creator<SATabItem> = SATabItemCreator()
        const val THREE_DOT = "···"
    }

    class SATabItemCreator : Parcelable.Creator<SATabItem> {
        override fun createFromParcel(parcel: Parcel) = createItem(parcel)
        override fun newArray(size: Int) = createArray(size)

        fun createItem(parcel: Parcel) = SATabItem(parcel)
        fun createArray(size: Int) = arrayOfNulls<SATabItem>(size)
    }

}
