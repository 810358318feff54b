/*
 * Shows a lottery text and image in an inflated layout and manages two Rx subscriptions.
 * setLotteryText unsubscribes mSubscription before updating the text and its background.
 * onDetachedFromWindow unsubscribes both subscriptions. aid, h5Url and mCountDownDuration are only
 * stored here.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.ResourceIds2
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import rx.Subscription

class BlsLotteryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    var aid: Int = 0
    var h5Url: String = ""

    /**
     * This is the subscription that setLotteryText, cancelSubscription and onDetachedFromWindow
     * unsubscribe.
     */
    private var mSubscription: Subscription? = null
    fun getMSubscription(): Subscription? {
    return this.mSubscription
    }

    fun setMSubscription(subscription: Subscription?) {
        this.mSubscription = subscription
    }

    /**
     * Only onDetachedFromWindow unsubscribes this one; setLotteryText leaves it running.
     */
    var mShakeSubscription: Subscription? = null
        get() = field
        set(value) {
            field = value
        }
    var mCountDownDuration: Int = 0
        get() = field
        set(value) {
            field = value
        }

    init {
        // Inflates without a parent and adds the root as a child, so findViewById below finds
        // tv_bls and iv_bls through this layout.
        addView(LayoutInflater.from(context).inflate(ResourceIds2.Layouts.bili_live_bls_lottery_view, null))
    }

    fun setLotteryText(text: String) {
        cancelSubscription()
        findViewById<TextView>(ResourceIds2.Ids.tv_bls).setBackgroundResource(ResourceIds2.DrawableIds.bg_round_background_black_trans)
        findViewById<TextView>(ResourceIds2.Ids.tv_bls).text = text
    }

    fun setImageUrl(url: String) {
        // An empty URL is ignored, leaving whatever image iv_bls already shows.
        if (url.length == 0) {
            return
        }
        var imageLoader = ImageLoader.getInstance()
        imageLoader.loadImage(url, findViewById<ScalableImageView>(ResourceIds2.Ids.iv_bls))
    }

    public fun cancelSubscription()
    {
        // Skips a null or already-unsubscribed subscription. The field is not cleared afterward.
        if (mSubscription != null && !mSubscription!!.isUnsubscribed()) {
            mSubscription!!.unsubscribe()
        }
    }

    protected override fun onDetachedFromWindow() {
        cancelSubscription()
        if (mShakeSubscription != null && !mShakeSubscription!!.isUnsubscribed()) {
            mShakeSubscription!!.unsubscribe()
        }
        super.onDetachedFromWindow()
    }

}
