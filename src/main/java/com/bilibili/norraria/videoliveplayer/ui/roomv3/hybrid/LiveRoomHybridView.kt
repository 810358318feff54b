/*
 * Connects the live room's hybrid view model to web content. Two observed events drive it:
 * showWebViewUnderGiftPanel opens a LiveRoomWebFragment inside the web container, and
 * dispatchUriEvent opens a URL through LiveHybridUriDispatcher with a bridge from hybridHandler.
 * Back presses reach the web container first, and it can consume them.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid

import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import android.arch.lifecycle.Observer
import app.player.LiveLog
import app.player.LiveHybridUriDispatcher
import app.player.ResourceIds2
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.UrlTargetInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.UrlRequest
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindViewFromFactory
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.panel.LiveRoomWebFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.panel.LiveRoomWebFragmentContainer

class LiveRoomHybridView(
            activity: LiveRoomActivityV3
        ) : LiveRoomBaseView(activity), LogTagProvider {

    companion object {}

    override fun getLogTag(): String {
        return "LiveRoomHybridView"
    }

    private val mWebFragmentContainer: LiveRoomWebFragmentContainer by bindViewFromFactory(ResourceIds2.Ids.web_fragment_container)
    private val hybridViewModel: LiveRoomHybridViewModel = rootViewModel.getViewModel()
    /**
     * A single handler for the life of this view, and each dispatched request gets a new bridge
     * from it.
     */
    private val hybridHandler = LiveRoomHybridHandler(activity, rootViewModel)

    init {
        // Null emissions are ignored, so only a non-null info opens a fragment.
        hybridViewModel.showWebViewUnderGiftPanel.observe(activity, "LiveRoomHybridView", Observer<UrlTargetInfo> { info ->
            if (info != null) {
                openWebFragment(info.url, info.target)
            }
        })
        // A link that the room asks for opens with the room's bridge: its report params, its calls and socket commands.
        hybridViewModel.dispatchUriEvent.observe(activity, "LiveRoomHybridView", Observer<UrlRequest> { request ->
            if (request != null) {
                LiveHybridUriDispatcher(request.url, request.requestCode).open(activity, hybridHandler.createBridge())
            }
        })
    }

    /**
     * Returns true when the web container consumes the back press; otherwise the base view
     * decides.
     */
    override fun shouldAllowBack(): Boolean {
        return if (mWebFragmentContainer.handleBackPressed()) {
            LiveLog.logInfo(getLogTag()) { "onBackPressed() ,return true" }
            true
        } else {
            super.shouldAllowBack()
        }
    }

    private fun openWebFragment(url: String, extras: LiveHybridUriDispatcher.DispatchParams?) {
        // When the fragment dismisses itself, the listener removes it from the container so closed
        // fragments are not left behind.
        val webFragment = LiveRoomWebFragment.newInstance(url, extras, object : LiveRoomWebFragment.DismissListener {
            override fun onDismiss(fragment: LiveRoomWebFragment) {
                mWebFragmentContainer.removeWebFragment(fragment)
            }
        })
        // The current screen mode is passed along so the container can place the fragment for it.
        mWebFragmentContainer.addWebFragment(webFragment, getScreenMode())
    }
}
