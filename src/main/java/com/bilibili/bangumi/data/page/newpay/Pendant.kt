/*
 * Pendant carries an id, a name and an image, and it can cross Android parcels: writeToParcel
 * flattens it, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.bilibili.bangumi.data.page.newpay

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import kotlin.jvm.JvmField

@Keep
data class Pendant(
  @JvmField var pid: Int = 0,
  @JvmField var name: String? = "",
  @JvmField var image: String? = ""
  
) :
  Parcelable {
  /**
   * Reads pid, name and image in the same order that writeToParcel writes them, so changing one
   * order without the other misreads the parcel.
   */
  constructor(parcel: Parcel) : this(
    parcel.readInt(),
    parcel.readString(),
    parcel.readString()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(pid)
    parcel.writeString(name)
    parcel.writeString(image)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Pendant> {
    override fun createFromParcel(parcel: Parcel): Pendant {
      return Pendant(parcel)
    }

    override fun newArray(size: Int): Array<Pendant?> {
      return arrayOfNulls(size)
    }
  }
}
