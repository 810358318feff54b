/*
 * Runs the voice connection feature of a live room: it loads the Agora native library, keeps the
 * current voice status, and turns room broadcasts and API results into LiveData that the UI
 * observes. Each roomInitInfo emission starts a library load and seeds the status and join info
 * from the room's voice info. Broadcast events arriving on mainRxData and serializedRxData are
 * filtered by class and passed to handlers. Each handler first checks the room id, and some also
 * check the user and the current status, before changing anything. A pick can join an Agora
 * channel only after the library load has posted success. Changes to the status or the load flag
 * are re-posted together as AgoraLoaderStatus, and onViewReady and onCleared stop voice and
 * release native resources.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice

import android.Manifest
import android.arch.lifecycle.Observer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.annotation.MainThread
import app.player.AgoraLoader
import app.player.AgoraRtcClient as AgoraPKClient
import app.player.HandlerFactory
import app.player.LiveLog
import app.player.LoadCallback
import app.player.R
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.DefaultValueLiveData
import com.bilibili.norraria.arch.SafeMediatorLiveData
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.arch.setValueIfChanged
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.report.LiveReporter
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.AgoraLoaderStatus
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.CloseLiveEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.showToast
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.MainRxData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.SerializedRxData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.agora.VoiceAgoraBridgeImpl
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.agora.AgoraEngineEventHandler
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.BiliLiveRoomVoiceInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.voice.beans.BiliLiveRoomVoiceJoinList
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinAnchorDelUser
import com.bilibili.norraria.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinApplyCheck
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinInfo
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinSwitch
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinUserStart
import com.bilibili.norraria.videoliveplayer.ui.roomv3.voice.CallDurationManager
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.ui.PermissionHelper
import com.bilibili.okretro.ApiCallback
import kotlin.LazyThreadSafetyMode
import tv.danmaku.android.log.BLog

/**
 * Voice status is a plain Int with values from -3 to 3. The class only compares and assigns these
 * values: for example, 2 is set just before joining a channel, and 3 leads to hanging up.
 */
class LiveRoomVoiceViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {

    override val logTag: String = "LiveRoomVoiceViewModel"

