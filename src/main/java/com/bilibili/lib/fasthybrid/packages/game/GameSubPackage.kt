package com.bilibili.lib.fasthybrid.packages.game

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

/**
 * A small game's subpackage (game.json's subpackages): its name, its root in the game's files (a
 * directory, or a single script ending in ".js"), the zip's url and md5, and the script that
 * starts it (entry, from the game's root).
 */
@Keep
data class GameSubPackage(
    var name: String = "",
    var root: String = "",
    var url: String = "",
    var md5: String = "",
    var entry: String = ""
) : Parcelable {

    val isDirectory: Boolean
        get() = !root.endsWith(".js")

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(root)
        parcel.writeString(url)
        parcel.writeString(md5)
        parcel.writeString(entry)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<GameSubPackage> {
        override fun createFromParcel(parcel: Parcel) = GameSubPackage(parcel)

        override fun newArray(size: Int) = arrayOfNulls<GameSubPackage>(size)
    }
}
