/*
 * Shows goods advertisement cards in the following feed. It builds a GoodsCardAdExtractor parser
 * and a GoodsCardBinder renderer. On each bind it shows either the "more" button or an ad tag
 * mark, depending on the tag style and the card type. The more button and the large mark open the
 * same dislike menu. Choosing a reason submits a dislike request and removes the card through the
 * fragment, and the report reason also opens a page first. Body clicks open the dynamic detail,
 * and user clicks open the ad page through the renderer.
 */
package com.bilibili.bplus.followingcard.card.goodsCard

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import app.player.AdActionCallback
import app.player.AdUriHelper
import app.player.BasePresenterDelegate
import app.player.CardParser
import app.player.CardRenderer
import app.player.FollowingCardFragment
import app.player.CardRouter
import com.bilibili.adcommon.basic.dislike.DislikeMenuManager
import com.bilibili.adcommon.basic.dislike.DislikeReason2
import com.bilibili.adcommon.basic.dislike.DislikeRequests
import com.bilibili.adcommon.commercial.AdReporter
import com.bilibili.adcommon.event.UiEvents
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingId
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingLayout
import com.bilibili.bplus.followingcard.api.entity.ControlIndex
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsCardInfoWithATX
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.lib.account.BiliAccount
import java.io.Serializable

