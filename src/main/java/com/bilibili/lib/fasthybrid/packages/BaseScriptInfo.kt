package com.bilibili.lib.fasthybrid.packages

import android.os.Parcel
import android.os.Parcelable

/**
 * The runtime's base scripts: the base package (its entry and unpacked folder, the root that the
 * apps' paths start from), the service script and the page shell of an app's runtime, or, for a game,
 * the game framework's app and service scripts.
 */
class BaseScriptInfo(
    val baseServiceJs: String,
    val shellName: String,
    val dir: String,
    val packageEntry: PackageEntry,
    val appScriptStr: String = "",
    val svcScriptStr: String = ""
) : Parcelable {

    constructor(appScriptStr: String, svcScriptStr: String, basePath: String, baseFrameworkPkg: PackageEntry) :
            this("", "", basePath, baseFrameworkPkg, appScriptStr, svcScriptStr)

    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
            parcel.readParcelable<PackageEntry>(PackageEntry::class.java.classLoader)!!,
            parcel.readString()!!, parcel.readString()!!)

    val rootPath: String get() = dir
    val basePath: String get() = dir
    val baseFrameworkPkg: PackageEntry get() = packageEntry

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(baseServiceJs)
        parcel.writeString(shellName)
        parcel.writeString(dir)
        parcel.writeParcelable(packageEntry, flags)
        parcel.writeString(appScriptStr)
        parcel.writeString(svcScriptStr)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BaseScriptInfo> {
        override fun createFromParcel(parcel: Parcel): BaseScriptInfo = BaseScriptInfo(parcel)

        override fun newArray(size: Int): Array<BaseScriptInfo?> = arrayOfNulls(size)
    }
}
