/*
 * Exposes one bridge method, openNewVideo, to page scripts and forwards its JSON params to
 * WebVideoSwitcher.openVideo. When the call carries a callback id, it answers with code 0 and an
 * empty message straight after handing off, without waiting for the switch.
 */
package tv.danmaku.biliplayer.features.web

import app.player.JsBridgeHandler
import com.alibaba.fastjson.JSONObject

class UgcVideoJsBridgeHandler(switcher: WebVideoSwitcher?) : JsBridgeHandler<WebVideoSwitcher?>(switcher) {
    override fun getMethodNames(): Array<String> {
        return arrayOf(OPEN_NEW_VIDEO)
    }

    override fun getHandlerName(): String {
        return "JsBridgeCallHandlerUgcVideo"
    }

    override fun handleMethod(method: String, params: JSONObject?, callbackId: String?) {
        // Any other method name is ignored, and no callback is sent.
        when (method) {
            OPEN_NEW_VIDEO -> {
                handleOpenNewVideo(params, callbackId)
            }
        }
    }

    private fun handleOpenNewVideo(param: JSONObject?, callbackId: String?) {
        // With no switcher, the switch is skipped but the callback is still sent.
        delegate?.openVideo(param)
        if (!callbackId.isNullOrEmpty()) {
            val data = JSONObject()
            data.put("code", 0)
            data.put("message", "")
            sendCallback(callbackId, data)
        }
    }

    companion object {
        private const val OPEN_NEW_VIDEO = "openNewVideo"
    }
}
