/*
 * Drives the streaming home screen through LiveData fields. requestRoomInfo loads the account off
 * the main thread, then asks the repository to load room info into roomInfoLiveData and
 * errorLiveData. onLiveRoomInfoSuccess and onLiveRoomInfoFail turn a room, or an API failure, into
 * a LiveStreamingRoomState, a numeric code and a cleared loading state. Title edits pass through
 * applyRoomTitle, which validates the title, remembers it in pendingTitle and pendingTitleType,
 * and asks the repository to update it. onUpdateLiveRoom then consumes that result, commits
 * pendingTitle into roomInfo on success and echoes the title type through titleResultLiveData.
 */
package com.bilibili.bilibililive.ui.livestreaming.home.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import android.view.View
import app.ResourceIds.DrawableIds
import app.ResourceIds.StringRes
import app.player.ResourceToastMessage
import app.player.Result
import app.player.SchedulerProvider
import app.player.StringUtils
import app.player.TextToastMessage
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2
import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.LiveStreamingBaseViewModel
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.model.AccountInfo
import rx.Observable
import rx.Subscriber
import tv.danmaku.android.log.BLog

class StreamingHomeViewModel(private val mStreamingRepository: RoomStartViewModel) : LiveStreamingBaseViewModel() {
    val roomInfoLiveData = MutableLiveData<LiveStreamingRoomInfoV2>()
    val errorLiveData = MutableLiveData<Throwable>()
    val titleUpdateLiveData = MutableLiveData<Result<Boolean>>()
    val loadingLiveData = MutableLiveData<Int>()
    val codeLiveData = MutableLiveData<Int>()
    val roomStateLiveData = MutableLiveData<LiveStreamingRoomState>()
    val titleResultLiveData = MutableLiveData<Int>()
    private val faceLiveData = MutableLiveData<String>()
    /**
     * Decremented each time an identified room arrives with room_id 0. createRoom runs only while
     * the decremented value stays above zero, so it is requested at most twice.
     */
    private var retryCount = 3
    /**
     * Holds the last room passed to onLiveRoomInfoSuccess; its title is overwritten after a
     * successful title update.
     */
    var roomInfo: LiveStreamingRoomInfoV2? = null
        private set
    private var pendingTitle = ""
    /**
     * 0 for setRoomTitle, 1 for submitRoomTitle, 2 for submitRoomName; the type is reported back
     * through titleResultLiveData.
     */
    private var pendingTitleType = 0

    fun requestRoomInfo() {
        // While busy, loadingLiveData carries a string resource id; every completion path sets it
        // to 1.
        loadingLiveData.setValue(StringRes.loading_progress)
        // The account is fetched on the io scheduler, and the result is observed on the main
        // scheduler so the LiveData setValue calls happen on the main thread.
        Observable.create(AccountInfoOnSubscribe).subscribeOn(SchedulerProvider.ioScheduler()).observeOn(SchedulerProvider.mainScheduler()).subscribe(object : Subscriber<Any?>() {
            override fun onCompleted() {}

            override fun onError(e: Throwable) {
                // An account failure only clears loading; nothing is posted to errorLiveData.
                loadingLiveData.setValue(1)
            }

            override fun onNext(t: Any?) {
                handleAccountLoaded(t as AccountInfo)
            }

            // The account value itself is unused; only its successful arrival triggers the room
            // load.
            private fun handleAccountLoaded(myInfo: AccountInfo) {
                mStreamingRepository.loadRoomInfo(roomInfoLiveData, errorLiveData)
            }

        })
    }

