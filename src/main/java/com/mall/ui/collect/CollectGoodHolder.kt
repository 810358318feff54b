/*
 * Fills one card of the favourites list from a CollectGoodBean and wires its clicks. bind first
 * records the day/night theme, then fills the shop row, price, tags, stock status, share data and
 * clicks, and applies theme colours last. isNightMode is shared state: bindTags, bindStoreStatus
 * and applyNightMode all read it, so it must be set before they run. shareBean is rebuilt on every
 * bind and is read only later, when the share button is tapped. A layout listener set up in init
 * trims the tag row once the views have been measured.
 */
package com.mall.ui.collect

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mall.ui.base.BaseViewHolder
import app.player.FormatUtils
import app.player.R
import app.player.ThemePreferences
import app.player.UiUtils
import app.player.findView
import app.player.setTextOrHide
import com.alibaba.fastjson.JSON
import com.mall.base.EventReporter
import com.mall.base.ImageLoader
import com.mall.base.context.MallContext
import com.mall.domain.collect.bean.CollectGoodBean
import com.mall.domain.collect.bean.CollectShareBean
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView
import com.mall.ui.base.ViewTintUtils
import com.mall.ui.home2.HomeGoodsTagLayout
import java.text.NumberFormat

/**
 * The views are looked up once in init and reused for every item bound to this holder; only the
 * bound data changes.
 */
class CollectGoodHolder(itemView: View, fragment: MallCollectFragment, viewModel: CollectGoodViewModel?) : BaseViewHolder(itemView) {

    private var viewModel: CollectGoodViewModel? = viewModel
    private var fragment: MallCollectFragment? = fragment
    /**
     * Built by bindShare on each bind and read by the share button's listener when it is tapped,
     * so the listener always shares the item that was bound most recently.
     */
    private var shareBean: CollectShareBean? = null
    private val container: View
    val titleView: TextView
    private val imageView: BilipayImageView
    val tagLayout: HomeGoodsTagLayout
    private val prePriceText: TextView
    private val priceSymbolText: TextView
    private val priceText: TextView
    private val shopText: TextView
    private val descText: TextView
    private val gotoText: TextView
    private val gotoButton: ImageView
    private val shopContainer: View
    private var position: Int = 0
    private val dialogButton: ImageView
    private val dialogButtonContainer: View
    private val bottomCover: TextView
    private val cardDisableArea: View
    /**
     * Only a "." separator splits the price into a bold whole part and a smaller decimal part in
     * bindPrice.
     */
    private val dotSymbol = "."
    /**
     * Status codes compared with storeItemStatus: "0" shows a plain card, "1" to "3" may show a
     * text banner, and "4" to "6" grey out the card.
     */
    private val statusCode0 = "0"
    private val statusCode1 = "1"
    private val statusCode2 = "2"
    private val statusCode3 = "3"
    //无效券
    private val statusCode4 = "4"
    //该商品已下架
    private val statusCode5 = "5"
    /**
     * Shares the grey-out branch with codes 4 and 5 but uses its own badge drawable.
     */
    private val statusCode6 = "6"
    /**
     * Longest shop name shown in full; ellipsizeTitle cuts anything longer to this many characters
     * and adds "...".
     */
    private val maxTitleLength = 6
    /**
     * Refreshed at the start of every bind, so a theme change takes effect when the card is next
     * bound.
     */
    private var isNightMode = false

