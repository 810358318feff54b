/*
 * Renders reposted goods cards in the following feed. It uses GoodsCardAdExtractor as parser2 and
 * GoodsCardBinder as renderer2, with the binder's click listeners wired once per holder. Binding
 * runs the parent bind, or only a GIF pause for payload 4, and then always refreshes the ad mark
 * label and the repost user mark. Clicks report a trace event and open the dynamic detail page,
 * taking the request id from GoodsCardHelper. The card id is the ad creative id of the original
 * goods card.
 */
package com.bilibili.bplus.followingcard.card.goodsCard

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import app.player.RepostCardDelegate
import app.player.FollowingCardFragment
import app.player.CardRenderer
import app.player.CardRouter
import com.bilibili.adcommon.basic.model.MarkInfo
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.ControlIndex
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsCardInfo
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsCardInfoWithATX
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import app.player.TypedItem

class RepostGoodsCardDelegate(
    fragment: FollowingCardFragment,
    cardType: Int
) :
    RepostCardDelegate<GoodsCardInfoWithATX, GoodsCardAdExtractor, GoodsCardBinder>(fragment, cardType) {

    override fun getLayoutRes(): Int {
        return R.layout.item_following_card_repost_base_for_goods
    }

    init {
        // Each delegate instance gets its own GoodsCardAdExtractor with a fresh GoodsCardState.
        parser2 = GoodsCardAdExtractor(
            fragment.context,
            GoodsCardState()
        )
    }

    /**
     * renderer2 is built through createPresenter, so a subclass can supply a different binder.
     */
    override fun createRenderer2(): GoodsCardBinder {
        return createPresenter()
    }

    protected open fun createPresenter(): GoodsCardBinder {
        // Throws if fragment is null at creation time.
        return GoodsCardBinder(fragment!!, cardType)
    }

    override fun createViewHolder(
        parent: ViewGroup,
        payloads: MutableList<Any?>?
    ): CardViewHolder {
        val holder = super.createViewHolder(parent, payloads)
        // Click listeners are attached when the holder is created, not on every bind.
        renderer2?.bindClickListeners(holder)
        return holder
    }

    override fun onBindViewHolder(
        card: FollowingCard<RepostFollowingCard<GoodsCardInfoWithATX>>,
        holder: CardViewHolder,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is read, and it must be an Int. With payloads [4], only the GIF
        // is paused and the full parent bind is skipped. Any other value runs the full bind.
        if (payloads.isNotEmpty()) {
            val isGifPause = payloads[0] as Int
            if (isGifPause == 4) {
                val cardInfo = card.cardInfo as RepostFollowingCard<*>?
                val goodsCardInfo: GoodsCardInfoWithATX? =
                    cardInfo?.originalCard as GoodsCardInfoWithATX?
                val goodsAdInfo: GoodsCardInfo? = goodsCardInfo?.adInfo
                // With no adInfo on the original card, payload 4 does nothing here.
                if (goodsAdInfo != null) {
                    renderer2?.pauseGif(
                        holder,
                        goodsAdInfo
                    )
                }
            } else {
                super.onBindViewHolder(card, holder, payloads)
            }
        } else {
            super.onBindViewHolder(card, holder, payloads)
        }
        // This runs after both partial and full binds, so the mark label is refreshed even on a
        // GIF-pause update.
        val cardInfo = card.cardInfo as RepostFollowingCard<*>?
        val originalCard: GoodsCardInfoWithATX? =
            cardInfo?.originalCard as GoodsCardInfoWithATX?
        val adTagStyle: MarkInfo? = originalCard?.let {
            it.adInfo?.extra?.card?.adTagStyle
        }
        // A missing style or type 0 hides the label. A nonzero type shows it, with its text or an
        // empty string when the text is null.
        val markType: Int = adTagStyle?.type ?: 0
        if (markType != 0) {
            val text = if (adTagStyle?.text != null) adTagStyle.text else ""
            holder.setVisibility2(R.id.repost_goods_mark_litte, View.VISIBLE)
                .setText(R.id.repost_goods_mark_litte, text)
        } else {
            holder.setVisibility2(R.id.repost_goods_mark_litte, View.GONE)
        }
        val resources = holder.itemView.context.resources
        // Hides the original author's follow control and shows the goods repost text in its place.
        holder.setVisible(R.id.original_follow, false)
            .setVisible(R.id.original_user_mark, true)
            .setText(
                R.id.original_user_mark,
                resources
                    .getString(R.string.following_goods_repost)
            )
    }

    override fun bindItem(item: TypedItem, holder: CardViewHolder, payloads: MutableList<Any?>) {
        // Casts the generic item and payload list to the types onBindViewHolder expects.
        onBindViewHolder(item as FollowingCard<RepostFollowingCard<GoodsCardInfoWithATX>>, holder, payloads as MutableList<Any>)
    }

    override fun bindCardFields(item: FollowingCard<RepostFollowingCard<GoodsCardInfoWithATX>>) {
        // hasGif is set only when an original goods card exists, and it counts as false when
        // parser2 is null; otherwise the field keeps its earlier value.
        super.bindCardFields(item)
        val cardInfo = item.cardInfo as RepostFollowingCard<*>?
        if (cardInfo != null) {
            val originalCard: GoodsCardInfoWithATX? =
                cardInfo.originalCard as GoodsCardInfoWithATX?
            if (originalCard != null) {
                item.hasGif =
                    parser2?.hasValidCover(originalCard) ?: false
            }
        }
    }

    override fun bindActions(view: View, originCard: Boolean, card: FollowingCard<RepostFollowingCard<GoodsCardInfoWithATX>>) {
        // The trace event is reported before navigation. hasPendant runs only for clicks on the
        // repost itself, not on the original card.
        DynamicTraceReporter.reportLikeShow(card, "feed-card-dt.0.click")
        if (!originCard) {
            renderer2?.hasPendant(card)
        }
        // Opens detail for the original card id. The request id is an empty string when
        // bindGoodsCard has not run for this card.
        CardRouter.openDynamicDetailByIdWithPattern(
            fragment as Fragment?,
            card.originalCardId.toLong(),
            originCard,
            cardType,
            null,
            GoodsCardHelper.getRequestId(card as FollowingCard<Any>),
            card.originalType,
            card as FollowingCard<Any>,
            1
        )
    }

    override fun trackBizClick(view: View, originCard: Boolean, card: FollowingCard<RepostFollowingCard<GoodsCardInfoWithATX>>) {
        // Business click tracking reuses bindActions, so it also reports the trace event and
        // navigates.
        bindActions(view, originCard, card)
    }

    override fun onCardClick(card: FollowingCard<RepostFollowingCard<GoodsCardInfoWithATX>>) {
        DynamicTraceReporter.reportLikeShow(card, "feed-card-dt.0.click")
        // Unlike bindActions, this always calls hasPendant before the parent handles the click.
        renderer2?.hasPendant(card)
        super.onCardClick(card)
    }

    override fun onCardUserClick(
        list: List<FollowingCard<RepostFollowingCard<GoodsCardInfoWithATX>>>?,
        holder: CardViewHolder?,
        isOriginUser: Boolean
    ) {
        super.onCardUserClick(list, holder, isOriginUser)
    }

    override fun onOriginalUserClick(holder: CardViewHolder, mid: Long) {
        // A click on the original user opens the ad page instead of a profile, and mid is not
        // used.
        renderer2?.openAdPage(holder, false)
    }

    override fun getCardId2(o: GoodsCardInfoWithATX): Long {
        val goodsCardInfo: GoodsCardInfoWithATX = o
        // The card id is the creative id, which is 0 when adInfo is missing;
        // GoodsCardHelper.getCreativeId instead returns -1 when report info is missing.
        return this.getCreativeId(goodsCardInfo)
    }

    override fun getDefaultControls(o: GoodsCardInfoWithATX): List<ControlIndex>? {
        return getControlList(o)
    }

    protected fun getCreativeId(originalCard: GoodsCardInfoWithATX): Long {
        val adInfo: GoodsCardInfo? = originalCard.adInfo
        // Returns 0 early when there is no adInfo.
        return (adInfo ?: return 0L).creativeId
    }

    protected fun getControlList(cardInfo: GoodsCardInfoWithATX): List<ControlIndex>? {
        // ctrl is filled in by GoodsCardHelper.bindGoodsCard, so it may be null if that was never
        // run on this card.
        return cardInfo.ctrl
    }
}
