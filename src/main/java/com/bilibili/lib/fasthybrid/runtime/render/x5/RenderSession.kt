/*
 * Sends WebView size changes to the page as page-event messages over naPipeline, and also scroll
 * and reach-bottom events when the page config enables them. registerEvent attaches the listeners.
 * unregisterEvent removes only the global layout listener.
 */
package com.bilibili.lib.fasthybrid.runtime.render.x5

import android.graphics.Point
import android.os.Build
import android.view.ViewTreeObserver
import com.bilibili.lib.fasthybrid.packages.SAPageConfig
import com.bilibili.lib.fasthybrid.utils.pxToDp
import com.bilibili.lib.fasthybrid.utils.pxToDp
import tv.danmaku.android.log.BLog

class RenderSession(private val pageConfig: SAPageConfig?,
                    private val webView: SmallAppWebView) {
    /**
     * A resize is posted only when the size differs from a recorded nonzero size. For example,
     * 1080x1920 followed by 1080x1000 posts onWindowResize with pxToDp values, while a repeated
     * 1080x1000 posts nothing.
     */
    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Size seen at the previous global layout
        private var lastSize = Point()

        override fun onGlobalLayout() {
            val point = Point(webView.width, webView.height)

            // the first layout (no size recorded yet) is not reported
            val isFirstNotification = lastSize.x == 0 && lastSize.y == 0

            if (!(lastSize == point || isFirstNotification)
                    && lastSize != point) {
                webView.naPipeline.postMessage("{type: 'page-event', event: 'onWindowResize', data: {windowWidth: ${pxToDp(point.x)}, windowHeight: ${pxToDp(point.y)}}}")
            }
            // Remember the last seen size
            lastSize = point
        }
    }


    /**
     * The layout listener is attached even when pageConfig is null, so unregisterEvent is still
     * needed.
     */
    fun registerEvent() {
        webView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        if (pageConfig == null) {
            BLog.d("fastHybrid", "PageEventHandler registerEvent but pageConfig is null")
            return
        }
        if (pageConfig.enableScrollEvent) {
            // The message goes through the WebView handed to the listener, but pxToDp uses this
            // session's context.
            webView.addScrollListener { scrollTop, newWebView ->
                newWebView.naPipeline.postMessage("{type: 'page-event', event: 'onPageScroll', scrollTop: ${pxToDp(
                        scrollTop, webView.context)}}")
            }
            // Reach-bottom is registered only when scroll events are on and the distance is
            // positive.
            if (pageConfig.onReachBottomDistance > 0) {
                webView.addReachBottomListener(pageConfig.onReachBottomDistance) { newWebView ->
                    newWebView.naPipeline.postMessage("{type: 'page-event', event: 'onReachBottom'}")
                }
            }
        }
    }

    fun unregisterEvent() {
        // removeOnGlobalLayoutListener exists only from API 16, so older versions use the older
        // removal method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        } else {
            webView.viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)
        }
    }
}
