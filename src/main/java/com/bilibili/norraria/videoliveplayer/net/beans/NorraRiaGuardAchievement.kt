/*
 * Carries a guard achievement notice for a room: fastjson fills the fields from snake_case JSON
 * keys, and Parcelable lets the object move between Android components. CREATOR builds a blank
 * instance, and readFrom fills it in the same sequence writeToParcel writes, so the two lists must
 * keep one field order. isShowAchievementDiaLog decides from eventType whether the upgrade dialog
 * shows, in place of the deprecated isFirst flag.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

@Keep
class NorraRiaGuardAchievement : Parcelable {
    /**
     * JvmField makes each property below a plain public field for Java callers, with no getter or
     * setter.
     */
    @JvmField
    @JSONField(name = "room_id")
    var roomId: Long = 0
    @JvmField
    @JSONField(name = "face")
    var face: String = ""
    @JvmField
    @JSONField(name = "headmap_url")
    var headmapUrl: String = ""
    @JvmField
    @JSONField(name = "web_basemap_url")
    var webBasemapUrl: String = ""
    @JvmField
    @JSONField(name = "app_basemap_url")
    var appBasemapUrl: String = ""
    /**
     * This stays 3 when the JSON has no show_time key, because unset fields keep their
     * initializer.
     */
    @JvmField
    @JSONField(name = "show_time")
    var showTime: Int = 3
    @JvmField
    @JSONField(name = "first_line_content")
    var firstLineContent: String = ""
    @JvmField
    @JSONField(name = "first_line_normal_color")
    var firstLineNormalColor: String = ""
    @JvmField
    @JSONField(name = "first_line_highlight_color")
    var firstLineHighlightColor: String = ""
    @JvmField
    @JSONField(name = "second_line_content")
    var secondLineContent: String = ""
    @JvmField
    @JSONField(name = "second_line_normal_color")
    var secondLineNormalColor: String = ""
    @JvmField
    @JSONField(name = "second_line_highlight_color")
    var secondLineHighlightColor: String = ""
    /**
     * 已废弃，使用isShowAchievementDiaLog()判断显示升级弹窗
     */
    @Deprecated(message = "已废弃，使用isShowAchievementDiaLog()判断显示升级弹窗")
    @JvmField
    @JSONField(name = "is_first")
    var isFirst = false

    @JvmField
    @JSONField(name = "current_achievement_level")
    var currentAchievementLevel = 0

    @JvmField
    @JSONField(name = "event_type")
    var eventType: Int = 0
    /**
     * 判断显示升级弹窗
     */
    fun isShowAchievementDiaLog(): Boolean {
        // Only eventType 1 shows the dialog. Neither 0, the default when event_type is absent, nor
        // any other value shows it.
        return eventType == 1
    }
    /**
     * Must read in exactly the order writeToParcel writes. Here webBasemapUrl comes before
     * headmapUrl, unlike the declaration order, so any change must be made in both places.
     */
    // A function, not a second constructor: fastjson builds a Kotlin class through its default
    // constructor only when the class has no other.
    private fun readFrom(parcel: Parcel) = apply {
        roomId = parcel.readLong()
        face = parcel.readString()
        webBasemapUrl = parcel.readString()
        headmapUrl = parcel.readString()
        appBasemapUrl = parcel.readString()
        showTime = parcel.readInt()
        firstLineContent = parcel.readString()
        firstLineNormalColor = parcel.readString()
        firstLineHighlightColor = parcel.readString()
        secondLineContent = parcel.readString()
        secondLineNormalColor = parcel.readString()
        secondLineHighlightColor = parcel.readString()
        // isFirst is sent as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        isFirst = parcel.readByte().toInt() != 0
        currentAchievementLevel = parcel.readInt()
        eventType = parcel.readInt()
    }

    /**
     * flags is ignored. The written sequence is a long, four strings, an int, six strings, a byte
     * and then two ints.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(roomId)
        parcel.writeString(face)
        parcel.writeString(webBasemapUrl)
        parcel.writeString(headmapUrl)
        parcel.writeString(appBasemapUrl)
        parcel.writeInt(showTime)
        parcel.writeString(firstLineContent)
        parcel.writeString(firstLineNormalColor)
        parcel.writeString(firstLineHighlightColor)
        parcel.writeString(secondLineContent)
        parcel.writeString(secondLineNormalColor)
        parcel.writeString(secondLineHighlightColor)
        parcel.writeByte(if (isFirst) 1.toByte() else 0.toByte())
        parcel.writeInt(currentAchievementLevel)
        parcel.writeInt(eventType)
    }

    /**
     * This returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR so Android finds it as the static creator that Parcelable needs for
     * unparceling.
     */
    companion object CREATOR : Parcelable.Creator<NorraRiaGuardAchievement> {
        override fun createFromParcel(parcel: Parcel): NorraRiaGuardAchievement {
            return NorraRiaGuardAchievement().readFrom(parcel)
        }

        /**
         * This returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<NorraRiaGuardAchievement?> {
            return arrayOfNulls(size)
        }
    }
}
