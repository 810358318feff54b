/*
 * Web dialog fragment that shows the captcha page. newInstance merges the dispatch query params
 * into the URL and stores that URL, plus an optional scene type, in the fragment arguments. It
 * also keeps the dispatch params as the extra param. onCreate reads the same params back to report
 * a show event.
 */
package app.player

import android.net.Uri
import android.os.Bundle
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.norraria.norraria.liveweb.ui.fragment.LiveWebDialogFragment

class CaptchaDialog2 : LiveWebDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = ReporterMap()
        // Each value comes from the extra param's query map. If the extra param or its map is
        // missing, null is reported for that key.
        params.addParams("roomid", getExtraParam()?.queryParams?.get("captcha_roomid"))
        params.addParams("type", getExtraParam()?.queryParams?.get("captcha_type"))
        params.addParams("danmu", getExtraParam()?.queryParams?.get("captcha_danmu"))
        LiveEventReporter.reportCommonEvent("room_identifying_code_show", params)
    }

    companion object {
        fun newInstance(
            originUrl: String,
            extraData: LiveHybridUriDispatcher.DispatchParams?
        ): CaptchaDialog2 {
            val captchaDialog = CaptchaDialog2()
            val bundle = Bundle()
            var url = originUrl
            // The query params, such as the captcha_roomid, captcha_type and captcha_danmu built
            // by CaptchaRequestBuilder, are appended so the page receives them. Without params the
            // URL is used exactly as given.
            if (extraData?.queryParams != null) {
                url = LiveUriUtils.appendParams(
                    Uri.parse(originUrl),
                    extraData.queryParams!!
                ).toString()
            }
            bundle.putString("url", url)
            // The scene_type argument is only written when bizId is present; otherwise the
            // fragment falls back to whatever default its base class uses.
            if (extraData?.bizId != null) {
                bundle.putInt("scene_type", extraData.bizId!!.toInt())
            }

            captchaDialog.arguments = bundle
            captchaDialog.setExtraParam(extraData)
            return captchaDialog
        }
    }

}
