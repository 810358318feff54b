/*
 * Binds an advertised goods card in the following feed: background colour, a cover sized to the
 * screen, a title and an action button that can follow an APK download. bindData runs the
 * background, cover, title and button steps in that order, and cover sizes come from contentWidth
 * and contentHeight, which init computes once from the fragment's screen width. Picture items are
 * cached, per card on the goods data, or in one companion placeholder shared by every binder when
 * a card has no cover. Clicks wired in bindClickListeners pass this binder to a goods ad click
 * helper as its ClickCallback, and the callback overrides at the end hold the ad reporting.
 */
package com.bilibili.bplus.followingcard.card.goodsCard

import android.view.View
import app.player.AdClickHandler
import app.player.DensityUtils
import app.player.ScreenUtils2
import app.player.FollowingCardBinder2
import app.player.FollowingCardFragment
import app.player.InfoListener
import app.player.ItemPlaylist
import app.player.OpenWhitelist
import app.player.PaintingCardBinder
import app.player.VisibilityUtil2
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardHelper.getGoodsAdClickHelper
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardHelper.getGoodsCardInfo
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardHelper.reportAdClick
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardHelper.reportClick
import com.bilibili.adcommon.apkdownload.ApkDownloadManager
import com.bilibili.adcommon.basic.AdReporter
import com.bilibili.adcommon.basic.model.ButtonBean
import com.bilibili.adcommon.basic.model.ImageBean
import com.bilibili.adcommon.commercial.AdBundle
import com.bilibili.adcommon.commercial.AdItem
import com.bilibili.adcommon.commercial.Motion
import com.bilibili.adcommon.widget.AdDownloadActionButton
import com.bilibili.adcommon.widget.AdTintFrameLayout
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingColor
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingDrawable
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingId
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingLayout
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsCardInfo
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsCardInfoWithATX
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter
import com.bilibili.bplus.followingcard.widget.SingleGifView
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class GoodsCardBinder(fragment: FollowingCardFragment, mode: Int) : FollowingCardBinder2<GoodsCardInfoWithATX>(fragment, mode),
    AdClickHandler.ClickCallback {
    /**
     * Placeholder values only; init runs after these initializers and replaces both before any
     * bind can read them.
     */
    private var contentWidth = 100f
    private var contentHeight = 100f
    override fun getLayoutId(): Int {
        return FollowingLayout.layout_following_card_goods
    }

    override fun bindData(
        holder: CardViewHolder,
        card: FollowingCard<*>,
        cardContent: GoodsCardInfoWithATX
    ) {
        bindBackground(card, holder)
        bindCover(cardContent, holder, card)
        bindTitle(cardContent, holder)
        bindButton(cardContent, holder, card)
    }

    /**
     * A missing ad info, extra or card gives an empty title rather than keeping the text of a
     * recycled view.
     */
    private fun bindTitle(atx: GoodsCardInfoWithATX, holder: CardViewHolder) {
        //标题
        val title = atx.adInfo?.extra?.card?.title ?: ""
        holder.setText(FollowingId.goods_title, title)
    }

    private fun bindCover(atx: GoodsCardInfoWithATX, holder: CardViewHolder, card: FollowingCard<*>) {
        // With no cover list, or an empty one, the shared default bean is used; it later selects
        // the placeholder picture.
        val bean: ImageBean = atx.adInfo?.extra?.card?.covers?.firstOrNull() ?: defaultCoversBean
        val goodCard = atx.adInfo?.extra?.card
        val view = holder.findView<SingleGifView>(FollowingId.painting_single)
        view.imageView.setAspectRatio(1.7777778f)
        view.setCornersRadius(0f)
        val layoutParams = view.layoutParams
        // Only the height is forced; with contentWidth 1008 px the height set here is 1008 /
        // 1.7777778, about 567 px.
        layoutParams.height = contentHeight.toInt()
        view.layoutParams = layoutParams
        val picture: PictureItem
        if (bean == defaultCoversBean) {
            // The placeholder is created once per process and kept in the companion, so its size
            // is taken from whichever binder binds a cover-less card first.
            if (placeholderPicture == null) {
                placeholderPicture = PictureItem()
                placeholderPicture!!.imgSrc = ""
                placeholderPicture!!.setImgWidth(contentWidth.toInt())
                placeholderPicture!!.setImgHeight(contentHeight.toInt())
            }
            picture = placeholderPicture!!
        } else {
            // A non-default bean can only come from the card's covers, so the card is non-null
            // here. Its PictureItem is cached on the card, so later binds reuse the URL and size
            // from the first bind.
            if (goodCard!!.pictureItem == null) {
                goodCard.pictureItem = PictureItem()
                goodCard.pictureItem!!.imgSrc = bean.url
                goodCard.pictureItem!!.setImgWidth(contentWidth.toInt())
                goodCard.pictureItem!!.setImgHeight(contentHeight.toInt())
            }
            picture = goodCard.pictureItem!!
        }

        if (picture.imgWidth < 500 && picture.imgHeight < 500) {
        }

        view.bind(card.dynamicId, picture, true, FollowingDrawable.place_holder_tv)
    }


    private fun bindBackground(card: FollowingCard<*>, holder: CardViewHolder) {
        val colorRes: Int
        colorRes = if (card.isRepostCard) {
            FollowingColor.card_background
        } else {
            // 原创大卡bg使用repost的color，意外的行为。
            FollowingColor.card_repost_gray_normal
        }
        holder.setBackgroundRes(FollowingId.bg, colorRes)
    }

    private fun bindButton(atx: GoodsCardInfoWithATX, holder: CardViewHolder, card: FollowingCard<*>) {
        // The default button bean gives empty button text when the ad has no button.
        val adButton: ButtonBean = atx.adInfo?.extra?.card?.button ?: defaultButtonBean
        val button = holder.findView<AdDownloadActionButton>(FollowingId.goods_button)

        // 是否显示
        val reportInfo: AdGoodsCard? = card.parseAttribute.goodsIAdReportInfo
        if (VisibilityUtil2.isButtonValid(reportInfo)) {
            holder.setVisibility2(FollowingId.goods_button, View.VISIBLE)
            // The tag records which card the button shows now; the download listener below
            // compares against it so a recycled button is not updated for an older card.
            button.tag = card
            button.setButtonText(adButton.text)
            // Download tracking is set up only when report info exists, the button type is 3 and
            // the jump URL matches an entry in the ad's download whitelist.
            if (reportInfo != null && adButton.type == 3) {
                val apk = OpenWhitelist.findWhiteApk(adButton.jumpUrl, reportInfo.downloadWhitelist())
                if (apk != null) {
                    // The old listener is removed before starting and the new one added afterwards,
                    // so rebinding the same card never registers two.
                    ApkDownloadManager.getInstance()
                        .removeListener(apk.downloadURL, card.parseAttribute.goodsADDownloadListener)
                    ApkDownloadManager.getInstance().startDownloadByUrl(
                        holder.itemView.context,
                        apk.apkName,
                        apk.downloadURL,
                        1,
                        atx.adInfo?.extra?.isEnableDownloadDialog ?: false
                    )
                    // A listener for the current button is created on each bind and kept in
                    // parseAttribute. This lets the remove call above find it on the next bind.
                    card.parseAttribute.goodsADDownloadListener = InfoListener { info ->
                        if (card == button.tag) {
                            button.updateStatus(info, adButton.text, 1)
                        }
                    }
                    ApkDownloadManager.getInstance()
                        .addListener(apk.downloadURL, card.parseAttribute.goodsADDownloadListener)
                }
            }
        } else {
            // INVISIBLE, not GONE, so the button still takes its space and the card layout does
            // not shift.
            holder.setVisibility2(FollowingId.goods_button, View.INVISIBLE)
        }
        // Visibility is read back from the view so both report infos get the state the button
        // really has after either branch.
        val visible = holder.findView<View>(FollowingId.goods_button).visibility == View.VISIBLE
        val reportInfo1 = card.parseAttribute.goodsIAdReportInfo
        reportInfo1?.setButtonShow(visible)
        val reportInfo2 = card.parseAttribute.goodsLocIAdReportInfo
        reportInfo2?.setButtonShow(visible)
    }

    fun pauseGif(holder: CardViewHolder, cardContent: GoodsCardInfo) {
        PaintingCardBinder.playGif(holder.findView<SingleGifView>(FollowingId.painting_single) as ItemPlaylist)
    }

    override fun unbind(holder: CardViewHolder, card: FollowingCard<GoodsCardInfoWithATX>) {
        holder.setVisible(FollowingId.card_publish_time, false)
    }

    /**
     * The decorate area is always hidden for goods cards; a null holder does nothing.
     */
    override fun bindDecorateCard(holder: CardViewHolder?, card: FollowingCard<GoodsCardInfoWithATX>?) {
        holder?.setVisibility2(FollowingId.fl_recommend2decorate, View.GONE)
    }

    /**
     * The landing page URL falls back to an empty string when the advertiser has none; the helper
     * gets this binder as callback and the ad layout's motion.
     */
    fun openAdPage(holder: CardViewHolder?, shouldReport: Boolean) {
        withAdLayout(holder) { adLayout, card, reportInfo ->
            val atx = getGoodsCardInfo(card as FollowingCard<Any>)
            val jumpUrl: String = atx?.adInfo?.extra?.card?.adver?.adverPageUrl ?: ""
            getGoodsAdClickHelper(card, this)
                    ?.handleUrlClick(adLayout.context, jumpUrl, adLayout.motion)
        }
    }

    /**
     * Runs the block only when the holder has the ad tint layout, a bound card and goods report
     * info; if any is missing the call returns silently, so callers never see null.
     */
    private fun withAdLayout(
        holder: CardViewHolder?,
        function: (AdTintFrameLayout, FollowingCard<*>, AdGoodsCard) -> Unit
    ) {
        val fl: AdTintFrameLayout? = holder?.findView<AdTintFrameLayout>(FollowingId.fl_ad_tint)
        val card: FollowingCard<*>? = holder?.getFollowingCard()
        val reportInfo: AdGoodsCard? = card?.parseAttribute?.goodsIAdReportInfo
        if (fl == null || card == null || reportInfo == null) {
            return
        }
        function(fl, card, reportInfo)
    }

    /**
     * The cover and the card root share one listener that is handled as an image click, while the
     * button gets its own listener handled as a button click.
     */
    fun bindClickListeners(holder: CardViewHolder) {
        val adLayout = holder.findView<AdTintFrameLayout>(FollowingId.fl_ad_tint)
        holder.setOnClicks(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The trace is reported before the null checks in withAdLayout, so it is sent even
                // when the ad click itself is skipped.
                trackCardClick(holder)
                withAdLayout(holder) { impl, card, reportInfo ->
                    val atx = getGoodsCardInfo(card as FollowingCard<Any>)
                    val bean: ImageBean =
                        atx?.adInfo?.extra?.card?.covers?.firstOrNull() ?: defaultCoversBean
                    // The same cover choice as bindCover, so an ad without covers passes the
                    // default bean to the image click.
                    getGoodsAdClickHelper(card, this@GoodsCardBinder)
                        ?.handleImageClick(impl.context, bean, adLayout.motion)
                }
            }
        }, FollowingId.painting_single, FollowingId.goods_root_view)
        holder.setOnClick(FollowingId.goods_button, object : View.OnClickListener {
            override fun onClick(v: View) {
                trackCardClick(holder)
                // The card is read from the holder at click time, not captured at bind, so a
                // recycled holder acts on its current card.
                val card: FollowingCard<*>? = holder.getFollowingCard()
                getGoodsAdClickHelper(card, this@GoodsCardBinder)
                        ?.handleClick(adLayout.context, adLayout.motion)
            }
        })
    }

    private fun trackCardClick(holder: CardViewHolder) {
        val card: FollowingCard<*>? = holder.getFollowingCard()
        DynamicTraceReporter.reportLikeShow(card, "feed-card-biz.0.click")
    }

    fun hasPendant(card: FollowingCard<*>?) {
        reportAdClick(card, "dynamic_text")
    }

    /**
     * A button click sends a button_click event tagged dynamic_button and then a motion report for
     * the same item.
     */
    override fun onReported(item: AdItem?, list: List<String>?, motion: Motion?) {
        AdReporter.reportEvent(
            "button_click",
            item,
            AdBundle.Builder().setEventFrom("dynamic_button").build()
        )
        AdReporter.reportWithMotion(item, motion)
    }

    /**
     * Image clicks and the fallback path report the same way, as a dynamic_card click plus a
     * motion report.
     */
    override fun onImageReported(item: AdItem?, list: List<String>?, motion: Motion?) {
        reportCardClick(item, list, motion)
    }

    override fun onClickFallback(item: AdItem?, list: List<String>?, motion: Motion?) {
        reportCardClick(item, list, motion)
    }

    private fun reportCardClick(item: AdItem?, list: List<String>?, motion: Motion?) {
        reportClick(item, "dynamic_card")
        AdReporter.reportWithMotion(item, motion)
    }

    /**
     * Text clicks send only the dynamic_avatar click and no motion report.
     */
    override fun onTextReported(item: AdItem?, list: List<String>?, motion: Motion?) {
        reportClick(item, "dynamic_avatar")
    }

    companion object DefaultBeans {
        /**
         * Lazy singletons; bindCover compares against defaultCoversBean to pick the placeholder
         * path, so only this instance should be returned when there is no cover.
         */
        val defaultCoversBean: ImageBean by lazy {
            ImageBean().apply {
                url = ""
                jumpUrl = null
                reportUrls = null
            }
        }

        val defaultButtonBean: ButtonBean by lazy {
            ButtonBean().apply {
                text = ""
                jumpUrl = null
            }
        }

        // shared picture for goods without a cover
        private var placeholderPicture: PictureItem? = null
    }

    init {
        // Screen width minus 12 dp on each side; for example 1080 px at density 3 gives 1080 - 36
        // * 2 = 1008 px.
        contentWidth = ScreenUtils2.getScreenWidth(fragment.context)
            .toFloat() - DensityUtils.dpToPx(fragment.context, 12f) * 2
        // 16:9 cover
        contentHeight = contentWidth / 1.7777778f
    }
}
