/*
 * Holds the observable state of one live room screen as LiveData holders for room, anchor, PK,
 * lottery, user, wallet, follow, danmaku and battle data, plus two Rx data carriers. Most holders
 * are built with the object, but several are built only on first access through a private Lazy and
 * a public getter. Those lazy holders take their starting value from the room parameters, the
 * account's login state or the default shared preferences when first read, not when the object is
 * constructed. Equality, hash and text form depend on roomParam alone, so the mutable fields and
 * LiveData contents never affect them.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel

import android.preference.PreferenceManager
import resources.ResourceIds2
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.DefaultValueLiveData
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRecommendListV2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserSeed
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.lotteryinfo.LiveRoomLotteryInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaAnchorInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomPkInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveRoomUserInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveWallet
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomParamV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleState
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.MainRxData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.SerializedRxData
import com.bilibili.lib.account.BiliAccount
import kotlin.LazyThreadSafetyMode
import kotlin.Pair

/**
 * roomParam is the only constructor input; screenMode and reportParams read from it, and equals,
 * hashCode and toString rest on it.
 */
class LiveRoomData(val roomParam: LiveRoomParamV3) {

    /*房间初始化基础信息*/
    val roomInitInfo: SafeMutableLiveData<NorraRiaRoomEssentialInfo> = SafeMutableLiveData("LiveRoomData_roomInitInfo")
    /*房间信息*/
    var roomInfo: NorraRiaRoomInfo? = null
    /*主播信息*/
    val anchorInfo: SafeMutableLiveData<NorraRiaAnchorInfo> = SafeMutableLiveData("LiveRoomData_anchorInfo")
    /*pk信息*/
    val pkInfo: DefaultValueLiveData<NorraRiaRoomPkInfo> = DefaultValueLiveData(NorraRiaRoomPkInfo(), LIVE_ROOM_DATA_TAG + "_pkInfo")
    /*一次性抽奖信息*/
    val lotteryInfo: SafeMutableLiveData<LiveRoomLotteryInfo> = SafeMutableLiveData("LiveRoomData_lotteryInfoForOnce")
    /*房间banner推荐位信息*/
    val roomBannerInfo: SafeMutableLiveData<NorraRiaRoomBanner> = SafeMutableLiveData("LiveRoomData_roomBannerInfo")
    /*用户心跳种子*/
    val userSeed: SafeMutableLiveData<NorraRiaUserSeed> = SafeMutableLiveData("LiveRoomData_userSeed")
    /*用户的用户态信息*/
    val userInfo: SafeMutableLiveData<BiliLiveRoomUserInfo> = SafeMutableLiveData("LiveRoomData_userInfo")
    /*钱包信息*/
    val walletInfo: SafeMutableLiveData<BiliLiveWallet> = SafeMutableLiveData("LiveRoomData_walletInfo")
    /*直播间下推荐列表（待机）*/
    val recommendData: SafeMutableLiveData<NorraRiaRecommendListV2> = SafeMutableLiveData("LiveRoomData_recommendData")
    /*房间开播状态*/
    val liveStatus: SafeMutableLiveData<Int> = SafeMutableLiveData("LiveRoomData_liveStatus")
    /*全屏/半屏*/
    private val screenModeLazy = lazy {
        // A liveOrientation of 1 starts the holder at VERTICAL_FULLSCREEN; any other value, such
        // as 0 or 2, starts it at VERTICAL_THUMB.
        DefaultValueLiveData(
                if (roomParam.liveOrientation == 1) PlayerScreenMode.VERTICAL_FULLSCREEN
                else PlayerScreenMode.VERTICAL_THUMB,
                "LiveRoomData_screenMode"
        )
    }
    /**
     * Each read goes through the default Kotlin lazy, which is synchronized, so concurrent first
     * reads still share one holder.
     */
    val screenMode: DefaultValueLiveData<PlayerScreenMode>
        get() = screenModeLazy.value
    /*是否登录*/
    private val isLoginLazy = lazy {
        // The login state is read once, at the first access to isLogin; a later login or logout
        // shows here only if someone sets the new value.
        DefaultValueLiveData(
                BiliAccount.get(BiliContext.application()).isLoggedIn,
                "LiveRoomData_isLogin"
        )
    }
    val isLogin: DefaultValueLiveData<Boolean>
        get() = isLoginLazy.value

    private val followNumLazy = lazy {
        // Starts at -1 rather than 0 until a count is set.
        DefaultValueLiveData(
                -1L,
                "LiveRoomData_followNum"
        )
    }
    val followNum:DefaultValueLiveData<Long>
        get() = followNumLazy.value



    /*判断关注状态*/
    private val isFollowedLazy = lazy {
        // Starts as not followed; it is a separate holder from followState, so setting one does
        // not update the other.
        DefaultValueLiveData(
                false,
                "LiveRoomData_isFollowed"
        )
    }
    val isFollowed:DefaultValueLiveData<Boolean>
        get() = isFollowedLazy.value

    /*关注状态*/
    val followState:SafeMutableLiveData<Pair<Boolean /*isFollow*/, Int /*ExtraFollowState*/>> = SafeMutableLiveData("LiveRoomData_followState")

