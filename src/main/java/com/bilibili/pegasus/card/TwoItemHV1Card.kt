/*
 * Binds a channel card from a TwoItemHV1Item: a header with icon, title, description and follow
 * button, plus two video tiles. Each tile is wrapped in a small ChannelVideoHolder that finds its
 * child views once and binds one VideoItem. The holder is the click listener for the header views
 * and both tile roots, and onClick routes by view id. bindData does nothing unless the item is
 * valid, and it wires the follow button with a callback that writes the new state back into the
 * model.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import appcommon.R
import app.player.findView
import app.player.setTextOrHide
import app.player.setTextWithIcon
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.TwoItemHV1Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.relation.widget.FollowButton
import tv.danmaku.bili.widget.VectorTextView

class TwoItemHV1Card : BaseCard<TwoItemHV1Card.TwoItemHV1Holder, TwoItemHV1Item>() {
    companion object {
        fun create(parent: ViewGroup): TwoItemHV1Holder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.bili_pegasus_list_item_two_item_h_v1, parent, false)
            return TwoItemHV1Holder(view)
        }
    }

    override val viewType: Int get() = CardTypes2.twoItemH()

    class TwoItemHV1Holder(itemView: View) : BaseCardHolder<TwoItemHV1Item>(itemView), View.OnClickListener {
        private val coverView = findView(R.id.channel_icon) as StaticImageView
        private val mChannelName = findView(R.id.channel_name) as TextView
        private val channelDescView = findView(R.id.channel_desc) as TextView
        private val followButton = findView(R.id.follow) as FollowButton
        // Tile order matches video order: the first holder wraps channel_video_1 and shows
        // videos[0], and the second shows videos[1].
        private val videoViews = arrayOf(
                ChannelVideoHolder(findView(R.id.channel_video_1)),
                ChannelVideoHolder(findView(R.id.channel_video_2))
        )

        init {
            coverView.setOnClickListener(this)
            mChannelName.setOnClickListener(this)
            channelDescView.setOnClickListener(this)
            videoViews.forEach { videoView ->
                videoView.getItemView().setOnClickListener(this)
            }
        }

        // The three header ids share one jump through jumpWithUriDefaults with data.uri. A tile id
        // looks up its video by position, and a tile whose video is missing is ignored, as is any
        // other id or a null view.
        override fun onClick(view: View?) {
            val id: Int? = view?.id
            if (id != null && id == R.id.channel_icon ||
                    id != null && id == R.id.channel_name ||
                    id != null && id == R.id.channel_desc) {
                getActionHelper()?.jumpWithUriDefaults(itemView.context, "up_click", "up-click", data.uri, data)
            } else if (id != null && id == R.id.channel_video_1) {
                val basicIndexItem = data.videos?.getOrNull(0) ?: return
                getActionHelper()?.jumpToUri(itemView.context, basicIndexItem)
            } else if (id != null && id == R.id.channel_video_2) {
                val basicIndexItem = data.videos?.getOrNull(1) ?: return
                getActionHelper()?.jumpToUri(itemView.context, basicIndexItem)
            }
        }

        override fun bindData() {
            val item = data
            // When isValid() is false, no view is touched, so the holder keeps whatever it showed
            // before.
            if (item.isValid()) {
                ImageLoader.getInstance().loadImage(item.cover, coverView)
                mChannelName.text = item.title
                mChannelName.paint.isFakeBoldText = true
                channelDescView.text = data.desc
                videoViews.forEachIndexed { index, channelVideoHolder ->
                    channelVideoHolder.bindVideo(data.videos?.get(index))
                }
                // The uid comes from param parsed as a Long, with 0 as the fallback: "123" gives
                // 123, while null or "abc" give 0. The callback stores the button's selected state
                // in descButton so the model matches the button.
                getActionHelper()?.bindFollowButton(followButton, data, data.param?.toLongOrNull() ?: 0L,
                        data.descButton, fragment) { selected ->
                    data.descButton?.selected = selected
                }
            }
        }

        class ChannelVideoHolder(private val itemView: View) {
            private val coverImage: ScalableImageView = itemView.findViewById(R.id.cover)
            private val coverLeftText1View: VectorTextView = itemView.findViewById(R.id.cover_left_text1)
            private val coverLeftText2View: VectorTextView = itemView.findViewById(R.id.cover_left_text2)
            private val coverRightTextView: TintTextView = itemView.findViewById(R.id.cover_right_text)
            private val titleView: TintTextView = itemView.findViewById(R.id.title)

            /**
             * A null item returns early and leaves the tile unchanged. Only the first left text
             * gets an icon and the meta color, and the second left text is always hidden.
             */
            fun bindVideo(item: TwoItemHV1Item.VideoItem?) {
                item ?: return
                ImageLoader.getInstance().loadImage(item.cover, coverImage)
                titleView.setTextOrHide(item.title)
                coverLeftText1View.setTextWithIcon(item.coverLeftText1, item.coverLeftIcon1,
                        R.color.index_card_text_video_meta)
                coverLeftText2View.visibility = View.GONE
                coverRightTextView.setTextOrHide(item.coverRightText)
            }

            /**
             * Exposes the tile root so the outer holder can attach its click listener to it.
             */
            fun getItemView(): View {
                return itemView
            }
        }

    }


}
