/*
 * Wraps one int, lastEpId, taken from the JSON key short_review, and passes it through Android
 * parcels as a single int.
 */
package com.bilibili.bangumi.data.page.detail

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
data class BangumiUserRating(
        @JSONField(name = "short_review") var lastEpId: Int = 0
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = RatingCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This single int must stay in step with the one readInt in createFromParcel.
        parcel.writeInt(lastEpId)
    }

    override fun describeContents(): Int {
        return 0
    }

    class RatingCreator : Parcelable.Creator<BangumiUserRating> {
        override fun createFromParcel(parcel: Parcel): BangumiUserRating {
            // Rebuilds through the primary constructor, since there is no Parcel constructor; the
            // one int read becomes lastEpId.
            return BangumiUserRating(parcel.readInt())
        }

        /**
         * Every slot starts null; the caller fills them.
         */
        override fun newArray(size: Int): Array<BangumiUserRating?> {
            return arrayOfNulls(size)
        }
    }
}
