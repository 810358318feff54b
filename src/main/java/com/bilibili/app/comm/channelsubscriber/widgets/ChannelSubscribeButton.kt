/*
 * Stateful button view that keeps its subscribe state in a SubscribeButtonController. bind wraps
 * the given observer in a delegate that forwards each call and also updates the display. With
 * updateStyle 2 it shows the opposite state as soon as a click reaches the intercept check; with
 * updateStyle 1 it shows the final state after a successful request. Every onResult call also goes
 * to the observer's onRefresh once one is bound.
 */
package com.bilibili.app.comm.channelsubscriber.widgets

import android.content.Context
import android.util.AttributeSet
import app.player.AbsStatefulButton
import com.bilibili.app.comm.channelsubscriber.LegacyChannelObserver
import com.bilibili.app.comm.channelsubscriber.utils.SubscribeButtonController

/**
 * For channel subscribe/unsubscribe
 *
 */
@Deprecated(message = "Use StatefulButton directly")
class ChannelSubscribeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbsStatefulButton(context, attrs, defStyleAttr) {
    private val controller = SubscribeButtonController<ChannelSubscribeButton>()
    private var callback: LegacyChannelObserver? = null
    /**
     * Updates the display through the base class, then notifies; before bind the callback is null,
     * so only the display changes.
     */
    override fun onResult(subscribed: Boolean) {
        super.onResult(subscribed)
        callback?.onRefresh(subscribed)
    }

    init {
        // Starts showing unsubscribed; no observer exists yet, so no onRefresh is sent.
        onResult(false)
    }

    fun bind(
        channelId: Long,
        subscribed: Boolean,
        type: Int,
        observer: LegacyChannelObserver
    ) {
        // Assigned before controller.bind, so bind's own onResult call already reaches
        // observer.onRefresh.
        callback = object : LegacyChannelObserver {
            override fun isInProgress(): Boolean {
                return observer.isInProgress()
            }

            override fun onStart(subscribed: Boolean) {
                observer.onStart(subscribed)
            }

            override fun shouldIntercept(subscribed: Boolean): Boolean {
                // style 2: show the new state as soon as the button is clicked
                if (updateStyle == 2) {
                    // Runs before the observer decides, so the toggled state shows even if the
                    // click is then intercepted; subscribed true displays false.
                    onResult(!subscribed)
                }
                return observer.shouldIntercept(subscribed)
            }

            override fun onFinish(subscribed: Boolean) {
                // style 1: show the new state once the request has finished
                if (updateStyle == 1) {
                    onResult(subscribed)
                }
                observer.onFinish(subscribed)
            }

            override fun onFailure(subscribed: Boolean, e: Throwable?) {
                // Forwards only; a failure never changes the display here.
                observer.onFailure(subscribed, e)
            }

            override fun isActive(): Boolean {
                return observer.isActive()
            }

            override fun onRefresh(subscribed: Boolean) {
                observer.onRefresh(subscribed)
            }
        }
        controller.bind(this, channelId, subscribed, type, callback!!)
    }

    fun getSubscribeState(): Boolean {
        return controller.isSubscribed()
    }

    /**
     * Changes the stored state without sending a request, then refreshes both the display and the
     * observer.
     */
    fun setSubscribeState(subscribed: Boolean) {
        controller.setSubscribed(subscribed)
        onResult(subscribed)
    }

    fun unsubscribe() {
        // Starts an unsubscribe directly, without the observer checks that buttonClick makes.
        controller.unsubscribe(context)
    }
}
