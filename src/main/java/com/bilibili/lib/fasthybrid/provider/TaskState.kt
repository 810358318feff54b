package com.bilibili.lib.fasthybrid.provider

import android.os.Parcel
import android.os.Parcelable

/**
 * Task stack state of a mini app, passed between processes as a [Parcelable].
 */
data class TaskState(
  val cid: String, // 1
  val appIndex: Int, // 2
  val shouldClearTask: Boolean, // 3
  val taskID: Int, // 4
  val rootState: Int, //5
  val tabLoadState: Array<String>, // 6
  val topActivity: Int, // 7
  val pageStack: List<String>) : Parcelable {//8

  constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readInt(),
    parcel.readByte() != 0.toByte(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.createStringArray()!!,
    parcel.readInt(),
    parcel.createStringArrayList()!!) {
  }

  /**
   * Must write fields in the same order the Parcel constructor reads them; a Parcel holds no field
   * names, so a mismatch shifts every later value.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(cid)
    parcel.writeInt(appIndex)
    // Booleans travel as one byte; any nonzero byte reads back as true.
    parcel.writeByte(if (shouldClearTask) 1 else 0)
    parcel.writeInt(taskID)
    parcel.writeInt(rootState)
    parcel.writeStringArray(tabLoadState)
    parcel.writeInt(topActivity)
    parcel.writeStringList(pageStack)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Android looks up the creator through a static field named CREATOR, so the companion must keep
   * that name.
   */
  companion object CREATOR : Parcelable.Creator<TaskState> {

    override fun createFromParcel(parcel: Parcel): TaskState = TaskState(parcel)

    override fun newArray(size: Int): Array<TaskState?> = arrayOfNulls<TaskState>(size)

    // Initial state for an app: clear the task, no root state, no tabs and an empty page stack.
    fun createDefault(cid: String) = TaskState(cid, 0, true, 0, -1,
      emptyArray<String>(), 0, emptyList<String>())
  }
}
