/*
 * Bridges calls from a web page in the live room to native room actions. The framework learns the
 * accepted names from getMethodNames and passes each call to handleMethod, which picks a private
 * handler by name. Each handler reads and checks its JSON arguments on the calling thread, then
 * posts a Runnable through HandlerThreads. That Runnable fetches the LiveRoomBehavior delegate
 * only when it runs and calls the matching @UiThread method on it. The one exception is
 * updateTitleInfo, which writes the chosen title straight to LiveSettingsUtils without using the
 * delegate; HandlerFactory builds a new handler around a single shared behavior each time a module
 * is requested.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid

import android.support.annotation.UiThread
import app.player.HandlerThreads
import app.player.JsHost
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserSeed
import com.bilibili.bililive.videoliveplayer.ui.utils.LiveSettingsUtils
import com.bilibili.common.webview.js.JsBridgeModule
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import com.norraria.norraria.liveweb.callhandler.LiveBridgeCallHandlerBase
import tv.danmaku.android.log.BLog

class LiveRoomBridgeCallHandler(behavior: LiveRoomBridgeCallHandler.LiveRoomBehavior) : LiveBridgeCallHandlerBase<LiveRoomBridgeCallHandler.LiveRoomBehavior>(behavior) {
    /**
     * Each name here has a branch in handleMethod, so adding a call means changing both the list
     * and the when block.
     */
    protected override fun getMethodNames(): Array<String> {
        return arrayOf("updateTitleInfo",  //更新title信息
                "refreshGiftPackage",  //刷新道具背包
                "followHost",  //关注
                "refreshWallet",  //获取钱包金额
                "openUserCard",  //打开用户信息卡
                "refreshLivePayInfo",
                "openMailBox",  //打开邮箱
                "receiveBroadcast",
                "insertGuardAnimation",
                "fullScreenAnimate",  //全屏动画
                "openGiftPanel",  //打开赠送/背包面板
                "updateActivityBoxStatus",  //更新活动宝箱状态
                "openFansMedal") //打开粉丝团
    }

    /**
     * The base class handles every call first; names with no branch reach the empty else and do
     * nothing more.
     */
    override fun handleMethod(method: String, obj: JSONObject?, extra: String?) {
        super.handleMethod(method, obj, extra)
        when (method) {
            "openUserCard" -> handleOpenUserCard(obj)
            "followHost" -> handleFollowHost()
            "refreshLivePayInfo" -> handleRefreshLivePayInfo()
            "receiveBroadcast" -> handleReceiveBroadcast(obj)
            "refreshWallet" -> handleRefreshWallet()
            "insertGuardAnimation" -> handlePlayGuardAnim(obj)
            "fullScreenAnimate" -> handleFullScreenAnimate(obj)
            "updateTitleInfo" -> handleUpdateTitleInfo(obj)
            "openFansMedal" -> {
                handleOpenFansMedal(obj)
            }
            "updateActivityBoxStatus" -> {
                handleUpdateGoldBoxStatus(obj)
            }
            "openGiftPanel" -> {
                handleOpenGiftPanel(obj)
            }
            "openMailBox" -> {
                handleOpenMailBox()
            }
            "refreshGiftPackage" -> {
                handleRefreshGiftPackage()
            }
            else -> {
            }
        }
    }

    private fun handleOpenGiftPanel(obj: JSONObject?) {
        // Only the exact value "parcel" gives true; a null object, a missing key or any other
        // value such as "gift" opens the panel with false.
        val isParcel = obj?.getString("panel") == "parcel"
        HandlerThreads.post(0, Runnable {
            // The delegate is read when the Runnable runs, not when the call arrives, so a
            // delegate that has become null by then makes the call a silent no-op.
            val behavior: LiveRoomBehavior? = getDelegate()
            if (behavior != null) {
                (behavior as LiveRoomBehavior).openGiftPanel(isParcel)
            }
        })
    }

    private fun handleReceiveBroadcast(obj: JSONObject?) {
        if (obj == null) {
            return
        }
        // fastjson's getIntValue gives 0 when the key is missing, so the delegate then receives
        // callback id 0.
        val successCallbackId: Int = obj.getIntValue("successCallbackId")
        val cmd: String = obj.getString("cmd") ?: ""
        // Commands are split on commas, and each one is trimmed before the list goes to
        // sendBroadcastCommands.
        val cmds: List<String> = splitCommandList(cmd)
        if (!cmds.isEmpty()) {
            HandlerThreads.post(0, Runnable {
                val behavior: LiveRoomBehavior? = getDelegate()
                if (behavior != null) {
                    (behavior as LiveRoomBehavior).sendBroadcastCommands(successCallbackId, cmds)
                }
            })
        }
    }

    /**
     * Empty tokens are kept: " a, b ,c" gives ["a","b","c"], while "a,,b" gives ["a","","b"].
     */
    private fun splitCommandList(s: String): List<String> {
        val tokens: List<String> = s.trim().split(",")
        val result: MutableList<String> = ArrayList<String>(tokens.size)
        for (token: String in tokens) {
            result.add(token.trim())
        }
        return result
    }

    private fun handleFullScreenAnimate(obj: JSONObject?) {
        if (obj == null) {
            return
        }
        // A missing "disable" key reads as false, which is then passed to setFullScreenAnimate.
        val disable: Boolean = obj.getBooleanValue("disable")
        HandlerThreads.post(0, Runnable {
            val behavior: LiveRoomBehavior? = getDelegate()
            if (behavior != null) {
                (behavior as LiveRoomBehavior).setFullScreenAnimate(disable)
            }
        })
    }

    private fun handleRefreshWallet() {
        HandlerThreads.post(0, Runnable {
            val behavior: LiveRoomBehavior? = getDelegate()
            if (behavior != null) {
                (behavior as LiveRoomBehavior).refreshWallet()
            }
        })
    }

    private fun handleFollowHost() {
        HandlerThreads.post(0, Runnable {
            val behavior: LiveRoomBehavior? = getDelegate()
            if (behavior != null) {
                (behavior as LiveRoomBehavior).followHost()
            }
        })
    }

    private fun handleRefreshGiftPackage() {
        HandlerThreads.post(0, Runnable {
            val behavior: LiveRoomBehavior? = getDelegate()
            if (behavior != null) {
                (behavior as LiveRoomBehavior).refreshGiftPackage()
            }
        })
    }

    private fun handleUpdateTitleInfo(data: JSONObject?) {
        if (data == null) {
            // A null payload is logged and dropped, and nothing is posted.
            BLog.e("LiveRoomBridgeCallHandlerHalf", "updateTitle() receive null JSONObject")
            return
        }
        // A missing "type" reads as 0 and a missing "id" becomes "", and TitleUpdateRunnable turns
        // both cases into the id "0".
        val type: Int = data.getIntValue("type")
        var id: String? = data.getString("id")
        if (id == null) {
            id = ""
        }
        // This call skips the delegate; the Runnable writes the title to settings by itself.
        HandlerThreads.post(0, TitleUpdateRunnable(type, id))
    }

    private fun handlePlayGuardAnim(data: JSONObject?) {
        if (data == null) {
            BLog.e("LiveRoomBridgeCallHandlerHalf", "playGuardAnim() receive null JSONObject")
            return
        }
        val level: Int = data.getIntValue("level")
        // Only levels 1, 2 and 3 get through; a missing key reads as 0 and is rejected here with a
        // log, like 4 or -1.
        if (level < 1 || level > 3) {
            BLog.e("LiveRoomBridgeCallHandlerHalf", "playGuardAnim() receive data: " + data + "，expect that 1 =< level <= 3,but actual level is： " + level)
            return
        }
        HandlerThreads.post(0, Runnable {
            val behavior: LiveRoomBehavior? = getDelegate()
            if (behavior != null) {
                (behavior as LiveRoomBehavior).playGuardAnim2(level)
            }
        })
    }

    private fun handleOpenUserCard(data: JSONObject?) {
        if (data == null) {
            BLog.e("LiveRoomBridgeCallHandlerHalf", "openUserCard(), param is null")
            return
        }
        // Missing ids read as 0 and are passed on unchanged, with no range check.
        val userId: Long = data.getLongValue("userId")
        val anchorId: Long = data.getLongValue("anchorId")
        showUserCard(userId, anchorId)
    }

    private fun showUserCard(userId: Long, anchorId: Long) {
        HandlerThreads.post(0, Runnable {
            val behavior: LiveRoomBehavior? = getDelegate()
            if (behavior != null) {
                (behavior as LiveRoomBehavior).openUserCard2(userId, anchorId)
            }
        })
    }

    private fun handleRefreshLivePayInfo() {
        HandlerThreads.post(0, Runnable {
            val behavior: LiveRoomBehavior? = getDelegate()
            if (behavior != null) {
                (behavior as LiveRoomBehavior).refreshLivePayInfo()
            }
        })
    }

    private fun handleOpenMailBox() {
        HandlerThreads.post(0, Runnable {
            val behavior: LiveRoomBehavior? = getDelegate()
            if (behavior != null) {
                (behavior as LiveRoomBehavior).openMailBox()
            }
        })
    }

    private fun handleUpdateGoldBoxStatus(data: JSONObject?) {
        if (data == null) {
            BLog.e("LiveRoomBridgeCallHandlerHalf", "updateGoldBoxStatusOnUiThread, but data is null")
            return
        }
        val status: Int = data.getIntValue("status")
        val round: Int = data.getIntValue("round")
        BLog.i("LiveRoomBridgeCallHandlerHalf", "updateGoldBoxStatusOnUiThread, status:$status, round:$round")
        // The JSON is read as status then round, but updateGoldBoxStatus takes round first: with
        // status 2 and round 5 the call is updateGoldBoxStatus(5, 2).
        HandlerThreads.post(0, Runnable {
            val behavior: LiveRoomBehavior? = getDelegate()
            if (behavior != null) {
                (behavior as LiveRoomBehavior).updateGoldBoxStatus(round, status)
            }
        })
    }

    /**
     * The payload is ignored, so this call is posted even when obj is null.
     */
    private fun handleOpenFansMedal(obj: JSONObject?) {
        HandlerThreads.post(0, Runnable {
            val behavior: LiveRoomBehavior? = getDelegate()
            if (behavior != null) {
                (behavior as LiveRoomBehavior).openFansMedal()
            }
        })
    }

    interface LiveRoomBehavior : JsHost {
        @UiThread
        fun playGuardAnim2(level: Int)

        @UiThread
        fun openUserCard2(userId: Long, anchorId: Long)

        @UiThread
        fun refreshLivePayInfo()

        @UiThread
        fun refreshWallet()

        @UiThread
        fun followHost()

        @UiThread
        fun refreshGiftPackage()

        /**
         * Receives the callback id from the page together with the trimmed command tokens, in
         * their original order.
         */
        @UiThread
        fun sendBroadcastCommands(successCallbackId: Int, cmds: List<String>)
        @UiThread
        fun setFullScreenAnimate(disable: Boolean)
        @UiThread
        fun openGiftPanel(isParcel: Boolean)
        @UiThread
        fun openMailBox()

        @UiThread
        fun openFansMedal()

        @UiThread
        fun updateGoldBoxStatus(round: Int, status: Int)
    }

    /**
     * Keeps one behavior, so every handler made by createModule or createHandler drives the same
     * room.
     */
    class HandlerFactory(behavior: LiveRoomBehavior) : JsBridgeModuleFactory {
        private val behavior: LiveRoomBehavior

        init {
            this.behavior = behavior
        }

        /**
         * Each call returns a new handler rather than a cached one.
         */
        override fun createModule(): JsBridgeModule {
            return createHandler()
        }

        fun createHandler(): LiveRoomBridgeCallHandler {
            return LiveRoomBridgeCallHandler(behavior)
        }
    }

    // Writes the title id ("0" when the type is 0 or the id is empty) to the settings
    private class TitleUpdateRunnable(private val type: Int, private var id: String) : Runnable {
        /**
         * Both checks fall back to "0": type 0 with id "7" gives "0", type 3 with id "" gives "0",
         * and type 3 with id "7" keeps "7".
         */
        override fun run() {
            if (type == 0 || id.isEmpty()) {
                id = "0"
            }
            val title: NorraRiaUserSeed.Title = NorraRiaUserSeed.Title()
            title.mTitleId = id
            title.mActivity = ""
            // The activity field is always stored as an empty string, and the stored value is
            // whatever Title.toString produces.
            LiveSettingsUtils.setTitle(BiliContext.application(), title.toString())
        }
    }
}
