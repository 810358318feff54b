package com.bilibili.lib.fasthybrid.packages

import android.os.Parcel
import android.os.Parcelable
import java.io.File

/**
 * A resource package (a mod: its pool and name) and, once it is on the device, the folder that holds
 * it; the folder is named by the package's version.
 */
data class PackageEntry(
    val groupId: String,
    val bizId: String,
    val path: String? = null
) : Parcelable {

    val version: String
        get() = path?.let { File(it).name } ?: ""

    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupId)
        parcel.writeString(bizId)
        parcel.writeString(path)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PackageEntry> {
        override fun createFromParcel(parcel: Parcel): PackageEntry = PackageEntry(parcel)

        override fun newArray(size: Int): Array<PackageEntry?> = arrayOfNulls(size)
    }
}
