/*
 * Re-declares eight scroll, touch and invalidation hooks from the SDK's WebViewCallbackClient
 * without bodies, so every implementer must supply each of them. All hooks except invalidate also
 * receive the View the event concerns, letting one implementation serve several views. The touch
 * hooks and overScrollBy return a Boolean result to the caller.
 */
package com.bilibili.app.comm.bh.interfaces

import android.view.MotionEvent
import android.view.View
import com.tencent.smtt.sdk.WebViewCallbackClient

interface WebViewCallback : WebViewCallbackClient {
    override fun computeScroll(view: View?)
    override fun dispatchTouchEvent(event: MotionEvent?, view: View?): Boolean
    override fun invalidate()
    override fun onInterceptTouchEvent(event: MotionEvent?, view: View?): Boolean
    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean, view: View?)
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int, view: View?)
    override fun onTouchEvent(event: MotionEvent?, view: View?): Boolean
    override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean, view: View?): Boolean
}
