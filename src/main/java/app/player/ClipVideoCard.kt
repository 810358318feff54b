/*
 * Shows one video clip as a card in a two-column waterfall grid and opens the clip when the card
 * is tapped. createViewHolder computes the column width into cardWidth, inflates the layout and
 * attaches the root click handler. onBindViewHolder later reads cardWidth to size the cover, so
 * binding uses whatever width the most recent holder creation computed, or 100 before any holder
 * has been created. The click handler finds the card's index in the list when the card is tapped,
 * opens the video through the fragment and then reports two trace events. Binding fills the watch
 * count and duration, then sizes and loads the cover and sets or clears the root view's tag.
 */
package app.player

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard
import com.bilibili.bplus.followingcard.helper.WaterFallPicCalculator
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.AllDayImageView
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.bplus.imageviewer.ImagesViewerActivity
import com.facebook.drawee.drawable.ScalingUtils

class ClipVideoCard(fragment: FollowingCardFragment?, val position: Int) :
    BaseCardDelegate<VideoClipCard>(fragment) {
    /**
     * Shared by every holder this delegate creates; each createViewHolder call overwrites it from
     * the current screen width.
     */
    private var cardWidth = 100f

    /**
     * For example, on a 1080px-wide screen where 6dp is 18px, the width is (1080 - 54) / 2 = 513
     * per card.
     */
    override fun createViewHolder(
        parent: ViewGroup,
        cards: MutableList<FollowingCard<VideoClipCard>>?
    ): CardViewHolder {
        // Two columns separated by three 6dp gaps
        cardWidth =
            (((DensityUtils2.getScreenWidth(parent.context)) - (DensityUtils3.dpToPx(parent.context,
                6f
            )*3)) / 2).toFloat()
        val holder =
            CardViewHolder.create(
                parent.context,
                parent,
                FollowingCardR.FollowingLayout.item_following_card_topic_waterfall_clipvideo
            )
        // The root click handler looks up the card when it is tapped rather than at creation,
        // since the holder may be bound to a different card by then.
        holder.setOnClick(FollowingCardR.FollowingId.cl_root_main,
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A null list makes taps do nothing.
                    if (cards == null) {
                        return
                    }
                    // A result of -1 skips the tap entirely.
                    val index = getCardPosition(holder, cards)
                    if (index != -1) {
                        val rect = Rect()
                        val location = IntArray(2)
                        val videoView =
                            holder.findView(FollowingCardR.FollowingId.iv_pic) as AllDayImageView
                        videoView.getLocationOnScreen(location)
                        rect.left = location[0] + videoView.paddingLeft
                        rect.top = location[1] + videoView.paddingTop
                        rect.bottom =
                            rect.top + videoView.height - videoView.paddingBottom - videoView.paddingTop
                        rect.right =
                            rect.left + videoView.width - videoView.paddingLeft - videoView.paddingRight
                        // Any exception from opening or reporting is caught and dropped; if
                        // openVideo throws, neither trace event is sent.
                        try {
                            // Passes this delegate's constructor position alongside the card's
                            // index in the list.
                            fragment?.openVideo(
                                cards[index], position, false, index, -1, 0
                            )
                            FollowingTraceReporter.reportDynamicEvent(
                                FollowDynamicEvent.Builder.eventId("dt_card_biz_click")
                                    .followingCard(cards[index]).build()
                            )
                            DynamicTraceReporter.reportLikeShow(
                                cards[index],
                                "feed-card-biz.0.click"
                            )
                        } catch (e: Exception) {
                        }
                    }
                }
            })
        return holder
    }

    override fun onBindViewHolder(
        card: FollowingCard<VideoClipCard>?,
        holder: CardViewHolder,
        payloads: MutableList<Any>
    ) {
        // With a null card or item, every value falls back to zero, so the texts show a zero count
        // and zero duration and the cover takes the no-cover path.
        val item = card?.cardInfo?.item
        val pic = item?.cover?.defaultCover
        val w = item?.width ?: 0
        val h = item?.height ?: 0
        val viewsStr = NumberFormatter.formatWCount2(item?.watchedNum ?: 0)
        // Multiplied by 1000L so the product is a Long; a videoTime of 75 becomes 75000 before
        // formatting.
        val d = (item?.videoTime ?: 0) * 1000L

        val iv = holder.findView(FollowingCardR.FollowingId.iv_pic) as AllDayImageView
        val rootMain = holder.findView<View>(FollowingCardR.FollowingId.cl_root_main)
        holder.setText(
            FollowingCardR.FollowingId.tv_desc_clipvideo_watch_nums, String.format(
                context.getString(FollowingCardR.string.following_view_count), viewsStr
            )
        ).setText(
            FollowingCardR.FollowingId.tv_desc_clipvideo_duration,
            TimeFormatter3.formatDuration(d)
        )

        val layoutParams = iv.layoutParams
        layoutParams.width = cardWidth.toInt()
        // Without a cover URL, the image keeps the full card width and takes its height from the
        // default ratio, gets an empty URL with the placeholder drawable, and the root tag is
        // cleared.
        if (pic == null) {
            layoutParams.height =
                (cardWidth * WaterFallPicCalculator.getDefaultRatio()).toInt()
            iv.layoutParams = layoutParams
            rootMain.setTag(null)
            holder.setAllDayImage(
                FollowingCardR.FollowingId.iv_pic, "",
                FollowingCardR.FollowingDrawable.bg_placeholder_round5_rect
            )
        } else {
            // computePicResult receives the height first, then the width. The view's height is
            // ratio times cardWidth, truncated: a ratio of 1.5 at width 513 gives 769.
            val picResult =
                WaterFallPicCalculator.computePicResult(h, w)
            val ratio: Float = picResult.radio
            val scaleType: ScalingUtils.ScaleType = picResult.scaleType
            layoutParams.height = (ratio * cardWidth).toInt()
            iv.layoutParams = layoutParams
            val hierarchy = iv.hierarchy
            hierarchy.setActualImageScaleType(scaleType)
            // The root carries a crop type only for CENTER_CROP. Otherwise the tag is cleared, so a
            // recycled view does not keep the previous card's tag.
            if (scaleType == ScalingUtils.ScaleType.CENTER_CROP) {
                rootMain.setTag(ImagesViewerActivity.CropType.CENTER)
            } else {
                rootMain.setTag(null)
            }
            holder.setAllDayImage(
                FollowingCardR.FollowingId.iv_pic,
                pic,
                FollowingCardR.FollowingDrawable.bg_placeholder_round5_rect,
                true
            )
        }
    }
}
