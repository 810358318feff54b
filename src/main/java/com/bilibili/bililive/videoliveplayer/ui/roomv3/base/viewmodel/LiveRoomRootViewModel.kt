/*
 * Builds and owns the live room modules for one activity and drives the room's first load. The
 * constructor gets each module from the activity's ViewModel provider and records it in
 * viewModelMap under its class, so other code can reach it through getViewModel. After
 * construction, initLiveRoom checks the room id, publishes a loading or prepare state and requests
 * room info. applyRoomInfo writes the reply into the shared roomData, publishes success or error
 * on roomState and passes the info to the basic module. shouldRetainData and onViewReady forward
 * to every registered module in registration order.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel


import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.ViewModelFactory
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import app.player.LiveApiObservables
import app.player.LiveLog
import app.player.SessionTrackerManager
import com.bilibili.api.BiliApiException
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomInfo
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.LivePageVisitTask
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomParamV3
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.extra.LiveRoomBasicViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.LiveRoomBattleViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomGiftViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomPropStreamViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.animation.LiveRoomAnimViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.send.LiveRoomSendGiftViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.LiveRoomHybridViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.lottery.box.LiveLotteryBoxViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.gift.LiveRoomGiftLotteryViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard.LiveRoomGuardLotteryViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.notice.LiveRoomNoticeViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.operating3.LiveRoomOperationViewModelV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operation.LiveRoomOperationViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.pk.LiveRoomPKViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.sp.LiveRoomSPPlayerViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.scorecard.LiveRoomScoreCardViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.skin.LiveRoomSkinViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.socket.LiveRoomSocketViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.interaction.LiveRoomInteractionViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.LiveRoomVoiceViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.wallet.LiveRoomWalletViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.wishbottle.LiveRoomWishBottleViewModel
import com.bilibili.norraria.videoliveplayer.ui.live.base.logd
import com.bilibili.norraria.videoliveplayer.ui.live.base.logi
import com.bilibili.norraria.videoliveplayer.ui.live.base.loge

/**
 * <pre>
 * 只管理当前Activity下的所有LiveRoomBaseViewModel
 * 将当前LiveRoom下的所有LiveRoomBaseViewModel添加至Root下
 *
 *  LiveRoomRootViewModel管理所有LiveRoom下的LiveRoomBaseViewModel的初始化,响应首刷信息的接口请求
 * </pre>
 *
 */
