/*
 * Assembles the DispatchParams used to open the captcha page: a mode code from the player screen
 * mode, captcha_* query params, an orientation callback and the bridge module factories. Callers
 * chain setRoomId, setDanmu and addBehavior before build, and only the values present at build
 * time are used. The orientation callback locks the player orientation on success and unlocks it
 * on failure by posting events to the room's player view model.
 */
package app.player

import android.net.Uri
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.common.webview.js.JsBridgeModuleFactory

class CaptchaRequestBuilder(
    private val screenMode: PlayerScreenMode,
    private val type: String,
    private val view: LiveRoomBaseView
) {

    /**
     * Keyed by bridge name, so calling addBehavior a second time replaces the earlier factory.
     */
    private val bridgeHandlers = HashMap<String, JsBridgeModuleFactory>()
    private var roomId: String? = null
    private var danmu: String? = null

    /**
     * Both branches require LiveRoomPlayerViewModel in the root view model map and throw if it is
     * absent.
     */
    private val orientationListener = object : UriCallback {
        override fun onSuccess(uri: Uri?) {
            val playerViewModel = view.rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
            if (playerViewModel !is LiveRoomPlayerViewModel) {
                throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
            }
            playerViewModel.playerEvents.setValueSafely(
                MessageArgsEvent("BasePlayerEventLockOrientation")
            )

        }

        override fun onFailure(uri: Uri?) {
            val playerViewModel = view.rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
            if (playerViewModel !is LiveRoomPlayerViewModel) {
                throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
            }
            playerViewModel.playerEvents.setValueSafely(
                MessageArgsEvent("BasePlayerEventUnlockOrientation")
            )
        }
    }

    companion object {

    }

    fun build(): LiveHybridUriDispatcher.DispatchParams {
        return buildParams()
    }

    private fun buildParams(): LiveHybridUriDispatcher.DispatchParams {
        val modeCode = getModeCode()
        // These keys are the ones CaptchaDialog2 reads back for its show report. A room id or
        // danmu that was never set is stored as null.
        val params = LinkedCache<String, String?>()
        params["captcha_danmu"] = danmu
        params["captcha_type"] = type
        params["captcha_roomid"] = roomId
        return LiveHybridUriDispatcher.DispatchParams(modeCode, orientationListener, params as Map<String, String>, bridgeHandlers)
    }

    private fun getModeCode(): Int {
        // For example, LANDSCAPE yields 2, VERTICAL_FULLSCREEN yields 3 and any other mode yields
        // 1.
        return when (screenMode) {
            PlayerScreenMode.LANDSCAPE -> 2
            PlayerScreenMode.VERTICAL_FULLSCREEN -> 3
            else -> 1
        }
    }

    fun addBehavior(
        behavior: CaptchaBridgeBehavior
    ): CaptchaRequestBuilder {
        // The factory holds this behavior, so every handler it creates delivers verifyCaptcha
        // results to it.
        bridgeHandlers[CaptchaHandler.BRIDGE_NAME] = CaptchaHandler.CaptchaHandlerFactory(behavior)
        return this
    }

    fun setDanmu(danmu: String): CaptchaRequestBuilder {
        this.danmu = danmu
        return this
    }

    fun setRoomId(roomId: String): CaptchaRequestBuilder {
        this.roomId = roomId
        return this
    }
}