    /**
     * Handler bound to the main looper, used by runOnUiThread. It uses the default synchronized
     * lazy, unlike the other lazies here.
     */
    val mUiHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Starts at -3, the same value used when the root switch is closed and as the fallback in the
     * load-flag observer.
     */
    private val mCurrentVoiceStatus by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<Int>("LiveRoomVoiceViewModel_currentVoiceStatus").apply { value = -3 }
    }
    val currentVoiceStatus: SafeMutableLiveData<Int>
        get() = mCurrentVoiceStatus

    /**
     * Written only through updateVoiceJoinInfo. Its observer in init starts or stops the call
     * timer.
     */
    private val mVoiceJoinInfo by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<VoiceJoinInfo>("LiveRoomVoiceViewModel_voiceJoinInfo") }
    val voiceJoinInfo: SafeMutableLiveData<VoiceJoinInfo>
        get() = mVoiceJoinInfo

    /**
     * Call timer. It is set from voiceJoinInfo while a voice session is on, and stopped when the
     * session ends or in onCleared.
     */
    private val mVoiceTime by lazy(LazyThreadSafetyMode.NONE) { CallDurationManager() }

    /**
     * Formatted duration text taken from the timer, so reading it creates the timer if it does not
     * exist yet.
     */
    private val mCallDurationText by lazy(LazyThreadSafetyMode.NONE) { mVoiceTime.getFormattedCallDuration() }
    val callDurationText: SafeMediatorLiveData<String>?
        get() = mCallDurationText

    /**
     * Written only by playerMute and playerUnMute, each with setValue.
     */
    private val mMuteState by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<Boolean>("LiveRoomVoiceViewModel_muteState") }
    val muteState: SafeMutableLiveData<Boolean>
        get() = mMuteState

    /**
     * Receives this view model. It is created on first use, either by a channel join or by the
     * Agora client's init.
     */
    private val mAgoraBridge by lazy(LazyThreadSafetyMode.NONE) { VoiceAgoraBridgeImpl(this) }

    /**
     * Kept as a Lazy object rather than a plain delegate so that destroyAgoraPKClient can test
     * isInitialized without building the client. Building it also wraps the bridge in an
     * AgoraEngineEventHandler.
     */
    private val mAgoraPKClientDelegate = lazy(LazyThreadSafetyMode.NONE) {
        AgoraPKClient().apply {
            init(BiliContext.application(), AgoraEngineEventHandler(mAgoraBridge))
        }
    }
    internal val mAgoraPKClient: AgoraPKClient by mAgoraPKClientDelegate


    /**
     * Defaults to false, so isAgoraLoaderCompleted reports false until a load result is posted.
     * Only the loader's callbacks and catch block write it, using postValue.
     */
    private val mAgoraLibLoaderCompleted by lazy(LazyThreadSafetyMode.NONE) { DefaultValueLiveData<Boolean>(false, "LiveRoomVoiceViewModel_agoraLibLoaderCompleted") }
    val agoraLibLoaderCompleted: DefaultValueLiveData<Boolean>
        get() = mAgoraLibLoaderCompleted
    /**
     * Loader from the latest load. It is released before being replaced, and released again when
     * the view model is cleared.
     */
    private var agoraSoLoader: AgoraLoader? = null

    /**
     * Each fetch posts a pair with one side set: data (which may itself be null) with a null
     * error, or a null body with the throwable.
     */
    private val mJoinListData = SafeMutableLiveData<Pair<BiliLiveRoomVoiceJoinList?, Throwable?>>("LiveRoomVoiceViewModel_joinListData")
    val joinListData: SafeMutableLiveData<Pair<BiliLiveRoomVoiceJoinList?, Throwable?>>
        get() = mJoinListData

    /**
     * Blocks overlapping join-list requests and is cleared in both callbacks. If neither callback
     * arrives, every later fetchVoiceJoinList call is skipped.
     */
    private var isFetchingJoinList: Boolean = false

    private val mShowVoiceJoinListDialog = SafeMutableLiveData<Boolean>("LiveRoomVoiceViewModel_showVoiceJoinListDialog")
    val showVoiceJoinListDialog: SafeMutableLiveData<Boolean>
        get() = mShowVoiceJoinListDialog

    /**
     * Pair of category and message; checkAndApplyVoice writes it on every rejection path.
     */
    private val mShowRejectDialog = SafeMutableLiveData<Pair<Int, String>>("LiveRoomVoiceViewModel_showRejectDialog")
    val showRejectDialog: SafeMutableLiveData<Pair<Int, String>>
        get() = mShowRejectDialog

    private val mShowModifyDialog = SafeMutableLiveData<Pair<Int, String>>("LiveRoomVoiceViewModel_showModifyDialog")
    val showModifyDialog: SafeMutableLiveData<Pair<Int, String>>
        get() = mShowModifyDialog

    /**
     * Category, the default apply or remind text, and a false flag, set when the apply check
     * passes.
     */
    private val mShowEditDialog = SafeMutableLiveData<Triple<Int, String, Boolean>>("LiveRoomVoiceViewModel_showEditDialog")
    val showEditDialog: SafeMutableLiveData<Triple<Int, String, Boolean>>
        get() = mShowEditDialog

    private val mShowConfirmCancelDialog = SafeMutableLiveData<Int>("LiveRoomVoiceViewModel_showConfirCancelDialog")
    val showConfirmCancelDialog: SafeMutableLiveData<Int>
        get() = mShowConfirmCancelDialog

    private val mDismissModifyReasonFragment = SafeMutableLiveData<Boolean>("LiveRoomVoiceViewModel_dismissModifyReasonFragmentIfNeed")
    val dismissModifyReasonFragment: SafeMutableLiveData<Boolean>
        get() = mDismissModifyReasonFragment

    /**
     * Set to true after an apply is created, so the join list can reload.
     */
    private val mRefreshJoinListWhenUpdateReason = SafeMutableLiveData<Boolean>("LiveRoomVoiceViewModel_refreshJoinListFragmentWhenUpdateReason")
    val refreshJoinListWhenUpdateReason: SafeMutableLiveData<Boolean>
        get() = mRefreshJoinListWhenUpdateReason

    /**
     * Uid from a delete broadcast for this room, posted whether or not it is this user.
     */
    private val mDeleteUserInJoinList = SafeMutableLiveData<Long>("LiveRoomVoiceViewModel_deleteUserInJoinList")
    val deleteUserInJoinList: SafeMutableLiveData<Long>
        get() = mDeleteUserInJoinList


    /**
     * elapsedRealtime of the last accepted voice-icon click, used for the 500 ms debounce.
     */
    private var lastClickTime = 0L

    /**
     * Highest accepted join-info time. A join-info broadcast whose currentTime is not strictly
     * greater is dropped, and callers can reset the value through setLastCurrentTime.
     */
    private var lastCurrentTime = 0L
    fun setLastCurrentTime(currentTime: Long) {
        lastCurrentTime = currentTime
    }

    /**
     * Channel from the last accepted pick. onBroadcastPick compares against it to spot a new
     * round, and hangUpVoice uses it to leave and stop.
     */
    internal var mChannel: String? = null


    companion object

    private fun doCloseLive() {
        if (getVoiceStatus() == 3) {
            hangUpVoice()
        } else {
            runOnUiThread { refreshVoiceStatus() }
        }
    }

    /**
     * Called on every roomInitInfo emission, so each emission releases the current loader and
     * loads again.
     */
    private fun loadAgoraLibAsync() {
        HandlerFactory.post(2, Runnable { safeLoadAgoraLib() })
    }

    /**
     * The outcome reaches agoraLibLoaderCompleted in one of three ways: onResult posts its success
     * flag, onError posts false, or the catch posts false. The catch sees only exceptions thrown
     * synchronously by release, the constructor or load.
     */
    private fun safeLoadAgoraLib() {
        try {
            agoraSoLoader?.release()
            agoraSoLoader = AgoraLoader()
            agoraSoLoader?.load(BiliContext.application(), object : LoadCallback {
                override fun onLoaded() {
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "onPreResolve ")
                    }
                }

                override fun onProgress(progress: Float) {
                    if (LiveLog.isLevelEnabled(3))
                        BLog.i(logTag, "ModAgoraLoad so progress = $progress")
                }

                override fun onResult(success: Boolean) {
                    // postValue is used because this runs inside the loader callback rather than
                    // through a main-thread setValue. The same flag is also reported.
                    agoraLibLoaderCompleted.postValue(success)
                    LiveReporter.reportAgoraLoaderSo(success)
                    if (LiveLog.isLevelEnabled(3))
                        BLog.i(logTag, "onPostResolve  = $success")
                }

                override fun onError(e: Throwable?) {
                    agoraLibLoaderCompleted.postValue(false)
                    LiveReporter.reportAgoraLoaderSo(false)

                    if (LiveLog.isLevelEnabled(1)) {
                        BLog.e(logTag, "onError  = ${e?.message}")
                    }
                }
            })
        } catch (e: Exception) {
            agoraLibLoaderCompleted.postValue(false)
            if (LiveLog.isLevelEnabled(3))
                BLog.i(logTag, "agora  safeLoaderAgoraLib  Exception = ${e.message}")
        }
        if (LiveLog.isLevelEnabled(3))
            BLog.i(logTag, "agora  safeLoaderAgoraLib ")
    }

    /**
     * Joins a broadcast channel only when all of these hold: the channel is non-null, the library
     * is loaded, the channel differs from mChannel, the account is logged in, the uid is this
     * user's, and the status is neither 2 nor 3. Example: mChannel "a", event channel "b", self
     * uid, status -1: mChannel becomes "b", status becomes 2, and joinChannel runs with the uid as
     * text. A repeat of "b" is ignored.
     */
    private fun onBroadcastPick(userStart: VoiceJoinUserStart) {

        val channel = userStart.channel
        if (channel != null) {
            // A pick that arrives before the load succeeds is only logged; it is not kept for
            // later.
            if (!isAgoraLoaderCompleted()) {
                if (LiveLog.isLevelEnabled(1)) BLog.e(logTag, "agora Loading not completed")
            } else {
                val account = BiliAccount.getInstance(BiliContext.application())
                val newRound = mChannel != channel
                val isSelf = isSelfUid(userStart.uid)
                val voiceStatus = getVoiceStatus()
                val canUsual = voiceStatus != 2 && voiceStatus != 3
                val executSuccess = checkRoomAndRun(userStart.roomId, newRound && account.isLoggedIn && isSelf && canUsual) {
                    // mChannel is set before joining, so a repeated pick for the same channel
                    // fails the newRound test.
                    mChannel = channel
                    setVoiceStatus(2)
                    // A missing microphone permission only shows a toast; the join still goes
                    // ahead.
                    checkRecordPermission()
                    mAgoraBridge.joinChannel(channel, userStart.uid.toString())
                }
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(logTag, "onBroadcastPick executSuccess = $executSuccess " +
                            "voiceStatus = $voiceStatus " +
                            "newRound =$newRound " +
                            "channel = $channel " +
                            "isSelf = $isSelf")
                }
            }
        } else {
            if (LiveLog.isLevelEnabled(1)) BLog.e(logTag, "onbroadcastpick error channel must be not null")
        }
    }

    private fun checkRecordPermission() {
        if (!PermissionHelper.hasPermissions(BiliContext.application(), Manifest.permission.RECORD_AUDIO)) {
            showToast(this, R.string.live_voice_garant_microphone_jurisdiction_fail)
            if (LiveLog.isLevelEnabled(3))
                BLog.i(logTag, "user pick record_audio permission is Fail , so will be no sound")
        }
    }

    /**
     * Accepts join info only from other users, only while the status is neither 2 nor 3, and only
     * when its time is newer. Example: lastCurrentTime 100 drops an info with time 100 and accepts
     * one with 101. lastCurrentTime moves only on acceptance.
     */
    private fun onBroadcastUpdateVoiceJoinInfo(joinInfo: VoiceJoinInfo) {
        val legalTime = joinInfo.currentTime > lastCurrentTime
        val isSelf = isSelfUid(joinInfo.uid)
        val voiceStatus = getVoiceStatus()
        val isConnect = voiceStatus == 3 || voiceStatus == 2
        val executSuccess = checkRoomAndRun(joinInfo.roomId, !isSelf && !isConnect && legalTime) {
            lastCurrentTime = joinInfo.currentTime
            updateVoiceJoinInfo(joinInfo)
        }
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "onBroadcastUpDateVoiceJoinInfo " +
                    "executSuccess = $executSuccess " +
                    "isConnect = $isConnect " +
                    "isSelf = $isSelf " +
                    "time = ${joinInfo.currentTime} " +
                    "legalTime = $legalTime")
        }
    }

    /**
     * A uid of 0 from getUid never counts as self, even when the event uid is also 0.
     */
    private fun isSelfUid(uId: Long): Boolean {
        return getUid(roomData) != 0L && uId == getUid(roomData)
    }

    /**
     * Maps the switch to a status: rootStatus 1 with roomStatus 1 gives -1, rootStatus 1 with any
     * other roomStatus gives -2, and any other rootStatus gives -3. This is the same mapping
     * updateVoiceStatusPair applies at init. It applies even while the status is 2 or 3, and it
     * does not hang up.
     */
    private fun onBroadcastVoiceJoinSwitch(joinSwitch: VoiceJoinSwitch) {
        val executSuccess = checkRoomAndRun(joinSwitch.roomId) {
            setVoiceStatus(if (joinSwitch.rootStatus == 1) {
                if (joinSwitch.roomStatus == 1) -1 else -2
            } else {
                -3
            })
        }
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "onBroadcastVoiceJoinSwitch executSuccess = $executSuccess "
                    + "voiceStatus = ${getVoiceStatus()}")
        }
    }

    /**
     * This runs for any deleted uid in this room. The list is told which uid to remove; the toast
     * and stepping status back through refreshVoiceStatus apply only when the uid is this user's.
     */
    private fun onBroadcastVoiceJoinDelUser(userDel: VoiceJoinAnchorDelUser) {
        val executSuccess = checkRoomAndRun(userDel.roomId) {
            mDeleteUserInJoinList.value = userDel.uid
            if (isSelfUid(userDel.uid)) {
                showToast(this, userDel.toast)
                refreshVoiceStatus()
            }
        }
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "onBroadcastVoiceJoinSwitch executSuccess = $executSuccess "
                    + "voiceStatus = ${getVoiceStatus()}")
        }
    }


    /**
     * Nullable only through LiveData's type; a null would match none of the integer checks in this
     * class.
     */
    fun getVoiceStatus(): Int? {
        return mCurrentVoiceStatus.value
    }

    /**
     * Runs the block only when the room id matches this room and the flag is true, which defaults
     * to true. The result is used only for logging.
     */
    private fun checkRoomAndRun(roomId: Long, boolean: Boolean = true, function: (() -> Unit)?): Boolean {
        val executSuccess = roomId == getRoomId(roomData) && boolean
        if (executSuccess) {
            function?.invoke()
        }
        return executSuccess
    }


    /**
     * Every observer uses this view model as its owner. The Rx subscriptions deliver each event
     * type to its own handler.
     */
    init {
        roomData.roomInitInfo.observe(this, "LiveRoomVoiceViewModel", Observer<NorraRiaRoomEssentialInfo> {
            // The load starts before voiceInfo is checked, so the library loads even for rooms
            // that have no voice info.
            loadAgoraLibAsync()
            val roomInfo = roomData.roomInfo
            roomInfo?.voiceInfo?.let {
                val rootStatus = it.rootVoiceStatusIsOpen()
                // A missing voiceJoinInfo counts as a closed room switch.
                val roomStatus = it.voiceJoinInfo?.roomVoiceStatusIsOpen() ?: false
                val isOpen = rootStatus && roomStatus
                updateVoiceStatusPair(rootStatus, roomStatus)
                // Join info from the room is stored only when both switches are open.
                handleRoomVoiceInfo(isOpen, it)
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(logTag, "roomInitInfo { rootIsOpen = $rootStatus roomIsOpen = $roomStatus }")
                }
            }
        })

        voiceJoinInfo.observe(this, "LiveRoomVoiceViewModel", Observer<VoiceJoinInfo> { value ->
            value?.let {
                // While voiceIng holds, the timer is set from the info's currentTime and startAt;
                // otherwise it stops.
                if (it.voiceIng()) {
                    mVoiceTime.setCallDuration(it.currentTime, it.startAt)
                } else {
                    mVoiceTime.stopTimer()
                }
            }
        })

        currentVoiceStatus.observe(this, "LiveRoomVoiceViewModel", Observer<Int> { status ->
            status?.let {
                // Together with the load-flag observer below, every change to either the status or
                // the load flag posts the latest pair as one AgoraLoaderStatus.
                postEvent(this, AgoraLoaderStatus(it, isAgoraLoaderCompleted()))
            }
        })

        agoraLibLoaderCompleted.observe(this, "LiveRoomVoiceViewModel", Observer<Boolean> { completed ->
            completed?.let {
                // Falls back to -3, the initial status, if no status is set.
                val status = currentVoiceStatus.value ?: -3
                postEvent(this, AgoraLoaderStatus(status, completed))
            }
        })

        // 接收跨周期事件/关播信号量
        roomData.serializedRxData.subject.asObservable()
                .filter(SerializedRxData.ClassFilter(CloseLiveEvent::class.java))
                .cast(CloseLiveEvent::class.java)
                .onBackpressureDrop {
                    // Events dropped under backpressure are only logged; a dropped CloseLiveEvent
                    // does not trigger doCloseLive.
                    if (LiveLog.isForceLog()) {
                        BLog.d("serializedRxData", "handle ${CloseLiveEvent::class.java.simpleName} onBackpressureDrop")
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        BLog.i("serializedRxData", "handle ${CloseLiveEvent::class.java.simpleName} onBackpressureDrop")
                    }
                }
                .subscribe({
                    doCloseLive()
                }, { error ->
                    if (LiveLog.isLevelEnabled(1)) {
                        BLog.e("serializedRxData", "handle ${CloseLiveEvent::class.java.simpleName} onerror:${error.message}")
                    }
                })

        // 接收跨周期事件/用户开始连麦
        roomData.mainRxData.subject.asObservable()
                .filter(MainRxData.ClassFilter(VoiceJoinUserStart::class.java))
                .cast(VoiceJoinUserStart::class.java)
                .subscribe({
                    onBroadcastPick(it)
                }, { error ->
                    if (LiveLog.isLevelEnabled(1)) {
                        BLog.e("mainRxData", "handle ${VoiceJoinUserStart::class.java.simpleName} onerror:${error.message}")
                    }
                })

        // 接收跨周期事件/连麦信息状态变化
        roomData.mainRxData.subject.asObservable()
                .filter(MainRxData.ClassFilter(VoiceJoinInfo::class.java))
                .cast(VoiceJoinInfo::class.java)
                .subscribe({
                    onBroadcastUpdateVoiceJoinInfo(it)
                }, { error ->
                    if (LiveLog.isLevelEnabled(1)) {
                        BLog.e("mainRxData", "handle ${VoiceJoinInfo::class.java.simpleName} onerror:${error.message}")
                    }
                })

        // 接收跨周期事件/连麦信息关闭
        roomData.mainRxData.subject.asObservable()
                .filter(MainRxData.ClassFilter(VoiceJoinSwitch::class.java))
                .cast(VoiceJoinSwitch::class.java)
                .subscribe({
                    onBroadcastVoiceJoinSwitch(it)
                }, { error ->
                    if (LiveLog.isLevelEnabled(1)) {
                        BLog.e("mainRxData", "handle ${VoiceJoinSwitch::class.java.simpleName} onerror:${error.message}")
                    }
                })

        // 接收跨周期事件/连麦信息删除用户
        roomData.mainRxData.subject.asObservable()
                .filter(MainRxData.ClassFilter(VoiceJoinAnchorDelUser::class.java))
                .cast(VoiceJoinAnchorDelUser::class.java)
                .subscribe({
                    onBroadcastVoiceJoinDelUser(it)
                }, { error ->
                    if (LiveLog.isLevelEnabled(1)) {
                        BLog.e("mainRxData", "handle ${VoiceJoinAnchorDelUser::class.java.simpleName} onerror:${error.message}")
                    }
                })
    }

    @MainThread
    fun updateVoiceJoinInfo(voiceJoinInfo: VoiceJoinInfo?) {
        // Skips a non-null value equal to the stored one by equals, so observers and the timer are
        // not retriggered. A null is always written.
        if (voiceJoinInfo != null && voiceJoinInfo == this.voiceJoinInfo.value) {
            if (LiveLog.isForceLog()) {
                BLog.d(logTag, "Duplicate data >>>> VoiceJoinInfo ${voiceJoinInfo.roomId}")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                BLog.i(logTag, "Duplicate data >>>> VoiceJoinInfo ${voiceJoinInfo.roomId}")
            }
        } else {
            this.voiceJoinInfo.value = voiceJoinInfo
        }
    }

    /**
     * setValueIfChanged stores only differing values, so observers and AgoraLoaderStatus do not fire
     * for a repeated status.
     */
    @MainThread
    fun setVoiceStatus(status: Int) {
        mCurrentVoiceStatus.setValueIfChanged(status)
    }

    private fun updateVoiceStatusPair(isRootVoiceStatusOpen: Boolean, isRoomVoiceStatusOpen: Boolean) {
        // Root closed gives -3 no matter what the room switch says.
        if (isRootVoiceStatusOpen) {
            setVoiceStatusByOpen(isRoomVoiceStatusOpen)
        } else {
            setVoiceStatus(-3)
        }
    }

    private fun setVoiceStatusByOpen(isOpen: Boolean) {
        setVoiceStatus(if (isOpen) -1 else -2)
    }

    /**
     * Stores the room's join info only when isOpen holds; otherwise the stored value is left
     * unchanged.
     */
    private fun handleRoomVoiceInfo(isOpen: Boolean, data: BiliLiveRoomVoiceInfo) {
        data.voiceJoinInfo?.let {
            if (isOpen) {
                updateVoiceJoinInfo(it)
            }
        }
    }

    /**
     * Always posts, even when already on the main thread, so the action runs after the current
     * message finishes.
     */
    fun runOnUiThread(action: () -> Unit) {
        mUiHandler.post { action() }
    }

    fun getCallDurationMillis(): Long {
        // The timer's value must be non-null, because a null fails the cast to Number and throws.
        return (mVoiceTime.callDuration.value as Number).toLong()
    }

    fun fetchVoiceJoinList() {
        if (isFetchingJoinList) {
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(logTag, "is getting voice join list, return")
            }
        } else {
            isFetchingJoinList = true
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(logTag, "starg get voice join list")
            }
            // Sends the room id and the user uid. The callbacks clear the busy flag first, then
            // publish the result.
            LiveApiClient.getInstance().getVoiceJoinList(getRoomId(roomData),
                    getUid(roomData),
                    object : ApiCallback<BiliLiveRoomVoiceJoinList>() {
                        override fun onSuccess(data: BiliLiveRoomVoiceJoinList?) {
                            isFetchingJoinList = false
                            if (LiveLog.isLevelEnabled(3)) {
                                BLog.i(logTag, "get voice join list -> on Success, data is null? -> ${data == null}")
                            }
                            mJoinListData.value = data to null

                            // On success, passes this user's join uid, the type, and the status
                            // object to resetVoiceState. With null data all three are null, and
                            // resetVoiceState then does nothing.
                            resetVoiceState(data?.getMyJoinDetail()?.uId,
                                    data?.getType(),
                                    data?.getStatus())
                        }

                        override fun onError(t: Throwable?) {
                            isFetchingJoinList = false
                            if (LiveLog.isLevelEnabled(1)) {
                                if (t == null) {
                                    BLog.e(logTag, "get voice join list -> on Error")
                                } else {
                                    BLog.e(logTag, "get voice join list -> on Error", t)
                                }
                            }
                            mJoinListData.value = null to t
                        }
                    })
        }
    }

    fun createVoiceApply(type: String, category: Int, remark: String = "") {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "voiceApplyCreate -> start category = $category type = $type msg = $remark")
        }
        // On success, marks the join list for refresh and steps the status back through
        // refreshVoiceStatus. On error, only a BiliApiException shows its message.
        LiveApiClient.getInstance().voiceApplyCreate(type, category, getUid(roomData),
                getRoomId(roomData), remark, object : ApiCallback<Void>() {
            override fun onSuccess(data: Void?) {
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(logTag, "voiceApplyCreate -> on Success category = $category type = $type")
                }
                refreshJoinListWhenUpdateReason.value = true
                refreshVoiceStatus()
            }

            override fun onError(t: Throwable?) {
                if (LiveLog.isLevelEnabled(1)) {
                    if (t == null) {
                        BLog.e(logTag, "voiceApplyCreate -> on Error category = $category type = $type")
                    } else {
                        BLog.e(logTag, "voiceApplyCreate -> on Error category = $category type = $type", t)
                    }
                }
                if (t is BiliApiException) {
                    showToast(this@LiveRoomVoiceViewModel, t.message)
                }
            }
        })
    }

    /**
     * The hang-up toast shows even when there is no channel. With a channel, the method leaves
     * Agora first and then asks the server to stop. It changes neither mChannel nor the status.
     */
    fun hangUpVoice() {
        showToast(this, R.string.live_room_hung_up)
        mChannel?.let {
            mAgoraBridge.leaveChannel(3)
            LiveApiClient.getInstance().stopVoiceConnect(getRoomId(roomData), mChannel, object : ApiCallback<Void>() {
                override fun onSuccess(data: Void?) {
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "stop voice connect -> on Success mChannel = $mChannel ")
                    }
                }

                override fun onError(t: Throwable?) {
                    if (LiveLog.isLevelEnabled(1)) {
                        if (t == null) {
                            BLog.e(logTag, "stop voice connect -> on Error mChannel = $mChannel")
                        } else {
                            BLog.e(logTag, "stop voice connect -> on Error mChannel = $mChannel", t)
                        }
                    }
                }
            })
        }

    }

    fun checkAndApplyVoice(category: Int) {
        // When the user is the anchor, the request is rejected locally without an API call.
        // Category 1 uses the can't-connect text and any other category uses the can't-remind
        // text.
        if (getUid(roomData) == getAnchorUid(roomData)) {
            val msg = if (category == 1) {
                BiliContext.application()?.getString(R.string.live_voice_can_not_connect_with_myself)
            } else {
                BiliContext.application()?.getString(R.string.live_voice_can_not_remind_myself)
            }
            showRejectDialog.value = category to (msg ?: "")
        } else {
            LiveApiClient.getInstance().checkApplyCondition(getRoomId(roomData), category, object : ApiCallback<VoiceJoinApplyCheck>() {
                override fun onSuccess(data: VoiceJoinApplyCheck?) {
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, "checkout apply condition -> on Success, data is null? -> ${data == null}")
                    }
                    // Three outcomes: null data rejects with a generic message, a status other
                    // than 1 rejects with the server toast, and status 1 opens the edit dialog
                    // with default text for the category.
                    if (data == null) {
                        val msg = BiliContext.application()?.getString(R.string.live_voice_can_invoke_unknown_error) ?: ""
                        showRejectDialog.value = category to msg
                    } else if (data.status != 1) {
                        reportConditionShow(data)
                        showRejectDialog.value = category to data.toast
                    } else {
                        val content = if (category == 1) {
                            BiliContext.application()?.getString(R.string.live_voice_voice_default_apply_text)
                        } else {
                            BiliContext.application()?.getString(R.string.live_voice_voice_default_remind_text)
                        }
                        showEditDialog.setValue(Triple(category, content ?: "", false))
                    }
                }

                override fun onError(t: Throwable?) {
                    if (LiveLog.isLevelEnabled(1)) {
                        if (t == null) {
                            BLog.e(logTag, "checkout apply condition -> on Error")
                        } else {
                            BLog.e(logTag, "checkout apply condition -> on Error", t)
                        }
                    }
                    // A BiliApiException supplies its own message; any other error, or null, uses
                    // the generic text.
                    val msg = when (t) {
                        is BiliApiException -> t.message
                        else -> BiliContext.application()?.getString(R.string.live_voice_can_invoke_unknown_error)
                    }
                    showRejectDialog.value = category to (msg ?: "")
                }
            })
        }
    }

    /**
     * With a non-null type, the status is recomputed only when the join info is not this user's
     * and the status is neither 2 nor 3. The join info is then stored in either case. Example:
     * type 2 with joinUId equal to this user gives status 0.
     */
    private fun resetVoiceState(joinUId: Long?, type: Int?, voiceJoinInfo: VoiceJoinInfo?) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "resetVoiceState -> type = $type joinUId = $joinUId voiceJoinInfo.uid = ${voiceJoinInfo?.uid} ")
        }
        if (type != null) {
            val status = getVoiceStatus()
            if ((voiceJoinInfo?.uid != getUid(roomData)) && status != 2 && status != 3) {
                // A null or different join uid means this user is not in the list, so the
                // disconnected mapping applies.
                if (joinUId == null || joinUId != getUid(roomData)) {
                    //没有参与到会话中...
                    setVoiceStatusDisconnected(type)
                } else {
                    //参与到连麦中...
                    setVoiceStatusConnected(type)
                }
            }
            updateVoiceJoinInfo(voiceJoinInfo)
        }
    }

    private fun setVoiceStatusConnected(category: Int) {
        applyVoiceStatus(category, 0, 1)
    }

    private fun setVoiceStatusDisconnected(category: Int) {
        applyVoiceStatus(category, -2, -1)
    }

    /**
     * Category 1 sets requestStatus unless the status is 2 or 3. Category 2 sets idleStatus
     * unconditionally. Any other category changes nothing. So connected gives 1 or 0, and
     * disconnected gives -1 or -2.
     */
    private fun applyVoiceStatus(category: Int, idleStatus: Int, requestStatus: Int) {
        if (category == 1) {
            if (getVoiceStatus() != 3 && getVoiceStatus() != 2) {
                setVoiceStatus(requestStatus)
            }
        } else if (category == 2) {
            setVoiceStatus(idleStatus)
        }
    }

    /**
     * Steps the status back: 0 becomes -2, and 1, 2 or 3 become -1. Any other value stays as it
     * is.
     */
    fun refreshVoiceStatus() {
        if (getVoiceStatus() == 0) {
            setVoiceStatus(-2)
        } else if (getVoiceStatus() == 1 ||
                getVoiceStatus() == 2 ||
                getVoiceStatus() == 3) {
            setVoiceStatus(-1)
        }
    }

    fun showModifyReason(category: Int, originReason: String) {
        mShowModifyDialog.value = category to originReason
    }

    fun playerMute() {
        mMuteState.setValue(true)
        if (LiveLog.isForceLog()) {
            BLog.d(logTag, "playerMute")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "playerMute")
        }
    }

    fun playerUnMute() {
        mMuteState.setValue(false)
        if (LiveLog.isForceLog()) {
            BLog.d(logTag, "playerUnMute")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "playerUnMute")
        }
    }

    fun getCurrentChannel(): String? {
        return mChannel
    }

    /**
     * Example: clicks at 1000, 1300 and 1500 ms. The click at 1300 is dropped because 300 is under
     * 500, and lastClickTime stays at 1000. The click at 1500 passes, since 500 is not under 500.
     */
    fun onVoiceIconClick() {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < 500) {
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(logTag, "click to fast, return")
            }
            return
        }
        lastClickTime = now
        // In landscape, asks the player for portrait playback before the list dialog opens.
        if (LiveEventReporter.isLandscape(getScreenMode(this))) {
            postEvent(this, MessageArgsEvent("BasePlayerEventRequestPortraitPlaying"))
        }
        reportVoiceClick()
        showVoiceJoinListDialog.setValue(true)
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "onVoiceIconClick")
        }
    }

    private fun isAgoraLoaderCompleted(): Boolean {
        return agoraLibLoaderCompleted.value ?: false
    }

    /**
     * Each view-ready signal from the base class ends any pending request or active call.
     */
    override fun onViewReady() {
        breakLiveRoom()
    }

    private fun breakLiveRoom() {
        // Status 1 cancels the category-1 apply, and status 2 or 3 hangs up. Every other status
        // only logs.
        when (getVoiceStatus()) {
            1 -> {
                showToast(this, R.string.live_room_break_stop_request_voice_tips)
                createVoiceApply("cancel", 1)
            }
            2, 3 -> {
                showToast(this, R.string.live_room_break_stop_voice_tips)
                hangUpVoice()
            }
        }
        if (LiveLog.isForceLog()) {
            BLog.d(logTag, "breakLiveRoom")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "breakLiveRoom")
        }

    }

    /**
     * The loader is released on the thread that loads it, after any load already there; the Agora
     * client and the timer are released before the base class is cleared.
     */
    override fun onCleared() {
        HandlerFactory.post(2, Runnable { agoraSoLoader?.release() })
        destroyAgoraPKClient()
        mVoiceTime.stopTimer()
        super.onCleared()
    }

    /**
     * Acts only if the client was built. Building the client also created the bridge, so touching
     * mAgoraBridge here does not create a new one.
     */
    private fun destroyAgoraPKClient() {
        if (mAgoraPKClientDelegate.isInitialized()) {
            mAgoraPKClient.requestDestroy()
            mAgoraBridge.removeJoinTimeout()
            if (LiveLog.isForceLog()) {
                BLog.d(logTag, "mAgoraPKClient call destroy")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                BLog.i(logTag, "mAgoraPKClient call destroy")
            }
        }
    }


}
