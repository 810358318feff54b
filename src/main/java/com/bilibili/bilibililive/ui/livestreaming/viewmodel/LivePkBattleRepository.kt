/*
 * Wraps the PK battle endpoints of LiveStreamApi and turns each asynchronous response into a
 * LiveData value. Some methods create and return a fresh LiveData, while others write into a
 * holder the caller owns, so repeated calls reuse the caller's holder. Each nested callback maps a
 * response onto its target: start, join and cancel wrap outcomes in Result.success or
 * Result.failure, info splits them across two holders, and settlement reduces them to true or
 * false. Every write uses setValue, so these callbacks must run on the main thread.
 */
package com.bilibili.bilibililive.ui.livestreaming.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.bilibili.okretro.ApiCallback
import app.player.Result
import com.bilibili.bilibililive.api.entity.LivePkBattleEntrance
import com.bilibili.bilibililive.api.entity.LivePkBattleJoinMatch
import com.bilibili.bilibililive.api.entity.LiveStreamingBattleStart
import com.bilibili.bilibililive.api.entity.LiveStreamingPkBattleInfo
import com.bilibili.bilibililive.api.livestream.LiveStreamApi

class LivePkBattleRepository {

    /**
     * Writes into the caller's LiveData only on success. On error the holder is left unchanged, so
     * observers keep whatever entrance they last saw.
     */
    fun fetchPkBattleEntrance(roomId: Long, pkBattleEntrance: MutableLiveData<LivePkBattleEntrance>) {
        LiveStreamApi.getInstance().fetchBattleEntrance(roomId, PkBattleEntranceCallback(pkBattleEntrance))
    }

    fun  fetchPkBattleStart(roomId: Long): MutableLiveData<Result<LiveStreamingBattleStart>> {
        val startLiveData = MutableLiveData<Result<LiveStreamingBattleStart>>()
        LiveStreamApi.getInstance().applyBattle(roomId, PkBattleStartCallback(startLiveData))
        return startLiveData
    }

    /**
     * Success and failure go to separate holders, so an observer of only one of them never learns
     * of the other outcome.
     */
    fun fetchPkBattleInfo(roomId: Long, battleId: Long,
                          pkInfoSuccess: MutableLiveData<LiveStreamingPkBattleInfo>,
                          pkInfoFailure: MutableLiveData<Throwable>) {
        LiveStreamApi.getInstance().fetchPkBattleInfo(roomId, battleId, PkBattleInfoCallback(pkInfoSuccess, pkInfoFailure))
    }

    fun joinPkBattleMatch(roomId: Long, startPkBattleLiveData: MutableLiveData<Result<LivePkBattleJoinMatch>>) {
        LiveStreamApi.getInstance().startPkBattle(roomId, PkBattleJoinCallback(startPkBattleLiveData))
    }

    /**
     * The cancel response has no body, so success is reported as Result.success(true) and errors
     * as Result.failure.
     */
    fun cancelPkBattle(roomId: Long, pkBattleCancel: MutableLiveData<Result<Boolean>>) {
        LiveStreamApi.getInstance().cancelPkBattle(roomId, PkBattleCancelCallback(pkBattleCancel))
    }

    /**
     * Requests the settlement of battleId. The returned LiveData becomes true when the call
     * succeeds and false on any error.
     */
    fun quitPkBattle(roomId: Long, battleId: Long): MutableLiveData<Boolean> {
        val quitLiveData = MutableLiveData<Boolean>()
        LiveStreamApi.getInstance().fetchPkBattleSettlement(roomId, battleId, PkBattleResultCallback(quitLiveData))
        return quitLiveData
    }

    class PkBattleEntranceCallback(val pkBattleEntrance: MutableLiveData<LivePkBattleEntrance>): ApiCallback<LivePkBattleEntrance>() {
        override fun onSuccess(entrance: LivePkBattleEntrance?) {
            pkBattleEntrance.setValue(entrance)
        }
        override fun onError(error: Throwable?) {}
    }

    class PkBattleInfoCallback(val pkInfoSuccess: MutableLiveData<LiveStreamingPkBattleInfo>,
                               val pkInfoFailure: MutableLiveData<Throwable>) : ApiCallback<LiveStreamingPkBattleInfo>() {

        override fun onSuccess(info: LiveStreamingPkBattleInfo?) {
            pkInfoSuccess.setValue(info)
        }

        override fun onError(error: Throwable?) {
            pkInfoFailure.setValue(error)
        }
    }

    class PkBattleStartCallback(val startLiveData: MutableLiveData<Result<LiveStreamingBattleStart>>)
        : ApiCallback<LiveStreamingBattleStart>() {

        override fun onSuccess(start: LiveStreamingBattleStart?) {
            startLiveData.setValue(Result.success(start))
        }

        override fun onError(error: Throwable?) {
            startLiveData.setValue(Result.failure(error))
        }
    }

    class PkBattleJoinCallback(val startPkBattleLiveData: MutableLiveData<Result<LivePkBattleJoinMatch>>)
        : ApiCallback<LivePkBattleJoinMatch>() {

        override fun onSuccess(match: LivePkBattleJoinMatch?) {
            startPkBattleLiveData.setValue(Result.success(match))
        }

        override fun onError(error: Throwable?) {
            startPkBattleLiveData.setValue(Result.failure(error))
        }
    }

    class PkBattleCancelCallback(val pkBattleCancel: MutableLiveData<Result<Boolean>>)
        : ApiCallback<Void>() {
        override fun onSuccess(entrance: Void?) {
            pkBattleCancel.setValue(Result.success(true))
        }

        override fun onError(error: Throwable?) {
            pkBattleCancel.setValue(Result.failure(error))
        }
    }

    /**
     * Collapses the bodiless settlement response into a flag: true on success, false on error,
     * with no error details kept.
     */
    class  PkBattleResultCallback(val quitLiveData: MutableLiveData<Boolean>)
        : ApiCallback<Void>() {
        override fun onSuccess(entrance: Void?) {
            quitLiveData.setValue(true)
        }
        override fun onError(error: Throwable?) {
            quitLiveData.setValue(false)
        }
    }
}