    fun onLiveRoomInfoSuccess(roomInfo: LiveStreamingRoomInfoV2?) {
        this.roomInfo = roomInfo
        // Runs before the null check, so a null room publishes a null face.
        faceLiveData.setValue(roomInfo?.face)
        roomInfo?.apply {
            // A status outside 0 to 3 leaves room state and code untouched, but loading is still
            // cleared below.
            when (identify_status) {
                // identification in progress
                0 -> {
                    roomStateLiveData.setValue(LiveStreamingRoomState.build {
                        title = roomInfo.title
                        identifyTitleVisibility = View.VISIBLE
                        identifyLabelVisibility = View.VISIBLE
                        identifyLabelText = BiliContext.application()?.resources?.getString(StringRes.live_streaming_in_identify)
                        identifyLabelClickable = false
                        identifyLabelBgRes = DrawableIds.bg_live_streaming_in_identify
                        this
                    })
                    // The same code 4099 is used for both the in-progress and the not-identified
                    // states.
                    codeLiveData.setValue(4099)
                }
                // identified
                1 -> {
                    roomStateLiveData.setValue(LiveStreamingRoomState.build {
                        title = roomInfo.title
                        roomId = roomInfo.room_id.toString()
                        identifyTitleVisibility = View.INVISIBLE
                        identifyLabelVisibility = View.INVISIBLE
                        identifyLabelText = BiliContext.application()?.resources?.getString(StringRes.live_streaming_in_identify)
                        identifyLabelClickable = false
                        identifyLabelBgRes = DrawableIds.bg_live_streaming_in_identify
                        this
                    })
                    // Example: starting from 3, the first empty room leaves 2 and calls
                    // createRoom, the second leaves 1 and calls it again, and the third leaves 0
                    // and calls nothing.
                    if (roomInfo.room_id == 0L) {
                        // no room yet: ask the repository to create one while retries remain
                        retryCount--
                        if (retryCount > 0) {
                            mStreamingRepository.createRoom(getEvents(), roomInfoLiveData, errorLiveData)
                        }
                        // Skips the frozen check for a room without an id; loading is still
                        // cleared at the end.
                        return@apply
                    }
                    if (roomInfo.isComponentFrozen()) {
                        // Code 4098 is set only for an identified room that has an id and a frozen
                        // component.
                        codeLiveData.setValue(4098)
                    }
                }
                // not identified yet
                2, 3 -> {
                    roomStateLiveData.setValue(LiveStreamingRoomState.build {
                        title = roomInfo.title
                        identifyTitleVisibility = View.VISIBLE
                        identifyLabelVisibility = View.VISIBLE
                        identifyLabelText = BiliContext.application()?.resources?.getString(StringRes.live_streaming_go_to_identify)
                        identifyLabelClickable = true
                        identifyLabelBgRes = DrawableIds.bg_live_streaming_go_identify
                        this
                    })
                    codeLiveData.setValue(4099)
                }
            }
        }
        loadingLiveData.setValue(1)
    }

    fun onLiveRoomInfoFail(e: Throwable?) {
        val cause = e?.cause
        // Looks at most one cause deep for the API exception.
        var ex = when {
            e is LiveBiliApiException -> e
            cause is LiveBiliApiException -> cause
            else -> null
        }

        ex?.apply {
            when (mCode) {
                -801 -> {
                    codeLiveData.setValue(4097)
                    roomStateLiveData.setValue(LiveStreamingRoomState.build {
                        identifyLabelVisibility = View.VISIBLE
                        identifyLabelText = BiliContext.application()?.resources?.getString(StringRes.tip_room_identify)
                        identifyLabelClickable = true
                        identifyLabelBgRes = DrawableIds.bg_live_streaming_go_identify
                        this
                    })
                }
                -700 -> {
                    try {
                        val context = BiliContext.application()
                        val account = BiliAccount.get(context)
                        val myInfo = account.getAccountInfo2()
                        if (myInfo != null && context != null) {
                            roomStateLiveData.setValue(LiveStreamingRoomState.build {
                                title = String.format(context.resources.getString(StringRes.template_room_title), myInfo.userName)
                                identifyLabelVisibility = View.VISIBLE
                                identifyLabelText = context.resources.getString(StringRes.tip_room_identify)
                                identifyLabelClickable = true
                                identifyLabelBgRes = DrawableIds.bg_live_streaming_go_identify
                                this
                            })
                            getEvents().setValue(ResourceToastMessage(StringRes.tip_room_identify))
                        }
                    } catch (ex: Exception) {
                        BLog.e("StreamingHomeViewModel", "未开通直播间，初始化信息失败：${ex.message}")
                    }
                }
                else -> handleError(e)
            }

        } ?: handleError(e)
        loadingLiveData.setValue(1)
    }

