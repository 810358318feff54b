/*
 * Shows one promoted channel in the channel square: its name, a count, a subscribe button and two
 * video slots. A factory inflates the layout, and bind stores the promo data in promoInfo and
 * fills the views. One click handler then routes taps on the name, count or either video slot
 * using that stored data. The subscribe callback writes the reported subscribed state back into
 * promoInfo, so later reads of the same object see it.
 */
package com.bilibili.pegasus.channel.square

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.player.ChannelSubscribeCallback
import common.R
import app.player.SpmidParamsKt.buildSpmidMap
import app.player.SpmidParamsKt.channelSquareSpmidMap
import app.player.setTextOrHide
import app.player.setTextWithIcon

import com.bilibili.app.comm.channelsubscriber.widgets.ChannelSubscribeButton
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.ui.BaseFragment
import com.bilibili.pegasus.api.model.ChannelSquareInfo.SquarePromoInfo
import com.bilibili.pegasus.api.model.ChannelSquareInfo.SquarePromoVideoItem
import com.bilibili.pegasus.channel.ChannelEventReporter
import com.bilibili.pegasus.router.PegasusRouter

import java.lang.ref.WeakReference

import kotlin.collections.getOrNull

import tv.danmaku.bili.widget.VectorTextView

class ChannelSquarePromoViewHolder(fragment: BaseFragment, itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
    /**
     * The fragment is held weakly so isActive reports false once the fragment has been collected.
     */
    private val fragmentRef = WeakReference(fragment)
    private val channelName: TextView = itemView.findViewById(R.id.channel_name)
    private val channelNum: TextView = itemView.findViewById(R.id.channel_num)
    private val subscribeButton: ChannelSubscribeButton = itemView.findViewById(R.id.subscribe)

    /**
     * Null until the first valid bind, and every click handler depends on it.
     */
    private var promoInfo: SquarePromoInfo? = null

    /**
     * The two slots are fixed. Index 0 pairs with channel_video_1 and index 1 with
     * channel_video_2, and onClick relies on the same pairing.
     */
    private val videoHolders: Array<ChannelSquareVideoViewHolder> = arrayOf(
            ChannelSquareVideoViewHolder(itemView.findViewById(R.id.channel_video_1)),
            ChannelSquareVideoViewHolder(itemView.findViewById(R.id.channel_video_2))
    )

    companion object {
        fun createPromo(fragment: BaseFragment, parent: ViewGroup): ChannelSquarePromoViewHolder {
            return ChannelSquarePromoViewHolder(fragment, LayoutInflater.from(parent.context)
                    .inflate(R.layout.bili_channel_item_square_promo_channel, parent, false))
        }
    }

    init {
        channelName.paint.isFakeBoldText = true
        channelName.setOnClickListener(this)
        channelNum.setOnClickListener(this)
        videoHolders.forEach { holder ->
            holder.itemView.setOnClickListener(this)
        }
    }

    fun bind(info: SquarePromoInfo) {
        // An invalid info returns early, leaving the views and promoInfo as they were.
        if (!info.isValid()) {
            return
        }
        promoInfo = info
        channelName.text = info.channelName
        channelNum.text = info.channelNum
        // Each slot gets the video at its own index. A null list passes null, and that slot's
        // views are left untouched.
        videoHolders.withIndex().forEach { (index, holder) ->
            holder.bind(info.videos?.get(index))
        }
        // The channel id string is parsed to a Long, and a null or non-numeric id such as "abc"
        // becomes 0. Subscribed state defaults to false.
        subscribeButton.bind(info.channelId?.toLongOrNull() ?: 0L, promoInfo?.subscribed
                ?: false, 92, object : ChannelSubscribeCallback(subscribeButton.context) {
            // true while the hosting fragment and its activity are alive
            override fun isActive(): Boolean {
                // Reads through the weak reference and returns false if the fragment is gone or
                // detached, or its activity is null or finishing.
                val act = fragmentRef.get()?.activity
                val ui = fragmentRef.get()
                return !(ui == null || ui.isDetached || act == null || act.isFinishing == true)
            }

            // Success and failure both store the subscribed value passed to the callback, so
            // promoInfo follows whatever state the button ends in.
            override fun onFinish(subscribed: Boolean) {
                super.onFinish(subscribed)
                promoInfo?.subscribed = subscribed
            }

            override fun onFailure(subscribed: Boolean, error: Throwable?) {
                super.onFailure(subscribed, error)
                promoInfo?.subscribed = subscribed
            }
        })
    }

    override fun onClick(view: View?) {
        val handleVideoClick: (context: Context, video: SquarePromoVideoItem) -> Unit = { context, video ->
            PegasusRouter.openUrl(context, video.uri, "91", params = channelSquareSpmidMap())
            ChannelEventReporter.reportRmdCardClick(video, promoInfo?.channelId)
        }
        // Taps before any valid bind do nothing.
        val info = promoInfo ?: return
        when (view?.id) {
            R.id.channel_name, R.id.channel_num -> {
                // The channel id is reported only when present, but the channel uri opens either
                // way.
                promoInfo?.channelId?.let {
                    ChannelEventReporter.reportCenterRmdChannelClick(it)
                }
                PegasusRouter.openUrl(view?.context, info.uri, params = buildSpmidMap("traffic.channel-square.0.0"))
            }
            // getOrNull makes a tap on a slot with no matching video a no-op. For example, a
            // one-item list ignores taps on channel_video_2.
            R.id.channel_video_1 -> info.videos?.getOrNull(0)?.let {
                handleVideoClick.invoke(view.context, it)
            }
            R.id.channel_video_2 -> info.videos?.getOrNull(1)?.let {
                handleVideoClick.invoke(view.context, it)
            }
        }
    }

    /**
     * A plain helper for one video slot, not a RecyclerView holder. itemView is public so the
     * outer class can attach its click listener.
     */
    class ChannelSquareVideoViewHolder(val itemView: View) {
        private val cover: ImageView = itemView.findViewById(R.id.cover)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val leftText1: VectorTextView = itemView.findViewById(R.id.cover_left_text1)
        private val leftText2: VectorTextView = itemView.findViewById(R.id.cover_left_text2)
        private val rightText: TextView = itemView.findViewById(R.id.cover_right_text)

        fun bind(videoInfo: SquarePromoVideoItem?) {
            // A null item returns before any view is changed.
            videoInfo ?: return
            ImageLoader.getInstance().loadImage(videoInfo.cover, cover)
            title.setTextOrHide(videoInfo.title)
            leftText1.setTextWithIcon(videoInfo.leftText1, videoInfo.leftIcon1, R.color.index_card_text_video_meta)
            leftText2.setTextWithIcon(videoInfo.leftText2, videoInfo.leftIcon2, R.color.index_card_text_video_meta)
            rightText.setTextOrHide(videoInfo.rightText)
        }

    }
}
