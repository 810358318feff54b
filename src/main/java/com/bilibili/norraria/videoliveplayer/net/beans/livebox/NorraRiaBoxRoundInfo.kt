/*
 * Describes one lottery box round that is read from JSON and passed between Android components as
 * a Parcelable. The ClockSync time, in seconds, is compared with join_start_time and join_end_time
 * to pick one of three stages: before start, joinable, or ended. getLeftSecondsToNextStage and
 * getShowingTitle share that split, and status changes the title only in the middle stage. Titles
 * come from app string resources and become empty text when BiliContext has no application.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.livebox

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import app.player.ClockSync
import app.player.ResourceIds6

import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.ui.live.DurationFormatter

import java.util.Date

import kotlin.jvm.JvmField

/**
 * 场次信息
 */
@Keep
class NorraRiaBoxRoundInfo : Parcelable {
    companion object {
        //region 状态
        /**
         * 未知状态
         */
        private const val STATE_INVALID = -999
        /**
         * 已参与
         */
        private const val STATE_JOINED = 1
        //endregion

        @JvmField
        var CREATOR: Parcelable.Creator<NorraRiaBoxRoundInfo> = object : Parcelable.Creator<NorraRiaBoxRoundInfo> {
            override fun createFromParcel(parcel: Parcel): NorraRiaBoxRoundInfo {
                // Starts from default values and overwrites every field from the parcel, so the
                // parcel must have been written by writeToParcel.
                return NorraRiaBoxRoundInfo().readFrom(parcel)
            }

            override fun newArray(size: Int): Array<NorraRiaBoxRoundInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    @JSONField(name = "round_num")
    @JvmField
    var roundNum = 0
    /**
     * Stays at STATE_INVALID (-999) until JSON or markUserStatusJoined sets it; any value other
     * than 1 shows the joinable title.
     */
    @JSONField(name = "status")
    @JvmField
    var status = STATE_INVALID
    /**
     * Holds seconds, not milliseconds: the title methods multiply it by 1000 before building a
     * Date.
     */
    @JSONField(name = "join_start_time")
    @JvmField
    var startTime = 0L
    @JSONField(name = "join_end_time")
    @JvmField
    var endTime = 0L

    constructor()

    /**
     * Changes only this object, so the next getShowingTitle call during the joinable stage returns
     * the joined title.
     */
    fun markUserStatusJoined() {
        status = STATE_JOINED
    }

    /**
     * Is true from the end second onward: with endTime 100, a current time of 100 already counts
     * as ended.
     */
    fun isTouchEndStage(): Boolean = getUnReliableServerTimeSeconds() >= endTime

    fun getLeftSecondsToNextStage(): Long {
        val now = getUnReliableServerTimeSeconds()
        return when {
            // Example with startTime 100 and endTime 160: now 90 gives 10, now 130 gives 30, and
            // now 160 or later gives 0.
            now < startTime -> startTime - now
            now < endTime -> endTime - now
            else -> 0
        }
    }

    fun getShowingTitle(): String {
        val now = getUnReliableServerTimeSeconds()
        return when {
            now < startTime -> getTitleAheadOfStart()
            now < endTime -> when (status) {
                STATE_JOINED -> getTitleJoined()
                else -> getTitleJoinable()
            }
            else -> getTitleOverEnd()
        }
    }

    private fun getTitleAheadOfStart(): String {
        val startDateString = DurationFormatter.format(Date(startTime * 1000))
        return getStringAfterDateString(startDateString)
    }

    private fun getTitleJoinable(): String {
        return BiliContext.application()?.getString(
                ResourceIds6.LiveStringIds.live_room_live_box_on_join
        ) ?: ""
    }

    private fun getTitleJoined(): String {
        val endDateString = DurationFormatter.format(Date(endTime * 1000))
        return BiliContext.application()?.getString(
                ResourceIds6.LiveStringIds.live_room_live_box_wait_win,
                endDateString
        ) ?: ""
    }

    private fun getTitleOverEnd(): String {
        return BiliContext.application()?.getString(
                ResourceIds6.LiveStringIds.live_award_lottery
        ) ?: ""
    }

    /**
     * 开抽前显示的标题，含开始时间与场次
     */
    private fun getStringAfterDateString(dateString: String): String {
        return BiliContext.application()?.getString(
                ResourceIds6.LiveStringIds.live_room_live_box_wait_round_start,
                dateString,
                roundNum
        ) ?: ""
    }

    /**
     * Divides the millisecond clock value by 1000 and drops the fraction, so it can be compared
     * with the second-based round times.
     */
    private fun getUnReliableServerTimeSeconds(): Long = ClockSync.getServerTimeOrLocal() / 1000

    /////////////////
    // PARCELABLE
    ////////////////
    // A function, not a second constructor: fastjson builds a Kotlin class through its default
    // constructor only when the class has no other.
    private fun readFrom(parcel: Parcel) = apply {
        // Read order must mirror writeToParcel: startTime, endTime, status, roundNum.
        startTime = parcel.readLong()
        endTime = parcel.readLong()
        status = parcel.readInt()
        roundNum = parcel.readInt()
    }

    /**
     * The field order here sets the parcel layout that readFrom reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeInt(status)
        parcel.writeInt(roundNum)
    }

    override fun describeContents(): Int {
        return 0
    }
}
