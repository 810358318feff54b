/*
 * Drives the PK battle screen from two sources: repository calls that write into private or public
 * MutableLiveData holders, and PK commands pushed over the danmaku socket. Repository results
 * arrive wrapped in Result and reach observers through Transformations.map, which unwraps the
 * value and routes any error to handleError. Socket commands are re-posted through HandlerFactory,
 * then handleCommand picks a holder by command name and sets it. battleId must be assigned before
 * crit commands arrive, because it decides whether a crit counts as this room's own.
 */
package com.bilibili.bilibililive.ui.livestreaming.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.MutableLiveData
import app.player.DanmakuRoomManager
import app.player.HandlerFactory
import app.player.Result
import com.bilibili.bilibililive.api.entity.LivePKBattleProcessEntity
import com.bilibili.bilibililive.api.entity.LivePkBattleEntrance
import com.bilibili.bilibililive.api.entity.LivePkBattleGift
import com.bilibili.bilibililive.api.entity.LivePkBattleJoinMatch
import com.bilibili.bilibililive.api.entity.LivePkBattleValue
import com.bilibili.bilibililive.api.entity.LiveStreamingBattleStart
import com.bilibili.bilibililive.api.entity.LiveStreamingPkBattleInfo
import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException
import com.bilibili.bilibililive.ui.danmaku.handler.LivePkBattleCommand
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.PkBattleCmdParser
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.model.LivePkBattleCrit
import com.bilibili.bilibililive.ui.livestreaming.util.ObservableValue
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.LiveStreamingBaseViewModel
import tv.danmaku.android.log.BLog

class LivePKBattleViewModel : LiveStreamingBaseViewModel() {

    companion object

    /**
     * Most repository methods take the holder to fill instead of returning one.
     */
    private val repository = LivePkBattleRepository()
    private val errors = MutableLiveData<Throwable>()
    final val battleInfo = MutableLiveData<LiveStreamingPkBattleInfo>()
    private val joinMatch = MutableLiveData<Result<LivePkBattleJoinMatch>>()
    private val entrance = MutableLiveData<LivePkBattleEntrance>()
    private val cancelResult = MutableLiveData<Result<Boolean>>()

    /**
     * Starts true; nothing in this class changes it.
     */
    var loading = ObservableValue(true)
    var battleId: Long = 0
    final val matchCountdown = MutableLiveData<Int>()

    /**
     * Transformations.map runs its function only while the mapped LiveData has an active observer,
     * so join errors reach handleError only while joinMatchInfo is observed. A failed Result maps
     * to null.
     */
    val joinMatchInfo: LiveData<LivePkBattleJoinMatch> = Transformations.map(joinMatch) {
        unwrapJoinMatch(it)
    }

    /**
     * Only requestBattle feeds errors, so this carries codes from fetching battle info, or -1 when
     * no API exception is found.
     */
    val errorCode: LiveData<Int> = Transformations.map(errors) {
        parseErrorCode(it)
    }

    final val battleStarted = MutableLiveData<Boolean?>()
    final val specialGift = MutableLiveData<LivePkBattleGift>()

    val entranceOpen: LiveData<Boolean> = Transformations.map(entrance) {
        checkEntranceOpen(it)
    }

    final val battleProcess = MutableLiveData<LivePKBattleProcessEntity?>()
    final val votes = MutableLiveData<LivePkBattleValue?>()
    final val battleSettled = MutableLiveData<Boolean?>()
    final val matchTimedOut = MutableLiveData<Boolean?>()

    val cancelState: LiveData<Boolean> = Transformations.map(cancelResult) {
        unwrapCancelResult(it)
    }

    final val crit = MutableLiveData<LivePkBattleCrit>()
    final val critEnded = MutableLiveData<Boolean?>()

    fun observeBattleState(roomId: Long, pkBattleId: Long): MutableLiveData<Boolean> {
        // Returns the holder produced by repository.quitPkBattle for this room and battle.
        return repository.quitPkBattle(roomId, pkBattleId)
    }

    fun requestBattle(roomId: Long, pkBattleId: Long) {
        repository.fetchPkBattleInfo(roomId, pkBattleId, battleInfo, errors)
    }

    fun applyBattle(roomId: Long): LiveData<LiveStreamingBattleStart?> {
        // Each call wraps whatever fetchPkBattleStart returns in a new mapped LiveData. A start
        // error reaches handleError only once that LiveData is observed.
        return Transformations.map(repository.fetchPkBattleStart(roomId), {
            unwrapBattleStart(it)
        })
    }