    init {
        container = findView(this, R.id.mall_collect_goods_container)

        titleView = findView(this, R.id.mall_collect_goods_title) as TextView
        imageView = findView(this, R.id.mall_collect_goods_img) as BilipayImageView
        tagLayout = findView(this, R.id.mall_collect_goods_tags) as HomeGoodsTagLayout
        prePriceText = findView(this, R.id.mall_collect_goods_pre_text) as TextView
        priceSymbolText = findView(this, R.id.mall_collect_goods_symbol) as TextView
        priceText = findView(this, R.id.mall_collect_goods_price) as TextView
        descText = findView(this, R.id.mall_collect_goods_desc) as TextView
        shopText = findView(this, R.id.mall_collect_goods_shop) as TextView
        gotoText = findView(this, R.id.mall_collect_goods_goto_text) as TextView
        gotoButton = findView(this, R.id.mall_collect_goods_goto_btn) as ImageView
        shopContainer = findView(this, R.id.mall_collect_shop_container)
        dialogButton = findView(this, R.id.mall_collect_goods_dialog_btn) as ImageView
        dialogButtonContainer = findView(this, R.id.mall_collect_goods_dialog_btn_container)
        bottomCover = findView(this, R.id.mall_collect_goods_bottom_cover) as TextView
        cardDisableArea = findView(this, R.id.mall_collect_goods_card_disable_area)
        // Drop the last tag when the tag row runs past the title
        itemView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (tagLayout.right > titleView.right) {
                tagLayout.hideLastTagView()
            }
        }
    }

    /**
     * Stores the position and theme first because the binders read isNightMode. applyNightMode
     * runs last so its colours apply on top of whatever the binders set. Only the first image URL
     * is loaded.
     */
    fun bind(data: CollectGoodBean, position: Int) {
        this.position = position
        // The application is asserted non-null here, so bind needs MallContext to hold an
        // application before any card is shown.
        isNightMode = ThemePreferences.isNightTheme(MallContext.getInstance().application!!)
        ImageLoader.loadImage(data.img?.get(0), imageView)
        imageView.setFitNightMode(isNightMode)
        bindShop(data)
        bindPrice(data)
        bindTags(data)
        bindStoreStatus(data)
        bindShare(data)
        bindClicks(data)
        applyNightMode(isNightMode)
    }

    /**
     * An empty or null shop name hides the shop name, the goto text and its arrow together;
     * otherwise all three are shown.
     */
    private fun bindShop(bean: CollectGoodBean) {
        setTextOrHide(titleView, bean.title)
        if (TextUtils.isEmpty(bean.shopName)) {
            shopText.visibility = View.GONE
            gotoText.visibility = View.GONE
            gotoButton.visibility = View.GONE
        } else {
            // Long names are cut, e.g. "ABCDEFGH" is shown as "ABCDEF...".
            setTextOrHide(this.shopText, ellipsizeTitle(bean.shopName))
            setTextOrHide(gotoText, FormatUtils.getStringById(R.string.mall_collect_goto_text))
            shopText.visibility = View.VISIBLE
            gotoText.visibility = View.VISIBLE
            gotoButton.visibility = View.VISIBLE
        }


    }

    /**
     * Places the currency symbol, then formats the first price. The symbol gets new constraints on
     * each bind because a recycled card may have used the other layout.
     */
    private fun bindPrice(bean: CollectGoodBean) {
        if (!TextUtils.isEmpty(bean.pricePrefix)) {
            setTextOrHide(prePriceText, bean.pricePrefix)
            prePriceText.visibility = View.VISIBLE
            // The copy constructor keeps the symbol's width and height; only the anchors and
            // margins below are replaced.
            val params = ConstraintLayout.LayoutParams(priceSymbolText.layoutParams)
            // With a prefix, the symbol sits 2dp to the right of the prefix text and 7dp above the
            // shop row.
            params.setMargins(UiUtils.dp2px(fragment?.context, 2f), 0, 0, UiUtils.dp2px(fragment?.context, 7f))
            params.bottomToTop = R.id.mall_collect_shop_container
            params.leftToRight = R.id.mall_collect_goods_pre_text
            priceSymbolText.layoutParams = params
        } else {
            prePriceText.visibility = View.GONE
            val params = ConstraintLayout.LayoutParams(priceSymbolText.layoutParams)
            // Without a prefix, the symbol is anchored 12dp to the right of the image container
            // instead.
            params.setMargins(UiUtils.dp2px(fragment?.context, 12f), 0, 0, UiUtils.dp2px(fragment?.context, 7f))
            params.bottomToTop = R.id.mall_collect_shop_container
            params.leftToRight = R.id.mall_collect_good_img_container
            priceSymbolText.layoutParams = params
        }

        if (bean.price == null || bean.price?.size == 0) {
            priceText.visibility = View.GONE
            descText.visibility = View.GONE
        } else {
            priceText.visibility = View.VISIBLE
            val price: String
            // A whole number drops its fraction: 99.0 gives "99". A value such as 99.5 goes
            // through NumberFormat below.
            if (bean.price?.get(0)!! - bean.price!![0].toInt() == 0.0) {
                price = FormatUtils.intToString(bean.price!![0].toInt())
            } else {
                val nf = NumberFormat.getInstance()
                // Grouping is off, so 12345.5 formats as "12345.5" rather than "12,345.5".
                nf.isGroupingUsed = false
                price = nf.format(bean.price!![0].toDouble())
            }
            // The extra description shows only when there is a second price above the first:
            // [59.0, 89.0] shows it, while [59.0, 59.0] or a single price hides it.
            if (bean.price!!.size > 1 && bean.price!![1] - bean.price!![0] > 0) {
                descText.visibility = View.VISIBLE
            } else {
                descText.visibility = View.GONE
            }
            //将小数点部分字体设置为12sp
            if (price.contains(dotSymbol)) {
                val ssb = SpannableString(price)
                // For "99.5" the dot index is 2, so "99" is bold and ".5" is drawn at 12sp.
                val dotSymbolIndex = price.indexOf(dotSymbol)
                val dotSize = UiUtils.sp2px(MallContext.getInstance().application, 12f)
                ssb.setSpan(AbsoluteSizeSpan(dotSize), dotSymbolIndex, price.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//后半部分点和小数点字体大小修改成12sp
                ssb.setSpan(StyleSpan(Typeface.BOLD), 0, dotSymbolIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//加粗显示
                setTextOrHide(priceText, ssb)
            } else {
                val ssb = SpannableString(price)
                ssb.setSpan(StyleSpan(Typeface.BOLD), 0, price.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//加粗显示
                setTextOrHide(priceText, ssb)
            }
            // The symbol view stays visible even when it has no symbol, with empty text, so its
            // margins still position the layout next to it.
            if (TextUtils.isEmpty(bean.priceSymbol)) {
                priceSymbolText.text = ""
                priceSymbolText.visibility = View.VISIBLE
            } else {
                priceSymbolText.visibility = View.VISIBLE
                priceSymbolText.text = bean.priceSymbol
            }

        }
    }

    /**
     * Shows the tag row only if at least one tag list is non-empty or typeAndLimitTagName is
     * non-null. Tags are added in a fixed order: type/limit, marketing, overseas item, recommend.
     * Each group gets its own text colour and background, with night variants for all but the
     * overseas tags.
     */
    private fun bindTags(bean: CollectGoodBean) {
        if (bean.tags != null) {
            var hasTags = false//是否为空标志位
            if (bean.tags?.marketingTagNames?.size ?: 0 > 0
                    || bean.tags?.itemTagNames?.size ?: 0 > 0
                    || bean.tags?.recommendTagNames?.size ?: 0 > 0
                    || bean.tags?.typeAndLimitTagName != null) {
                hasTags = true
            }
            var tagItems: List<HomeGoodsTagLayout.TagItem> = ArrayList()
            if (hasTags) {
                // Runs each time tags are shown, before the new list is set, since the layout
                // listener in init may have hidden a tag while the previous item was on screen.
                tagLayout.resetTagRemoval()
                var itemColor = if (isNightMode) R.color.mall_home_pink_night else R.color.color_pink
                tagItems = HomeGoodsTagLayout.addTag(tagItems, bean.tags?.typeAndLimitTagName, itemColor,
                        if (isNightMode) R.drawable.mall_home_picture_tag_color_night else R.drawable.mall_home_picture_tag_color)

                //营销标签
                if (isNightMode) {
                    itemColor = R.color.white_alpha50
                    tagItems = HomeGoodsTagLayout.addTags(tagItems, bean.tags?.marketingTagNames, itemColor, R.drawable.mall_goods_marketing_tag_bg_night)
                } else {
                    itemColor = R.color.white
                    tagItems = HomeGoodsTagLayout.addTags(tagItems, bean.tags?.marketingTagNames, itemColor, R.drawable.mall_collect_marketing_tag_bg)
                }
                //海淘标签
                tagItems = HomeGoodsTagLayout.addTags(tagItems, bean.tags?.itemTagNames, R.color.mall_goods_overseas_tag_color, R.drawable.mall_goods_overseas_tag_bg)
                //精选和新品标签,精选/新品  白天就一种色值，夜间有另一种色值
                if (isNightMode) {
                    itemColor = R.color.mall_home_pink_night
                    tagItems = HomeGoodsTagLayout.addTags(tagItems, bean.tags?.recommendTagNames, itemColor, R.drawable.mall_home_picture_tag_color_night)
                } else {
                    itemColor = R.color.mall_goods_recommend_tag_color
                    tagItems = HomeGoodsTagLayout.addTags(tagItems, bean.tags?.recommendTagNames, itemColor, R.drawable.mall_home_picture_tag_color)
                }
                tagLayout.visibility = View.VISIBLE
                tagLayout.setItemTags(tagItems)
            } else {
                tagLayout.visibility = View.GONE
            }
        } else {
            tagLayout.visibility = View.GONE
        }
    }

    /**
     * Each listener captures the bean from this bind, so a recycled card reports and opens the
     * item it currently shows. Parameters are serialised to JSON and URL-encoded before they are
     * reported.
     */
    private fun bindClicks(bean: CollectGoodBean) {
        container.setOnClickListener {
            val map = HashMap<String, String>(5)
            // "1" marks a tap on the card body; the shop row below reports "2".
            map["pos"] = "1"
            map["goodsid"] = bean.itemsId.toString()
            map["shopId"] = bean.shopId.toString()
            val uri = Uri.encode(JSON.toJSONString(map))
            // This call passes an extra "1" before the encoded parameters, which the shop and
            // share calls do not.
            EventReporter.getInstance().onEvent(1, fragment?.getString(R.string.mall_statistics_collect_goods_click), "click", "1", uri)
            fragment?.openUrl(bean.jump2GoodsDetail4H5)
        }

        shopContainer.setOnClickListener {
            val map = HashMap<String, String>(5)
            map["pos"] = "2"
            map["goodsid"] = bean.itemsId.toString()
            map["shopId"] = bean.shopId.toString()
            val uri = Uri.encode(JSON.toJSONString(map))
            EventReporter.getInstance().onEvent(1, fragment?.getString(R.string.mall_statistics_collect_goods_click), "click", uri)
            fragment?.openUrl(bean.mallIndexSchema)
        }

        dialogButtonContainer.setOnClickListener {
            val map = HashMap<String, String>(5)
            map["goodsid"] = bean.itemsId.toString()
            map["shopId"] = bean.shopId.toString()
            val uri = Uri.encode(JSON.toJSONString(map))
            EventReporter.getInstance().onEvent(1, fragment?.getString(R.string.mall_statistics_collect_goods_more_click), "click", uri)
            // shareBean is filled by bindShare during bind, so by the time the button can be
            // tapped the assertion holds for a bound card.
            fragment?.startShare(shareBean!!, bean, false)
        }
    }

    /**
     * Picks the card's stock overlay from storeItemStatus. Code 0 clears both overlays. Codes 1 to
     * 3 show storeShowText in the bottom banner, or nothing if that text is empty. Codes 4 to 6
     * veil the image, hide the banner and fill the disable area with a badge for the specific
     * status in the current theme.
     */
    private fun bindStoreStatus(bean: CollectGoodBean) {

        if (bean.storeItemStatus != null) {
            if (statusCode0 == bean.storeItemStatus) {
                bottomCover.visibility = View.GONE
                cardDisableArea.visibility = View.GONE
            } else if (statusCode1 == bean.storeItemStatus || statusCode2 == bean.storeItemStatus || statusCode3 == bean.storeItemStatus) {
                if (!TextUtils.isEmpty(bean.storeShowText)) {
                    bottomCover.text = bean.storeShowText
                    bottomCover.visibility = View.VISIBLE
                    cardDisableArea.visibility = View.GONE
                } else {
                    bottomCover.visibility = View.GONE
                    cardDisableArea.visibility = View.GONE
                }
            } else if (statusCode4 == bean.storeItemStatus || statusCode5 == bean.storeItemStatus || statusCode6 == bean.storeItemStatus) {//无效券 该商品已下架 过期
                imageView.setCover(isNightMode)
                cardDisableArea.visibility = View.VISIBLE
                // Starts as null, but the when below covers every code this branch accepts, so it
                // always gets a drawable.
                var drawable: Drawable? = null
                when (bean.storeItemStatus) {
                    statusCode4 -> drawable = UiUtils.getDrawable(if (isNightMode) R.drawable.mall_good_invalid_vocer_night else R.drawable.mall_good_invalid_vocer)
                    statusCode5 -> drawable = UiUtils.getDrawable(if (isNightMode) R.drawable.mall_ic_collect_cut_off_night else R.drawable.mall_ic_collect_cut_off)
                    statusCode6 -> drawable = UiUtils.getDrawable(if (isNightMode) R.drawable.mall_ic_collect_expired_night else R.drawable.mall_ic_collect_expired)
                }
                cardDisableArea.setBackgroundDrawable(drawable)
                bottomCover.visibility = View.GONE
            }
        }

    }

    /**
     * Sets every themed colour from the flag on each bind, so a recycled card never keeps the
     * other theme. The bottom banner text is white in both themes.
     */
    private fun applyNightMode(nightMode: Boolean) {
        container.setBackgroundResource(if (nightMode) R.drawable.mall_home_card_bg_v2_night else R.drawable.mall_home_card_bg_v2)
        titleView.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_collect_common_text_night else R.color.mall_collect_common_text))
        shopText.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_collect_shopname_text_night else R.color.mall_collect_shopname_text))
        gotoText.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_collect_shopname_text_night else R.color.mall_collect_shopname_text))
        prePriceText.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_collect_price_color_night else R.color.mall_collect_price_color))
        priceSymbolText.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_collect_price_color_night else R.color.mall_collect_price_color))
        priceText.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_collect_price_color_night else R.color.mall_collect_price_color))
        descText.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_collect_price_color_night else R.color.mall_collect_price_color))
        bottomCover.setTextColor(UiUtils.getColor(if (nightMode) R.color.white else R.color.white))
        dialogButton.setImageResource(if (nightMode) R.drawable.mall_ic_collect_share_night else R.drawable.mall_ic_collect_share)
        // The goto arrow is tinted rather than given a separate drawable for each theme.
        ViewTintUtils.applyTint(gotoButton, UiUtils.getColor(if (nightMode) R.color.mall_collect_goto_btn_night else R.color.daynight_color_dividing_line))
    }

    /**
     * A fresh object is made on each bind, so the share data never carries fields over from a
     * previously bound item. The image is the first URL, the same one bind loads into the card.
     */
    private fun bindShare(bean: CollectGoodBean) {
        shareBean = CollectShareBean()
        shareBean!!.title = bean.title
        shareBean!!.text = bean.brief
        shareBean!!.imageUrl = bean.img?.get(0)
        shareBean!!.url = bean.shareJumpUrl
        shareBean!!.id = bean.itemsId.toString()
        shareBean!!.shopId = bean.shopId.toString()
        shareBean!!.type = MallCollectFragment.getProductType()

    }

    /**
     * Null passes through unchanged, and names of 6 characters or fewer are returned as is. Longer
     * names keep their first 6 characters plus "...", so the result is 9 characters long.
     */
    private fun ellipsizeTitle(s: String?): String? {
        var title = s
        if (s != null && s.length > maxTitleLength) {
            title = s.substring(0, maxTitleLength)
            title += "..."
        }
        return title
    }

}

/** Veils the picture of an item that can't be bought any more: pale by day, dark at night. */
private fun BilipayImageView.setCover(nightMode: Boolean) {
    // Alpha 0x99 is 153/255, about 60% opacity. SRC_ATOP paints only where the picture already has
    // pixels, so transparent corners stay clear.
    setColorFilter(if (nightMode) 0x99000000.toInt() else 0x99FFFFFF.toInt(), android.graphics.PorterDuff.Mode.SRC_ATOP)
}