class GoodsCardDelegate(fragment: FollowingCardFragment, cardType: Int) :
    BasePresenterDelegate<GoodsCardInfoWithATX, GoodsCardAdExtractor, GoodsCardBinder>(fragment, cardType) {

    /**
     * Made once for each delegate and passed to every parser it builds, so the init parser and any
     * parser built later share the same state.
     */
    private val goodsCardListener =
        GoodsCardState()

    init {
        // Replaced by any later createParser call, which builds from context instead of the
        // context.
        parser = GoodsCardAdExtractor(fragment.context, goodsCardListener)
    }

    override fun createRenderer(): GoodsCardBinder {
        return createActionHandler()
    }

    override fun createParser(): GoodsCardAdExtractor {
        return createPresenter()
    }

    override fun getLayoutRes(): Int {
        return FollowingLayout.item_following_card_base_for_goods
    }

    protected fun createPresenter(): GoodsCardAdExtractor {
        return GoodsCardAdExtractor(context, goodsCardListener)
    }


    protected fun createActionHandler(): GoodsCardBinder {
        // Needs a non-null fragment when the renderer is created, because the !! throws otherwise.
        return GoodsCardBinder(fragment!!, cardType)
    }

    override fun createViewHolder(parent: ViewGroup, list: List<FollowingCard<GoodsCardInfoWithATX>>?): CardViewHolder {
        // Listeners are set once for each created holder, not on each bind. If the renderer is not
        // a GoodsCardBinder, only the large mark listener below gets attached.
        val base = super.createViewHolder(parent, list)
        val goodsCardBinder = renderer as GoodsCardBinder?
        goodsCardBinder?.bindClickListeners(base)
        base.setOnClick(
            FollowingId.goods_mark_big,
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    showDislikeMenu(base, base.itemView.context)
                }

            })
        return base
    }

    override fun onBindViewHolder(
        item: FollowingCard<GoodsCardInfoWithATX>,
        holder: CardViewHolder,
        payloads: MutableList<Any>
    ) {
        // When the first payload is the Int 4, the bind only pauses the cover gif and skips the
        // full bind. Any other payload, or no payload, runs the full bind below. The cast assumes
        // the first payload is an Int.
        if (payloads.isNotEmpty()) {
            val payload = payloads[0]
            if (payload as Int == 4) {
                val cardInfo =
                    item.cardInfo as GoodsCardInfoWithATX?
                val adInfo = cardInfo?.adInfo ?: return
                val goodsCardBinder = renderer as GoodsCardBinder?
                goodsCardBinder?.pauseGif(holder, adInfo)
                return
            }
        }
        super.onBindViewHolder(item, holder, payloads)

        val cardInfo =
            item.cardInfo as GoodsCardInfoWithATX?
        val adTagStyle = cardInfo?.adInfo?.extra?.card?.adTagStyle
        // A missing tag style or type counts as style 0. Style 3 with empty or null text is
        // handled like style 0.
        val style = adTagStyle?.type ?: 0
        val isMobileStyle = style == 3 && TextUtils.isEmpty(adTagStyle?.text)
        // For card type 2, both the more button and the large mark are hidden, and the small
        // header mark shows the tag text, or "" if there is none.
        if (cardType == 2) {
            holder
                .setVisibility2(FollowingId.card_more, View.GONE)
                .setVisibility2(FollowingId.goods_mark_big, View.GONE)
                .setVisibility2(FollowingId.header_goods_mark_litte, View.VISIBLE)
                .setText(FollowingId.header_goods_mark_litte, adTagStyle?.text ?: "")
        } else {
            // Examples: style 0 shows the more button, and so does style 3 with empty text. Style
            // 3 with text "X", or style 5 with text "X", hides the more button and shows the large
            // mark with "X".
            if (style == 0 || isMobileStyle) {
                holder.setVisibility2(FollowingId.card_more, View.VISIBLE)
                holder.setVisibility2(FollowingId.goods_mark_big, View.GONE)
            } else {
                holder.setVisibility2(FollowingId.card_more, View.GONE)
                holder.setVisibility2(FollowingId.goods_mark_big, View.VISIBLE)
                holder.setText(FollowingId.tv_goods, adTagStyle?.text ?: "")
            }
        }
    }

    /**
     * A null holder is ignored. Otherwise this opens the same dislike menu as the large mark.
     */
    override fun onMoreClick(list: List<FollowingCard<GoodsCardInfoWithATX>>?, holder: CardViewHolder?) {
        if (holder != null) {
            showDislikeMenu(holder, holder.itemView.context)
        }
    }

    /**
     * Returns "" instead of null when any link in the chain is missing.
     */
    override fun getAvatarUrl(item: FollowingCard<GoodsCardInfoWithATX>): String? {
        val cardInfo =
            item.cardInfo as GoodsCardInfoWithATX?
        return cardInfo?.adInfo?.extra?.card?.adver?.adverLogo ?: ""
    }

    /**
     * Needs both the holder's bound card and its ad report info. If either is missing, no menu is
     * shown. The reasons are added in menu order: not interested, similar content, then report.
     */
    private fun showDislikeMenu(holder: CardViewHolder, context: Context) {
        val card = holder.followingCard
        val goodsIAdReportInfo = card?.parseAttribute?.goodsIAdReportInfo
        goodsIAdReportInfo ?: return
        // After this check the compiler treats card as non-null, which the listeners below need.
        // The null check on goodsIAdReportInfo alone does not give that.
        card ?: return
        val reasons = mutableListOf<DislikeReason2>()
        val toDislike = DislikeReason2.createNotInterested(object :
            DislikeReason2.OnReasonSelectedListener {
            override fun onSelected(adMenuItem: DislikeReason2) {
                // Not interested and similar content share one handler. Only the reason's id tells
                // them apart in the request.
                handleDislikeSelected(adMenuItem, card, goodsIAdReportInfo, context)
            }
        })
        val toSimilar = DislikeReason2.createSimilarContent(object :
            DislikeReason2.OnReasonSelectedListener {
            override fun onSelected(adMenuItem: DislikeReason2) {
                handleDislikeSelected(adMenuItem, card, goodsIAdReportInfo, context)
            }
        })
        reasons.add(toDislike)
        reasons.add(toSimilar)
        reasons.add(
            DislikeReason2.createReport(
                object : DislikeReason2.OnReasonSelectedListener {
                    override fun onSelected(r: DislikeReason2) {
                        // The report reason first records a complaint event with the ad callback
                        // and the reason URL. It then submits a dislike with the reason id and
                        // opens the reason URL as an ad page.
                        UiEvents.reportEventWithUrl(
                            "cm_complaint_click",
                            goodsIAdReportInfo.adCb,
                            r.url
                        )
                        val goodsCard = GoodsCardHelper.getGoodsCardInfo(card)
                        // If the sales type is missing, 0 is passed.
                        val saleType = goodsCard?.adInfo?.extra?.salesType ?: 0L
                        BiliAccount.get(context).apply {
                            DislikeRequests.submitDislike(
                                accessKey,
                                goodsIAdReportInfo,
                                r.id
                            )
                            AdUriHelper.openAdPage(context, r.url, goodsIAdReportInfo,
                                saleType, object : AdActionCallback{
                                    override fun onAction() {
                                        // The card is removed only when the opened page fires its
                                        // action callback, not when the report reason is chosen.
                                        fragment?.onCardRemoveAction(card)
                                    }
                                })

                        }
                    }
                })
        )
        // The menu lists the reasons in the order they were added.
        DislikeMenuManager.instance.show(context, reasons)
    }

    private fun handleDislikeSelected(
        r: DislikeReason2,
        card: FollowingCard<*>,
        goodsIAdReportInfo: AdGoodsCard,
        context: Context
    ) {
        // Reports the click URLs with no second argument, then submits the dislike. It then
        // removes the card at once, without waiting for the request to finish.
        AdReporter.reportClickUrls(goodsIAdReportInfo, null)
        BiliAccount.get(context).apply {
            DislikeRequests.submitDislike(
                accessKey,
                goodsIAdReportInfo,
                r.id
            )
            fragment?.onCardRemoveAction(card)
        }
    }


    protected override fun bindCardFields(item: FollowingCard<GoodsCardInfoWithATX>) {
        super.bindCardFields(item)
        val cardInfo = item.cardInfo as GoodsCardInfoWithATX?
        if (cardInfo != null) {
            // hasGif comes from the parser's cover check, and it is false if the parser is not a
            // GoodsCardAdExtractor. A null cardInfo leaves hasGif unchanged.
            item.hasGif = (parser as GoodsCardAdExtractor?)?.hasValidCover(cardInfo) ?: false
        }
    }


    protected override fun getCardTag(item: FollowingCard<GoodsCardInfoWithATX>): String {
        // The card tag is the advertiser description, or "" if any link is missing.
        return (item.cardInfo as GoodsCardInfoWithATX?)
            ?.adInfo?.extra?.card?.adver?.adverDesc ?: ""
    }

    protected override fun getControlIndexes(cardInfo: GoodsCardInfoWithATX): List<ControlIndex>? {
        // Returns the control indexes straight from the card info, so the result may be null.
        return cardInfo.ctrl
    }

    protected override fun trackBizClick(
        v: View,
        tryToOpenComment: Boolean,
        item: FollowingCard<GoodsCardInfoWithATX>
    ) {
        // A click that is not for comments asks the renderer about a pendant. A comment click
        // reports a comment ad event. Both kinds of click then send the trace click report.
        if (!tryToOpenComment) {
            val renderer = renderer as GoodsCardBinder?
            renderer?.hasPendant(item)
        }
        if (tryToOpenComment) {
            GoodsCardHelper.reportAdEvent(item, "dynamic_comment_click")
        }
        DynamicTraceReporter.reportLikeShow(item, "feed-card-dt.0.click")
        // The comment count is passed only when opening the comment section. Otherwise it is 0,
        // and a missing count also gives 0.
        CardRouter.openDynamicDetailWithPattern(
            fragment, item,
            tryToOpenComment, cardType,
            if (tryToOpenComment) (item.cardInfo as GoodsCardInfoWithATX?)?.adInfo?.extra?.card?.commentNum
                ?: 0L else 0L, 0
        )
    }

    protected override fun onCardUserClick(
        item: List<FollowingCard<GoodsCardInfoWithATX>>?,
        holder: CardViewHolder?,
        mayHasHotSpot: Boolean
    ) {
        (renderer as GoodsCardBinder?)?.run {
            // Opens the ad page through the binder, passing the hotspot flag. If the renderer is
            // not a GoodsCardBinder, the click does nothing.
            openAdPage(holder, mayHasHotSpot)
        }
    }



    protected override fun getUserName(cardInfo: FollowingCard<GoodsCardInfoWithATX>): String {
        // The user name is the advertiser name, or "" if any link is missing.
        return (cardInfo.cardInfo as GoodsCardInfoWithATX?)
            ?.adInfo?.extra?.card?.adver?.adverName ?: ""
    }
}
