/*
 * Carries an app's running state between processes as a Parcelable: the task state, a cid and the
 * runtime state stored as its order int, which `runtimeStateEnum` maps back through
 * `RuntimeState.fromOrder` on every read. Equality and hash cover all three fields.
 * `writeToParcel` writes taskState, cid, then runtimeState, and the parcel constructor reads them
 * back in that same order.
 */
package com.bilibili.lib.fasthybrid.provider

import android.os.Parcel
import android.os.Parcelable
import com.bilibili.lib.fasthybrid.runtime.Runtime.RuntimeState

class RunningState internal constructor(val taskState: TaskState, private val cid: String, val runtimeState: Int) : Parcelable {
    val runtimeStateEnum: RuntimeState
        get() = RuntimeState.fromOrder(runtimeState)

    /**
     * The read order must match `writeToParcel`, and `TaskState`'s class loader is passed so the
     * nested parcelable can be rebuilt in the receiving process.
     */
    internal constructor(parcel: Parcel) : this(parcel.readParcelable<TaskState>(TaskState::class.java.classLoader), parcel.readString(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(taskState, flags)
        parcel.writeString(cid)
        parcel.writeInt(runtimeState)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RunningState) return false

        if (taskState != other.taskState) return false
        if (cid != other.cid) return false
        if (runtimeState != other.runtimeState) return false

        return true
    }

    override fun hashCode(): Int {
        var result = taskState.hashCode()
        result = 31 * result + cid.hashCode()
        result = 31 * result + runtimeState
        return result
    }

    override fun toString(): String {
        return "RunningState(taskState=$taskState, cid=$cid, runtimeState=$runtimeState)"
    }

    companion object CREATOR : Parcelable.Creator<RunningState> {
        override fun createFromParcel(parcel: Parcel): RunningState {
            return RunningState(parcel)
        }

        override fun newArray(size: Int): Array<RunningState?> {
            return arrayOfNulls(size)
        }

        /**
         * Builds the starting state for a cid: the default `TaskState` for that cid and the idle
         * runtime order.
         */
        fun createFromCid(cid: String): RunningState {
            return RunningState(TaskState.CREATOR.createDefault(cid), cid, RuntimeState.IdleState.order)
        }
    }

}