    fun loadEntrance(roomId: Long) {
        repository.fetchPkBattleEntrance(roomId, entrance)
    }

    fun loadJoinMatch(roomId: Long) {
        repository.joinPkBattleMatch(roomId, joinMatch)
    }

    fun loadCancelResult(roomId: Long) {
        repository.cancelPkBattle(roomId, cancelResult)
    }

    fun observePkBattle(socketHelper: DanmakuRoomManager) {
        socketHelper.setPkListener(object : DanmakuRoomManager.PkBattleListener {
            override fun onPkBattle(command: LivePkBattleCommand?) {
                // handleCommand writes with setValue, which LiveData allows only on the main
                // thread, so the command is handed to HandlerFactory.post instead of being handled
                // inside the socket callback.
                HandlerFactory.post(0, Runnable {
                    handleCommand(command)
                })
            }
        })
    }


    private fun unwrapBattleStart(result: Result<LiveStreamingBattleStart>): LiveStreamingBattleStart? {
        result.error?.let {
            handleError(it)
        }
        return result.value
    }

    private fun unwrapJoinMatch(result: Result<LivePkBattleJoinMatch>): LivePkBattleJoinMatch? {
        result.error?.let {
            handleError(it)
        }
        return result.value
    }

    private fun unwrapCancelResult(result: Result<Boolean>): Boolean {
        // An error gives false after handleError. A success with a null value also gives false, so
        // only an error-free true yields true.
        return result.error?.let {
            handleError(it)
            false
        } ?: (result.value ?: false)
    }

    private fun checkEntranceOpen(entrance: LivePkBattleEntrance?): Boolean {
        // A null entrance, from the API or from a socket parse, counts as closed.
        return entrance?.isOpen ?: false
    }

    private fun handleCommand(command: LivePkBattleCommand?) {
        BLog.d("LivePKBattleViewModel", "pkBattleCommandDispatch >>> pkCommand = $command")
        // A null command and any unlisted cmd are ignored, which leaves every holder unchanged.
        command?.let {
            val data = it.data
            when (it.cmd) {
                "PK_BATTLE_VOTES_ADD" -> {
                    // A null parse result leaves votes at its previous value. The same holds for
                    // process and crit.
                    PkBattleCmdParser.parsePkValue(data)?.let {
                        votes.setValue(it)
                    }
                }
                "PK_BATTLE_MATCH_TIMEOUT" -> {
                    matchTimedOut.setValue(true)
                }
                "PK_BATTLE_PRE", "PK_BATTLE_START", "PK_BATTLE_END", "PK_BATTLE_PRO_TYPE" -> {
                    // All four commands set true, including PK_BATTLE_END. This class never sets
                    // false.
                    battleStarted.setValue(true)
                }
                "PK_BATTLE_SETTLE" -> {
                    battleSettled.setValue(true)
                }
                "PK_BATTLE_ENTRANCE" -> {
                    // Socket entrance updates feed the same holder as loadEntrance, so
                    // entranceOpen reflects whichever arrived last.
                    entrance.setValue(PkBattleCmdParser.parsePkEntrance(data))
                }
                "PK_BATTLE_PROCESS" -> {
                    PkBattleCmdParser.parsePkProcess(data)?.let {
                        battleProcess.setValue(it)
                    }
                }
                "PK_BATTLE_SPECIAL_GIFT" -> {
                    // Unlike votes, process and crit, the parse result is set without a null
                    // check.
                    specialGift.setValue(PkBattleCmdParser.parsePkGift(data))
                }
                "PK_BATTLE_CRIT" -> {
                    PkBattleCmdParser.parsePkCrit(data)?.let {
                        // isSelf is true only when acceptCritRoomId equals battleId; while
                        // battleId is still 0, any nonzero room id gives false.
                        it.isSelf = battleId == it.acceptCritRoomId
                        crit.setValue(it)
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun parseErrorCode(e: Throwable): Int {
        var errorCode = -1
        // Looks for an API exception on e itself or one level down in its cause. For example, an
        // IOException whose cause is an API exception returns that exception's mCode, while a
        // plain IOException returns -1.
        val exception: LiveBiliApiException? = if (e is LiveBiliApiException) {
            e
        } else if (e.cause is LiveBiliApiException) {
            e.cause as LiveBiliApiException
        } else {
            null
        }
        exception?.let {
            errorCode = it.mCode
        }
        // handleError runs only when no API exception was found, so API errors are reported solely
        // through the returned code.
        exception ?: handleError(e)
        return errorCode
    }
}
