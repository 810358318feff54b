/*
 * Describes a cast target whose string fields never hold null, because each setter maps null to an
 * empty string. Identity rests on id alone, since equals and hashCode use only that field. Set id,
 * for example from generateId, before comparing devices or putting them in hashed collections.
 */
package com.bilibili.suiseiseki

import android.support.annotation.Keep
import android.text.TextUtils

@Keep
class DeviceInfo {
    companion object {
        fun generateId(deviceInfo: DeviceInfo): String {
            return String.format(
                "%s::%s::%s::%s",
                deviceInfo.name,
                deviceInfo.uid,
                deviceInfo.type,
                deviceInfo.ip
            )
        }
    }

    private var mName = ""
    private var mUid = ""
    private var mType = ""
    private var mIp = ""
    private var mPort: Int = 0
    private var mSupportInstallApp = false

    private var mId = ""

    var name: String?
        get() = mName
        set(value) {
            mName = value ?: ""
        }

    var uid: String?
        get() = mUid
        set(value) {
            mUid = value ?: ""
        }

    var type: String?
        get() = mType
        set(value) {
            mType = value ?: ""
        }

    var ip: String?
        get() = mIp
        set(value) {
            mIp = value ?: ""
        }

    var port: Int
        get() = mPort
        set(value) {
            mPort = value
        }

    var supportInstallApp: Boolean
        get() = mSupportInstallApp
        set(value) {
            mSupportInstallApp = value
        }

    var id: String?
        get() = mId
        set(value) {
            mId = value ?: ""
        }

    val url: String
        get() = String.format("%s:%d/", ip, port)

    override fun equals(other: Any?): Boolean {
        if (other !is DeviceInfo) return false
        if (other === this) return true

        return TextUtils.equals(this.id, other.id)
    }

    override fun hashCode(): Int {
        return mId.hashCode()
    }
}