class LiveRoomRootViewModel(activity: FragmentActivity, roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {

    /**
     * Keys are module classes and values are the instances of exactly that class. Being a
     * LinkedHashMap, it iterates in the order init inserts entries, and that order is the order
     * shouldRetainData asks modules and onViewReady notifies them.
     */
    val viewModelMap = LinkedHashMap<Class<out LiveRoomBaseViewModel>, LiveRoomBaseViewModel>()

    /**
     * Load state of the whole room: initLiveRoom sets it to error, loading or prepare, and the
     * request result later replaces it with success or error.
     */
    val roomState = SafeMutableLiveData<LiveRoomLoadState>("liveroom-state")

    /** The room's module of that class; the room registers each in init, so a missing one is a fault. */
    fun <T : LiveRoomBaseViewModel> getViewModel(clazz: Class<T>): T {
        // T is erased here, so the cast cannot check the type and acts only as a null check.
        // Correctness rests on every entry being stored under its own class, as init does, so only
        // a missing key reaches the throw.
        @Suppress("UNCHECKED_CAST")
        return viewModelMap[clazz] as? T ?: throw IllegalStateException(clazz.name + " was not injected !")
    }

    /**
     * Lets callers write getViewModel<LiveRoomGiftViewModel>(), with the class taken from the
     * reified type argument and passed to the class-based overload.
     */
    inline fun <reified T : LiveRoomBaseViewModel> getViewModel(): T = getViewModel(T::class.java)

    override fun getLogTag() = TAG

    init {
        // Every block follows one pattern. The provider is scoped to the activity, so get returns
        // the instance already in the activity's store for that class and only otherwise builds
        // one from the factory lambda.
        val playerViewModel = ViewModelProviders.of(activity, ViewModelFactory {
           LiveRoomPlayerViewModel(roomData)
        }).get(LiveRoomPlayerViewModel::class.java)

        // A new module needs a block like this, keyed by its own class; otherwise getViewModel
        // throws for it and the two fan-out methods never reach it.
        viewModelMap[LiveRoomPlayerViewModel::class.java] = playerViewModel

        //初始化用户模块
        val userViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomUserViewModel(roomData)
        }).get(LiveRoomUserViewModel::class.java)
        viewModelMap[LiveRoomUserViewModel::class.java] = userViewModel

        //随后初始化Socket模块
        val socketViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomSocketViewModel(roomData)
        }).get(LiveRoomSocketViewModel::class.java)
        viewModelMap[LiveRoomSocketViewModel::class.java] = socketViewModel

        val tabViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomTabViewModel(roomData)
        }).get(LiveRoomTabViewModel::class.java)
        viewModelMap[LiveRoomTabViewModel::class.java] = tabViewModel

        val interactionViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomInteractionViewModel(roomData)
        }).get(LiveRoomInteractionViewModel::class.java)
        viewModelMap[LiveRoomInteractionViewModel::class.java] = interactionViewModel

        val giftViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomGiftViewModel(roomData)
        }).get(LiveRoomGiftViewModel::class.java)
        viewModelMap[LiveRoomGiftViewModel::class.java] = giftViewModel

        val walletViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomWalletViewModel(roomData)
        }).get(LiveRoomWalletViewModel::class.java)
        viewModelMap[LiveRoomWalletViewModel::class.java] = walletViewModel

        val propStreamViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomPropStreamViewModel(roomData)
        }).get(LiveRoomPropStreamViewModel::class.java)
        viewModelMap[LiveRoomPropStreamViewModel::class.java] = propStreamViewModel

        // applyRoomInfo looks this entry up and throws if it is absent, so it must stay
        // registered.
        val basicViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomBasicViewModel(roomData)
        }).get(LiveRoomBasicViewModel::class.java)
        viewModelMap[LiveRoomBasicViewModel::class.java] = basicViewModel

        val cardViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomCardViewModel(roomData)
        }).get(LiveRoomCardViewModel::class.java)
        viewModelMap[LiveRoomCardViewModel::class.java] = cardViewModel

        val spPlayerViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomSPPlayerViewModel(roomData)
        }).get(LiveRoomSPPlayerViewModel::class.java)
        viewModelMap[LiveRoomSPPlayerViewModel::class.java] = spPlayerViewModel

        val pkViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomPKViewModel(roomData)
        }).get(LiveRoomPKViewModel::class.java)
        viewModelMap[LiveRoomPKViewModel::class.java] = pkViewModel

        val lotteryBoxViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveLotteryBoxViewModel(roomData)
        }).get(LiveLotteryBoxViewModel::class.java)
        viewModelMap[LiveLotteryBoxViewModel::class.java] = lotteryBoxViewModel

        val sendGiftViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomSendGiftViewModel(roomData)
        }).get(LiveRoomSendGiftViewModel::class.java)
        viewModelMap[LiveRoomSendGiftViewModel::class.java] = sendGiftViewModel

        val guardLotteryViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomGuardLotteryViewModel(roomData)
        }).get(LiveRoomGuardLotteryViewModel::class.java)
        viewModelMap[LiveRoomGuardLotteryViewModel::class.java] = guardLotteryViewModel

        val noticeViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomNoticeViewModel(roomData)
        }).get(LiveRoomNoticeViewModel::class.java)
        viewModelMap[LiveRoomNoticeViewModel::class.java] = noticeViewModel

        val operationViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomOperationViewModel(roomData)
        }).get(LiveRoomOperationViewModel::class.java)
        viewModelMap[LiveRoomOperationViewModel::class.java] = operationViewModel

        val hybridViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomHybridViewModel(roomData)
        }).get(LiveRoomHybridViewModel::class.java)
        viewModelMap[LiveRoomHybridViewModel::class.java] = hybridViewModel

        val animViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomAnimViewModel(roomData)
        }).get(LiveRoomAnimViewModel::class.java)
        viewModelMap[LiveRoomAnimViewModel::class.java] = animViewModel

        val wishBottleViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomWishBottleViewModel(roomData)
        }).get(LiveRoomWishBottleViewModel::class.java)
        viewModelMap[LiveRoomWishBottleViewModel::class.java] = wishBottleViewModel

        val giftLotteryViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomGiftLotteryViewModel(roomData)
        }).get(LiveRoomGiftLotteryViewModel::class.java)
        viewModelMap[LiveRoomGiftLotteryViewModel::class.java] = giftLotteryViewModel

        val scoreCardViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomScoreCardViewModel(roomData)
        }).get(LiveRoomScoreCardViewModel::class.java)
        viewModelMap[LiveRoomScoreCardViewModel::class.java] = scoreCardViewModel

        val skinViewModel = ViewModelProviders.of(activity, ViewModelFactory{
            LiveRoomSkinViewModel(roomData)
        }).get(LiveRoomSkinViewModel::class.java)
        viewModelMap[LiveRoomSkinViewModel::class.java] = skinViewModel

        val operationViewModelV3 = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomOperationViewModelV3(roomData)
        }).get(LiveRoomOperationViewModelV3::class.java)
        viewModelMap[LiveRoomOperationViewModelV3::class.java] = operationViewModelV3

        val battleViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomBattleViewModel(roomData)
        }).get(LiveRoomBattleViewModel::class.java)
        viewModelMap[LiveRoomBattleViewModel::class.java] = battleViewModel

        val voiceViewModel = ViewModelProviders.of(activity, ViewModelFactory {
            LiveRoomVoiceViewModel(roomData)
        }).get(LiveRoomVoiceViewModel::class.java)
        viewModelMap[LiveRoomVoiceViewModel::class.java] = voiceViewModel
    }

    /**
     * Call once, after construction. Both the invalid id path and the request path leave roomState
     * with a value, so observers always see either an error or progress.
     */
    fun initLiveRoom() {
        logd { "initLiveRoom" }
        val roomParam = roomData.roomParam
        //首先判断是否有有效的直播间Id, 如果没有,也依旧需要改变房间状态roomState
        if (roomParam.roomId <= 0) {
            loge { "invalid roomid = ${roomParam.roomId}" }
            // An error state is published without any network request; 60004 is passed through as
            // given.
            roomState.setValue(LiveRoomLoadErrorStateData(BiliApiException(60004)))
            return
        }
        // Reported before the request starts, using the track code's string form.
        SessionTrackerManager.getInstance().reportWillRequestPlayInfo(roomParam.trackCode.toString())
        // -1 marks an orientation that is not yet known. Example: -1 gives a loading state with
        // true, 1 gives prepare(true), and 0 gives prepare(false).
        if (roomParam.liveOrientation == -1) {
            roomState.setValue(LiveRoomLoadingStateData(true))
        } else {
            roomState.setValue(LiveRoomLoadPrepareStateData(roomParam.liveOrientation == 1))
        }
        logd { "orientation : ${roomParam.liveOrientation}" }
        // The result arrives in the subscribe callbacks of loadRoomInfo, not as a return value.
        loadRoomInfo(roomParam)
    }

    /**
     * Success goes to applyRoomInfo and failure turns the throwable into an error state, so each
     * outcome of the request updates roomState.
     */
    private fun loadRoomInfo(roomParam: LiveRoomParamV3) {
        LiveApiObservables.getRoomInfo(roomParam)
                .subscribe({
                    // Logged only after applyRoomInfo returns, so the message does not appear if
                    // that call throws.
                    applyRoomInfo(it)
                    logi { "getRoomInfo success init room" }
                }) { throwable ->
                    roomState.setValue(LiveRoomLoadErrorStateData(throwable))
                    // Logged after the error state is set, so the log does not delay observers
                    // seeing the failure.
                    loge(throwable) { throwable.message }
                }
    }

    /**
     * 处理直播间信息: 校验房间号, 更新横竖屏与房间状态, 并分发给其他模块
     */
    private fun applyRoomInfo(roomInfo: NorraRiaRoomInfo?) {
        // A null roomInfo or a null essentialInfo both yield null here and end in the error
        // branch, as does a non-positive id from the server.
        val roomInitInfo = roomInfo?.essentialInfo
        if (roomInitInfo != null && roomInitInfo.roomId > 0) {
            val roomParam = roomData.roomParam
            // From here on the shared param carries the id the server returned in place of the
            // requested one.
            roomParam.roomId = roomInitInfo.roomId
            //如果是没有设置过直播方向
            if (roomParam.liveOrientation == -1) {
                // With no orientation known yet, the screen mode comes from the server alone and
                // no mismatch is reported.
                resetScreenMode(roomInitInfo.liveScreenType)
            } else if (roomInitInfo.liveScreenType != roomParam.liveOrientation) {
                //请求接口检测到直播间的横竖屏和之前设置的不一致
                EventReporter.report(LivePageVisitTask.PageVisitTaskBuilder().setEventId("live_room_oritention_inconsistent").build())
                // Example: a param orientation of 0 and a server type of 1 report the mismatch
                // event, switch to VERTICAL_FULLSCREEN and later publish success(true). When both
                // values match, the screen mode is left unchanged.
                resetScreenMode(roomInitInfo.liveScreenType)
            }
            // The success flag is computed from the server type, since the param's orientation is
            // only updated on the next line.
            roomState.setValue(LiveRoomLoadSuccessStateData(roomInitInfo.liveScreenType == 1))
            // Overwritten in all three cases, so a later call sees the server's value and never
            // -1.
            roomParam.liveOrientation = roomInitInfo.liveScreenType
            roomData.liveStatus.setValue(roomInitInfo.liveStatus)
            // Assigned before roomInitInfo is published, so anything reacting to that value can
            // already read roomData.roomInfo.
            roomData.roomInfo = roomInfo

            //分发roomInitInfo
            roomData.roomInitInfo.setValue(roomInitInfo)

            logi { "roomInitInfo load success: liveStatus = ${roomInitInfo.liveStatus}, orientation = ${roomParam.liveOrientation}" }
            // The basic module goes last, after roomData holds the new id, orientation, status and
            // info.
            val basicModel = viewModelMap[LiveRoomBasicViewModel::class.java]

            if (basicModel is LiveRoomBasicViewModel) {
                basicModel.initBasicData(roomInfo)
            } else {
                // Raised inside the subscribe success callback, so it does not reach
                // initLiveRoom's caller directly.
                throw IllegalStateException("${LiveRoomBasicViewModel::class.java.name} was not injected !")
            }

        } else {
            // Same error as an invalid local id, with the same exception and code.
            roomState.setValue(LiveRoomLoadErrorStateData(BiliApiException(60004)))
            loge { "init roomInfo exception show room not exist" }
        }
    }

    /**
     * Only type 1 maps to VERTICAL_FULLSCREEN; any other value, such as 0 or 2, maps to
     * VERTICAL_THUMB.
     */
    private fun resetScreenMode(screenType: Int) {
        roomData.screenMode.setValue(if (screenType == 1) PlayerScreenMode.VERTICAL_FULLSCREEN else PlayerScreenMode.VERTICAL_THUMB)
        LiveLog.logInfo("live_first_frame") { "resetScreenMode to $screenType" }
    }

    /**
     * Asks modules in registration order and returns true at the first one that does, so later
     * modules are not asked. If none does, the base implementation decides.
     */
    override fun shouldRetainData(): Boolean {
        for (it in viewModelMap.values) {
            if (it.shouldRetainData()) {
                logi { "onBackPressed: ${it.javaClass.simpleName}: handled " }
                return true
            }
        }
        return super.shouldRetainData()
    }

    override fun onViewReady() {
        // Forwarded in registration order; the root adds no work of its own.
        viewModelMap.values.forEach { it.onViewReady() }
    }

    companion object {
        private const val TAG = "LiveRoomRootViewModel"
    }
}
