package com.bilibili.norraria.videoliveplayer.net.beans.lottery

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

@Keep
class NorraRiaPKLotteryResult() : Parcelable {

    @JSONField(name = "id")
    @JvmField
    var id: Int = 0

    @JSONField(name = "award_type")
    @JvmField
    var awardType: Int = 0

    @JSONField(name = "award_text")
    @JvmField
    var awardText: String = ""

    @JSONField(name = "award_image")
    @JvmField
    var awardImage: String = ""

    @JSONField(name = "title")
    @JvmField
    var title: String = ""

    /**
     * Fields must be read in exactly the order writeToParcel writes them: id, awardType,
     * awardText, awardImage, title. Changing the order on one side only shifts values into the
     * wrong fields.
     */
    // A function, not a second constructor: fastjson builds a Kotlin class through its default
    // constructor only when the class has no other.
    private fun readFrom(parcel: Parcel) = apply {
        id = parcel.readInt()
        awardType = parcel.readInt()
        awardText = parcel.readString()
        awardImage = parcel.readString()
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(awardType)
        parcel.writeString(awardText)
        parcel.writeString(awardImage)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that it compiles to the static CREATOR field that Android
     * requires for a Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<NorraRiaPKLotteryResult> {
        override fun createFromParcel(parcel: Parcel): NorraRiaPKLotteryResult {
            return NorraRiaPKLotteryResult().readFrom(parcel)
        }

        override fun newArray(size: Int): Array<NorraRiaPKLotteryResult?> {
            return arrayOfNulls(size)
        }
    }
}
