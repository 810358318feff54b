/*
 * Intercepts hybrid URIs so that live-host links carrying hierarchy=gift open as a web view
 * beneath the gift panel.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid

import android.net.Uri
import app.player.LiveHybridUriDispatcher
import app.player.LiveUriUtils
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.UrlTargetInfo

class GiftPanelUriInterceptor(private val hybridVM: LiveRoomHybridViewModel) : LiveHybridUriDispatcher.UriInterceptor {
    override fun intercept(uri: Uri, extra: LiveHybridUriDispatcher.DispatchParams?): Boolean {
        if (LiveUriUtils.isLiveHost(uri) && uri.getQueryParameter("hierarchy") == "gift") {
            // Posts the full URI string with the possibly null dispatch params, and only when both
            // checks pass.
            hybridVM.showWebViewUnderGiftPanel.setValueSafely(UrlTargetInfo(uri.toString(), extra))
            return true
        }

        return false
    }
}