    /**
     * Uses LazyThreadSafetyMode.NONE, unlike the other lazy holders, so there is no locking: the
     * first access must not race across threads, or two MainRxData objects could be created.
     */
    private val mainRxDataLazy = lazy(LazyThreadSafetyMode.NONE) { MainRxData() }
    val mainRxData: MainRxData
        get() = mainRxDataLazy.value

    private val serializedRxDataLazy = lazy { SerializedRxData() }
    val serializedRxData: SerializedRxData
        get() = serializedRxDataLazy.value
    /*是否屏蔽活动的特效*/
    private val shieldGiftLazy = lazy {
        // Reads a boolean from the default shared preferences under the key named by a string
        // resource, falling back to false when unset; the value is read only once, at first
        // access.
        DefaultValueLiveData ( PreferenceManager.getDefaultSharedPreferences(BiliContext.application())
                .getBoolean(BiliContext.application()?.getString(ResourceIds2.StringIds.pref_key_shield_prop_effect),false),
                "LiveRoomData_shieldGift"
        )
    }
    val shieldGift: DefaultValueLiveData<Boolean>
    get() = shieldGiftLazy.value

    private val shieldLotteryDanmuLazy = lazy {
        // Same pattern as shieldGift but with a different preference key, also defaulting to
        // false.
        DefaultValueLiveData( PreferenceManager.getDefaultSharedPreferences(BiliContext.application())
                .getBoolean(BiliContext.application()?.getString(ResourceIds2.StringIds.pref_key_shield_prop_danmu),false),
                "LiveRoomData_shieldLotteryDanmu"
        )
    }
    val shieldLotteryDanmu: DefaultValueLiveData<Boolean>
        get() = shieldLotteryDanmuLazy.value

    private val verticalDanmuLazy = lazy {
        // Unlike the two shield flags, this one defaults to true when the preference has never
        // been stored.
        DefaultValueLiveData( PreferenceManager.getDefaultSharedPreferences(BiliContext.application())
                .getBoolean(BiliContext.application()?.getString(ResourceIds2.StringIds.pref_key_danmaku_orientation_vertical),true),
                "LiveRoomData_verticalDanmu"
        )
    }
    val verticalDanmu: DefaultValueLiveData<Boolean>
        get() = verticalDanmuLazy.value

    /*特权弹幕气泡: 可开启 / 已解锁*/
    val couldPrivilegeBubbleBeOpen: SafeMutableLiveData<Boolean> = SafeMutableLiveData("LiveRoomData_couldPrivilegeBubbleBeOpen")
    val hasUnlockedPrivilegeBubble: SafeMutableLiveData<Boolean> = SafeMutableLiveData("LiveRoomData_hasUnlockedPrivilegeBubble")
    /*收起房间内的浮层弹窗*/
    val hideDialog: SafeMutableLiveData<Boolean> = SafeMutableLiveData("LiveRoomData_hideDialog")
    /*播放器标题: 1 房间标题, 2 轮播标题*/
    val roomTitleId: SafeMutableLiveData<Int> = SafeMutableLiveData("LiveRoomData_roomTitleId")
    /*连击区是否收起*/
    val comboHidden: DefaultValueLiveData<Boolean> = DefaultValueLiveData(false, "LiveRoomData_comboHidden")
    /** Whether the viewer's own card entrance opens the web user card; off unless set. */
    val newH5UserCard: DefaultValueLiveData<Boolean> = DefaultValueLiveData(false, "LiveRoomData_newH5UserCard")

    /** The room's entry parameters as the web pages opened from the room take them (see ReportParams). */
    val reportParams: ReportParams
        get() = ReportParams(roomParam.jumpFrom, roomParam.dataBehaviorId, roomParam.dataSourceId, roomParam.clickId,
                roomParam.sessionId)

    /**
     * The room's entry parameters for the pages the room opens (LiveRoomRoutes.openRightCard hands
     * them on as jumpfrom, data_behavior_id, data_source_id, click_id and sessionId, in this order).
     */
    class ReportParams(val sourceEvent: Int, val areaId: String, val parentAreaId: String, val jumpFrom: String,
                       val sessionId: String)

//////////////////////////////////////Battle
    /*挑战赛天梯*/
    val battleInfo: SafeMutableLiveData<BattleState> = SafeMutableLiveData("LiveRoomData_battleInfo")

    /**
     * Separate from roomParam.sessionId, which reportParams reads; like guid, it takes no part in
     * equals or hashCode.
     */
    var sessionId: String? = null

    /** The player's guid for this visit (the one its reports carry); not part of equals or hashCode. */
    var guid: String? = null

    /**
     * Two instances built from equal roomParam values compare equal even when their LiveData
     * holders carry different values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The type check also smart-casts other, so other.roomParam can be read on the next line.
        if (other !is LiveRoomData) return false

        if (roomParam != other.roomParam) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same single field as equals, so equal objects always hash alike.
        return roomParam.hashCode()
    }

    override fun toString(): String {
        // Only roomParam is printed; none of the holders' current values appear.
        return "LiveRoomData(roomParam=$roomParam)"
    }


    companion object {
        /**
         * Used only to build the pkInfo tag, which gives "LiveRoomData_pkInfo", matching the
         * literal tags of the other holders.
         */
        private const val LIVE_ROOM_DATA_TAG = "LiveRoomData"
    }
}