    fun onUpdateLiveRoom(result: Result<Boolean>?) {
        result?.apply {
            error?.also {
                when (it) {
                    is LiveBiliApiException -> {
                        when {
                            // A non-empty message takes precedence, so a -702 error that carries a
                            // message shows only that text.
                            !TextUtils.isEmpty(it.message) -> getEvents().setValue(TextToastMessage(it.message ?: ""))
                            it.mCode == -702 -> {
                                if (roomInfo != null) {
                                    // Republishes the stored title, so the rejected title is
                                    // replaced on screen.
                                    roomStateLiveData.setValue(LiveStreamingRoomState.build {
                                        title = roomInfo?.title
                                        this
                                    })
                                }
                                getEvents().setValue(ResourceToastMessage(StringRes.tip_room_title_invalid))
                            }
                            else -> handleError(it)
                        }
                    }
                    else -> handleError(it)
                }
            } ?: kotlin.run {
                // Only a true value commits the title. False, or a null value with no error, just
                // clears loading. pendingTitle itself is not cleared.
                value?.takeIf { it }?.apply {
                    roomInfo?.title = pendingTitle
                    getEvents().setValue(ResourceToastMessage(StringRes.tip_room_title_update_success))
                    titleResultLiveData.setValue(pendingTitleType)
                    pendingTitleType = 0
                }
            }
            loadingLiveData.setValue(1)
        }
    }


    /**
     * Fields that a build block does not assign stay null.
     */
    data class LiveStreamingRoomState(
            var title: String? = null,
            var roomId: String? = null,
            var identifyTitleVisibility: Int? = null,
            var identifyLabelText: String? = null,
            var identifyLabelClickable: Boolean? = null,
            var identifyLabelBgRes: Int? = null,
            var identifyLabelVisibility: Int? = null
    ) {
        companion object {
            /**
             * Creates a fresh state, runs the block with it as receiver, and returns whatever the
             * block returns; that is why each caller ends with this.
             */
            fun build(body: LiveStreamingRoomState.() -> LiveStreamingRoomState) = body(LiveStreamingRoomState())
        }
    }

    fun setRoomTitle(s: String?) {
        s?.also { applyRoomTitle(it, 0) }
    }
    fun isIdentified() = roomInfo?.identify_status == 1
    fun hasRoomId() = ((roomInfo?.room_id ?: 0L) > 0L)
    /**
     * Defaults to true when no room is loaded, whereas isGlobal defaults to false.
     */
    fun isComponentFrozen(): Boolean = roomInfo?.isComponentFrozen() ?: true

    fun isGlobal(): Boolean = roomInfo?.isGlobal() ?: false

    fun getFrozenDate() = roomInfo?.getFrozenDate()

    fun submitRoomTitle(title: String ) {
        applyRoomTitle(title, 1)
    }

    fun submitRoomName(title: String ) {
        applyRoomTitle(title, 2)
    }

    private fun applyRoomTitle(title: String, titleType: Int) {
        // An unchanged, non-empty title reports its type at once without a repository call or a
        // loading state.
        if (!TextUtils.isEmpty(title) && roomInfo?.title == title) {
            titleResultLiveData.setValue(titleType)
            return
        }
        when {
            // Checks run in order: empty title, then text width over 40, then a missing room; only
            // the first failing check shows a toast.
            TextUtils.isEmpty(title) -> getEvents().setValue(ResourceToastMessage(StringRes.tip_room_title_empty))
            StringUtils.getTextWidth(title) > 40 -> getEvents().setValue(ResourceToastMessage(StringRes.tip_room_title_maxLength))
            roomInfo == null -> getEvents().setValue(ResourceToastMessage(StringRes.tip_room_not_exists))
            else -> {
                loadingLiveData.setValue(StringRes.loading_progress)
                pendingTitle = title
                pendingTitleType = titleType
                // The pending fields must be set before this call so that onUpdateLiveRoom can
                // commit the title and report its type when the result arrives.
                mStreamingRepository.updateRoomTitle(roomInfo?.room_id ?: 0L, title, titleUpdateLiveData)
            }
        }
    }

}
