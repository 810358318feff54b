/*
 * Binds one collected show to a recycled list row: image, title, date range, city, venue, price,
 * tags, sale-state text, a notice line and click handlers. bindItem is the single entry point. It
 * reads night mode first, then runs the bind helpers in a fixed order, because later helpers
 * overwrite views that earlier ones set; bindSaleState replaces bindPrice's detail line and hides
 * bindTags' tags for closed states. The sale state from CollectShowSaleFlagNumEnum drives most
 * branches, with UNSELL and the closed group (discontinued, sold out, do not sell, canceled,
 * finish, temp sold out) handled apart. Clicks are reported through EventReporter and then
 * navigate or share through the owning fragment.
 */
package com.mall.ui.collect

import android.graphics.Typeface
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
import app.player.ResourceIds10.ColorRes2
import app.player.ResourceIds10.DrawableRes
import app.player.ResourceIds10.IdRes2
import app.player.ResourceIds10.StringRes2
import app.player.ThemePreferences
import app.player.UiUtils
import app.player.findView
import app.player.setTextOrHide
import com.alibaba.fastjson.JSON
import com.mall.base.EventReporter
import com.mall.base.ImageLoader
import com.mall.base.context.MallContext
import com.mall.domain.collect.bean.CollectShareBean
import com.mall.domain.collect.bean.CollectShowBean
import com.mall.domain.collect.bean.CollectShowSaleFlagNumEnum
import com.mall.domain.collect.bean.CollectShowSaleFlagNumEnum.CANCELED
import com.mall.domain.collect.bean.CollectShowSaleFlagNumEnum.DISCONTINUED
import com.mall.domain.collect.bean.CollectShowSaleFlagNumEnum.DO_NOT_SELL
import com.mall.domain.collect.bean.CollectShowSaleFlagNumEnum.FINISH
import com.mall.domain.collect.bean.CollectShowSaleFlagNumEnum.SELLING
import com.mall.domain.collect.bean.CollectShowSaleFlagNumEnum.SHORT_OF_STOCK
import com.mall.domain.collect.bean.CollectShowSaleFlagNumEnum.SOLD_OUT
import com.mall.domain.collect.bean.CollectShowSaleFlagNumEnum.TEMP_SOLE_OUT
import com.mall.domain.collect.bean.CollectShowSaleFlagNumEnum.UNSELL
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView
import com.mall.ui.home2.HomeGoodsTagLayout
import java.text.NumberFormat

/**
 * The fragment supplies context, navigation and sharing; the view model is read only for the
 * cursor that the time formatters need.
 */
class CollectShowViewHolder(itemView: View, fragment: MallCollectFragment, viewModel: CollectShowViewModel?) :
    BaseViewHolder(itemView) {

    /**
     * View references are resolved once when the holder is created and reused for every item bound
     * into it, so the bind helpers set visibility and color in both branches to clear what the
     * previous item left behind.
     */
    private var showContainer: View = findView(this, IdRes2.mall_collect_show_container)
    private var imageContainer: View = findView(this, IdRes2.mall_collect_show_img_container)
    private var image: BilipayImageView = findView(this, IdRes2.mall_collect_show_img) as BilipayImageView
    private var titleView: TextView = findView(this, IdRes2.mall_collect_show_title) as TextView
    private var dateView: TextView = findView(this, IdRes2.mall_collect_show_date) as TextView
    private var cityView: TextView = findView(this, IdRes2.mall_collect_show_city) as TextView
    private var locationView: TextView = findView(this, IdRes2.mall_collect_show_location) as TextView
    private var tagsLayout: HomeGoodsTagLayout = findView(this, IdRes2.mall_collect_show_tags) as HomeGoodsTagLayout
    private var unsellTagLayout: HomeGoodsTagLayout =
        findView(this, IdRes2.mall_collect_show_unsell_tag) as HomeGoodsTagLayout
    private var extraTagLayout: HomeGoodsTagLayout =
        findView(this, IdRes2.mall_collect_show_extra_tag) as HomeGoodsTagLayout
    private var hasBoughtTagLayout: HomeGoodsTagLayout =
        findView(this, IdRes2.mall_collect_has_buy_tags) as HomeGoodsTagLayout
    private var symbolView: TextView = findView(this, IdRes2.mall_collect_show_symbol) as TextView
    private var priceView: TextView = findView(this, IdRes2.mall_collect_show_price) as TextView
    private var descView: TextView = findView(this, IdRes2.mall_collect_show_desc) as TextView
    private var detailTextView: TextView = findView(this, IdRes2.mall_collect_show_detail_text) as TextView
    private var saledTextView: TextView = findView(this, IdRes2.mall_collect_show_saled_text) as TextView
    private var shareButton: ImageView = findView(this, IdRes2.mall_collect_show_share_btn) as ImageView
    private var shareButtonContainer: View = findView(this, IdRes2.mall_collect_show_share_btn_container)
    private var noticeArea: View = findView(this, IdRes2.mall_collect_show_notice_area)
    private var noticeText: TextView = findView(this, IdRes2.mall_collect_show_notice_text) as TextView
    private var noticeIcon: ImageView = findView(this, IdRes2.mall_collect_show_notice_icon) as ImageView

    /**
     * Nullable, and every use goes through ?., so a null fragment makes clicks do nothing and
     * passes a null context to the margin conversions instead of throwing.
     */
    private var fragment: MallCollectFragment? = fragment

    /**
     * Only its cursor is read, in bindStartSaleTag and in the SELLING branch of bindSaleState,
     * always through !!, so those paths need a non-null view model with a non-null cursor.
     */
    private var viewModel: CollectShowViewModel? = viewModel

    /**
     * Refreshed at the start of every bindItem; all helpers pick day or night resources from it,
     * so it must be set before they run.
     */
    private var isNightMode: Boolean = false

    /**
     * Rebuilt on each bind by prepareShareBean and read when the share button is tapped; the
     * listener dereferences it with !!, so it relies on bindItem having run first.
     */
    private var shareBean: CollectShareBean? = null

    private var position: Int = 0

    companion object {
        /**
         * Decimal point searched for in the formatted price to split the integer part from the
         * fraction for styling.
         */
        private var separator: String = "."
    }

    /**
     * Order matters: price before sale state so the state can replace the detail line, tags before
     * sale state so closed states can hide them, and the share bean before the listeners that read
     * it.
     */
    fun bindItem(data: CollectShowBean, pos: Int) {
        position = pos
        // Read on every bind rather than once, so rows pick up a theme change when they are
        // rebound.
        isNightMode = ThemePreferences.isNightTheme(MallContext.getInstance().application)
        ImageLoader.loadImage(data.cover, image)
        image.setFitNightMode(isNightMode)

        bindBaseInfo(data)
        bindPrice(data)
        bindUnsellTag(data)
        bindStartSaleTag(data)
        bindTags(data)
        bindBoughtTag(data)
        bindSaleState(data)
        bindNotice(data)
        prepareShareBean(data)
        bindClickListeners(data)
        bindImageBackground()
    }

    /**
     * 绑定标题、日期、城市、场馆
     */
    private fun bindBaseInfo(bean: CollectShowBean) {
        setTextOrHide(titleView, bean.name)
        // Start and end times are multiplied by 1000 before formatting, the same scaling every
        // time call in this class applies to bean times.
        setTextOrHide(dateView, CollectTimeFormatter.formatDateRange(bean.startTime * 1000, bean.endTime * 1000))
        setTextOrHide(cityView, bean.cityName)
        setTextOrHide(locationView, bean.venueName)
    }

    /**
     * 绑定标签
     */
    private fun bindTags(bean: CollectShowBean) {
        // Hidden only when none of the three sources is set. Otherwise tags are added in the order
        // promo, front label, pick seat. For example, isPromo false, pickSeat true and frontLabel
        // "X" give two tags: "X", then the pick-seat text.
        if (!bean.isPromo && !bean.pickSeat && bean.frontLabel == null) {
            tagsLayout.visibility = View.GONE
        } else {
            tagsLayout.visibility = View.VISIBLE
            var list: MutableList<HomeGoodsTagLayout.TagItem> = ArrayList()
            // The promo tag is dropped for UNSELL rows even when isPromo is true.
            if (bean.isPromo && CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber) !=
                CollectShowSaleFlagNumEnum.UNSELL
            ) {
                val bgDrawable = if (isNightMode) DrawableRes.mall_collect_marketing_tag_bg_night
                else DrawableRes.mall_collect_marketing_tag_bg
                val textColor = if (isNightMode) ColorRes2.mall_home_search_color_night
                else ColorRes2.white
                list = HomeGoodsTagLayout.addTag(
                    list,
                    FormatUtils.getStringById(StringRes2.mall_collect_marketing_text), textColor, bgDrawable
                )
            }
            if (bean.frontLabel != null) {
                val bgDrawable = if (isNightMode) DrawableRes.mall_collect_marketing_tag_bg_night
                else DrawableRes.mall_collect_marketing_tag_bg
                val textColor = if (isNightMode) ColorRes2.mall_home_search_color_night else ColorRes2.white
                // addTag returns the list to continue with, so each result is assigned back into
                // list.
                list = HomeGoodsTagLayout.addTag(list, bean.frontLabel, textColor, bgDrawable)
            }
            if (bean.pickSeat) {
                val bgDrawable = if (isNightMode) DrawableRes.mall_home_picture_tag_color_night
                else DrawableRes.mall_home_picture_tag_color
                val textColor = if (isNightMode) ColorRes2.mall_home_pink_night else ColorRes2.color_pink
                list = HomeGoodsTagLayout.addTag(
                    list, FormatUtils.getStringById(StringRes2.mall_collect_pick_seat_text),
                    textColor, bgDrawable
                )
            }
            tagsLayout.setItemTags(list)
        }
    }

    /**
     * 绑定unsell标签
     */
    private fun bindUnsellTag(bean: CollectShowBean) {
        // Besides toggling the unsell tag, this moves tagsLayout. Normally it sits right of the
        // image container with a 12dp left margin. For UNSELL it sits right of extraTagLayout with
        // 5dp, so the tags follow the unsell and start-sale tags in one row under the date.
        if (CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber) !=
            CollectShowSaleFlagNumEnum.UNSELL
        ) {
            unsellTagLayout.visibility = View.GONE
            // Copies the current params so size and other settings carry over; only the margins
            // and the two constraints set below are replaced.
            val params = ConstraintLayout.LayoutParams(tagsLayout.layoutParams)
            params.setMargins(
                UiUtils.dp2px(fragment?.context, 12f), UiUtils.dp2px(fragment?.context, 8f),
                0, 0
            )
            params.topToBottom = IdRes2.mall_collect_show_date
            params.leftToRight = IdRes2.mall_collect_show_img_container
            tagsLayout.layoutParams = params
        } else {
            // Visible only for UNSELL, with the same state test as bindStartSaleTag, so both tags
            // appear together.
            unsellTagLayout.visibility = View.VISIBLE
            val params = ConstraintLayout.LayoutParams(tagsLayout.layoutParams)
            params.setMargins(
                UiUtils.dp2px(fragment?.context, 5f),
                UiUtils.dp2px(fragment?.context, 8f), 0, 0
            )
            params.topToBottom = IdRes2.mall_collect_show_date
            params.leftToRight = IdRes2.mall_collect_show_extra_tag
            tagsLayout.layoutParams = params

            var list: List<HomeGoodsTagLayout.TagItem> = ArrayList()
            val bgDrawable = if (isNightMode) DrawableRes.mall_collect_unselling_tag_noround_bg_night
            else DrawableRes.mall_collect_unselling_tag_noround_bg
            val textColor = if (isNightMode) ColorRes2.mall_common_background_night
            else ColorRes2.white
            list = HomeGoodsTagLayout.addTag(
                list,
                FormatUtils.getStringById(StringRes2.mall_collect_unsell_text), textColor, bgDrawable
            )
            unsellTagLayout.setItemTags(list)
        }
    }

    /**
     * 绑定已购
     */
    private fun bindBoughtTag(bean: CollectShowBean) {
        // Depends only on hasBought, not on sale state.
        if (bean.hasBought) {
            var list: List<HomeGoodsTagLayout.TagItem> = ArrayList()
            hasBoughtTagLayout.visibility = View.VISIBLE
            val bgDrawable = if (isNightMode) DrawableRes.mall_collect_under_carriage_tag_bg_night
            else DrawableRes.mall_collect_under_carriage_tag_bg
            val textColor = if (isNightMode) ColorRes2.mall_collect_common_text_night
            else ColorRes2.white
            list = HomeGoodsTagLayout.addTag(list, FormatUtils.getStringById(StringRes2.mall_collect_has_bought), textColor, bgDrawable)
            hasBoughtTagLayout.setItemTags(list)
        } else {
            hasBoughtTagLayout.visibility = View.GONE
        }
    }

    /**
     * 绑定unsell状态下的开售时间标签
     */
    private fun bindStartSaleTag(bean: CollectShowBean) {
        // Visible only for UNSELL; bindUnsellTag anchors tagsLayout to the right of this view in
        // that case.
        if (CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber) !=
            CollectShowSaleFlagNumEnum.UNSELL
        ) {
            extraTagLayout.visibility = View.GONE
        } else {
            extraTagLayout.visibility = View.VISIBLE

            var list: List<HomeGoodsTagLayout.TagItem> = ArrayList()
            val bgDrawable = if (isNightMode)
                DrawableRes.mall_collect_unsell_extra_tag_bg_night
            else DrawableRes.mall_collect_unsell_extra_tag_bg
            val textColor = if (isNightMode) ColorRes2.mall_collect_unsell_tag_night
            else ColorRes2.mall_collect_unsell_text_color

            // The text is built from the view model's cursor and startSale scaled by 1000; the !!
            // throws if viewModel or its cursor is null.
            list = HomeGoodsTagLayout.addTag(
                list, CollectTimeFormatter
                    .formatTimeToSell(viewModel?.cursor!!, bean.startSale * 1000),
                textColor, bgDrawable
            )
            extraTagLayout.setItemTags(list)
        }
    }

    /**
     * 绑定价格
     */
    private fun bindPrice(bean: CollectShowBean) {
        val price: String
        // A whole price takes the integer path: 128.0 minus 128 is 0.0, so it prints as "128".
        // Otherwise NumberFormat prints it without grouping, so 12345.5 becomes "12345.5" rather
        // than "12,345.5".
        if (bean.priceLow - bean.priceLow.toInt().toDouble() == 0.0) {
            price = FormatUtils.intToString(bean.priceLow.toInt())
        } else {
            val format = NumberFormat.getInstance()
            format.isGroupingUsed = false
            price = format.format(bean.priceLow)
        }

        // For "99.5", "99" is bold and ".5" is drawn at an absolute 12sp. In a default locale
        // whose decimal mark is not ".", no separator is found and the else branch bolds the whole
        // string.
        if (price.contains(separator)) {
            val indexOf = price.indexOf(separator)
            val spannableString = SpannableString(price)
            val textSize = UiUtils.sp2px(MallContext.getInstance().application, 12f)
            spannableString.setSpan(
                AbsoluteSizeSpan(textSize), indexOf, price.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD), 0, indexOf,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setTextOrHide(priceView, spannableString)
        } else {
            val spannableString = SpannableString(price)
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD), 0, price.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setTextOrHide(priceView, spannableString)
        }
        // Only SHORT_OF_STOCK shows the detail line here; bindSaleState runs later and sets it
        // again for every listed state.
        if (CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber) ==
            CollectShowSaleFlagNumEnum.SHORT_OF_STOCK
        ) {
            detailTextView.visibility = View.VISIBLE
        } else {
            detailTextView.visibility = View.GONE
        }
        // All four price views share priceColor; bindSaleState later recolors detailTextView for
        // SELLING and SHORT_OF_STOCK.
        descView.setTextColor(priceColor)
        priceView.setTextColor(priceColor)
        detailTextView.setTextColor(priceColor)
        symbolView.setTextColor(priceColor)
    }

    /**
     * 获取价格颜色
     */
    val priceColor: Int
        get() = if (isNightMode) UiUtils.getColor(ColorRes2.mall_collect_price_color_night)
        else UiUtils.getColor(ColorRes2.mall_collect_price_color)

    /**
     * 绑定各种销售标记
     */
    private fun bindSaleState(bean: CollectShowBean) {
        // Each state sets price visibility, the detail line, text colors and the sold label.
        // States not listed fall into else and keep whatever earlier helpers set.
        when (CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber)) {
            UNSELL -> {
                setPriceGroupVisible(true)
                detailTextView.visibility = View.GONE
                // UNSELL keeps the normal text colors; it is set apart by the unsell and
                // start-sale tags instead.
                applyTextColor(false)
                saledTextView.visibility = View.GONE
            }

            SELLING -> {
                setPriceGroupVisible(true)
                detailTextView.visibility = View.VISIBLE
                if (bean.isPromo) {
                    detailTextView.setTextColor(
                        UiUtils.getColor(ColorRes2.mall_collect_common_text)
                    )
                }
                // The detail text is the time to the show start, computed from the view model
                // cursor, so viewModel and its cursor must be non-null here.
                detailTextView.text = CollectTimeFormatter
                    .formatTimeToShow(
                        viewModel?.cursor!!, bean.startTime * 1000
                    )
                detailTextView.setTextColor(
                    if (isNightMode) UiUtils.getColor(ColorRes2.mall_collect_common_text_night)
                    else
                        UiUtils.getColor(ColorRes2.mall_collect_common_text)
                )
                applyTextColor(false)
                saledTextView.visibility = View.GONE
            }

            SHORT_OF_STOCK -> {
                setPriceGroupVisible(true)
                detailTextView.visibility = View.VISIBLE
                // The short-of-stock message takes the price color, which replaces the color
                // bindPrice gave this view.
                detailTextView.text =
                    FormatUtils.getStringById(StringRes2.mall_collect_show_short_of_stock_text)
                detailTextView.setTextColor(
                    if (isNightMode) UiUtils.getColor(ColorRes2.mall_collect_price_color_night)
                    else
                        UiUtils.getColor(ColorRes2.mall_collect_price_color)
                )
                applyTextColor(false)
                saledTextView.visibility = View.GONE
            }

            // Closed states gray the text, show the server's saleFlag label, and hide the tags and
            // the whole price group.
            DISCONTINUED, SOLD_OUT, DO_NOT_SELL, CANCELED, FINISH, TEMP_SOLE_OUT -> {
                detailTextView.visibility = View.GONE
                applyTextColor(true)
                saledTextView.visibility = View.VISIBLE
                saledTextView.text = bean.saleFlag
                tagsLayout.visibility = View.GONE
                setPriceGroupVisible(false)
            }

            else -> {
            }
        }
        // Runs after the when, so it decides descView again after setPriceGroupVisible. It is
        // shown only for a real price range in an open state. For example, priceLow 80 and
        // priceHigh 280 while SELLING shows it; priceHigh 0, or priceHigh equal to priceLow, hides
        // it.
        if (bean.priceHigh != 0.0 && bean.priceHigh > bean.priceLow &&
            CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber) != DISCONTINUED &&
            CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber) != SOLD_OUT &&
            CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber) != DO_NOT_SELL &&
            CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber) != CANCELED &&
            CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber) != TEMP_SOLE_OUT &&
            CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber) != FINISH
        ) {
            descView.visibility = View.VISIBLE
        } else {
            descView.visibility = View.GONE
        }
    }

    /**
     * 绑定公告
     */
    private fun bindNotice(bean: CollectShowBean) {
        // Background and text color are set before the visibility decision, so a recycled row is
        // themed even if the area is hidden afterwards.
        noticeArea.setBackgroundResource(
            if (isNightMode) DrawableRes.mall_collect_show_notice_area_bg_night
            else DrawableRes.mall_collect_show_notice_area_bg
        )
        noticeText.setTextColor(
            if (isNightMode) UiUtils.getColor(ColorRes2.mall_collect_common_text_night)
            else UiUtils.getColor(ColorRes2.mall_collect_common_text)
        )
        // A non-empty notice title takes priority; guests are used only when there is none.
        if (bean.noticeList != null && !TextUtils.isEmpty(bean.noticeList.title)) {
            noticeArea.visibility = View.VISIBLE
            setTextOrHide(noticeText, bean.noticeList?.title)
            // Marks the text selected, which a TextView needs for marquee ellipsizing to scroll.
            noticeText.isSelected = true
        } else if (bean.guestList != null && bean.guestList.guestName != null
            && bean.guestList.guestName.size != 0
        ) {
            noticeArea.visibility = View.VISIBLE
            var name = ""
            // Joins the names with a full-width comma and no trailing one, so ["A","B","C"]
            // becomes "A，B，C", then appends the guest string resource.
            for (i in 0..(bean.guestList.guestName.size - 1)) {
                name += if (i == (bean.guestList.guestName.size - 1)) {
                    bean.guestList.guestName.get(i)
                } else {
                    bean.guestList.guestName.get(i) + "，"
                }
            }
            setTextOrHide(noticeText, name + UiUtils.getString(StringRes2.mall_collect_guest_will_be_come_text))
            noticeText.isSelected = true
        } else {
            noticeArea.visibility = View.GONE
        }
        noticeIcon.setImageResource(
            if (isNightMode) DrawableRes.mall_ic_collect_notice_night
            else DrawableRes.mall_ic_collect_notice
        )

        // Closed states hide the notice whatever the branches above decided.
        when (CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber)) {
            DISCONTINUED, SOLD_OUT, DO_NOT_SELL, CANCELED, FINISH, TEMP_SOLE_OUT -> noticeArea.visibility =
                View.GONE
            else -> {
            }
        }
    }

    /**
     * 绑定各种点击监听事件
     */
    private fun bindClickListeners(bean: CollectShowBean) {
        // The listeners capture this bean, so rebinding a recycled row replaces them with handlers
        // for the new item.
        showContainer.setOnClickListener { _ ->
            if (CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber) ==
                CollectShowSaleFlagNumEnum.CANCELED
            ) {
                // Canceled rows show a toast and report pos "2" without navigating; all other rows
                // report pos "1" and then open bean.link.
                UiUtils.showLongToast(fragment?.context, StringRes2.mall_collect_can_not_check)
                val map = HashMap<String, String>(2)
                map["pos"] = "2"
                map["ticketsid"] = bean.id.toString()
                // The event payload is the map serialized to a JSON object with pos and ticketsid,
                // then URI-encoded.
                val encode = Uri.encode(JSON.toJSONString(map))
                EventReporter.getInstance().onEvent(
                    1, fragment?.getString(
                        StringRes2
                            .mall_statistics_collect_show_click
                    ), "click", encode
                )
            } else {
                val map = HashMap<String, String>(2)
                map["pos"] = "1"
                map["ticketsid"] = bean.id.toString()
                val encode = Uri.encode(JSON.toJSONString(map))
                EventReporter.getInstance().onEvent(
                    1, fragment?.getString(
                        StringRes2
                            .mall_statistics_collect_show_click
                    ), "click", encode
                )
                fragment?.openUri(bean.link)
            }
        }
        // The jump prefers noticeList.jumpUrl, then guestList.jumpUrl. The click is reported as
        // pos "3" even when neither URL is set.
        noticeArea.setOnClickListener { _ ->
            if (bean.noticeList != null && !TextUtils.isEmpty(bean.noticeList.jumpUrl)) {
                fragment?.openUri(bean.noticeList.jumpUrl)
            } else if (bean.guestList != null && !TextUtils.isEmpty(bean.guestList.jumpUrl)) {
                fragment?.openUri(bean.guestList.jumpUrl)
            }
            val map = HashMap<String, String>(2)
            map["pos"] = "3"
            map["ticketsid"] = bean.id.toString()
            val encode = Uri.encode(JSON.toJSONString(map))
            EventReporter.getInstance().onEvent(
                1,
                fragment?.getString(StringRes2.mall_statistics_collect_show_click),
                "click",
                encode
            )
        }

        // The third argument to startShare is true only for canceled rows. This event uses a
        // separate statistics name and carries no pos.
        shareButtonContainer.setOnClickListener { _ ->
            if (CollectShowSaleFlagNumEnum.getShowSaleEnum(bean.saleFlagNumber) ==
                CollectShowSaleFlagNumEnum.CANCELED
            ) {
                fragment?.startShare(shareBean!!, bean, true)
            } else {
                fragment?.startShare(shareBean!!, bean, false)
            }
            val map = HashMap<String, String>(2)
            map["ticketsid"] = bean.id.toString()
            val encode = Uri.encode(JSON.toJSONString(map))
            EventReporter.getInstance().onEvent(
                1,
                fragment?.getString(StringRes2.mall_statistics_collect_show_more_click),
                "click",
                encode
            )
        }
    }

    /**
     * 设置分享bean
     */
    private fun prepareShareBean(bean: CollectShowBean) {
        // A fresh bean on each bind, so share data from a previous item cannot carry over.
        shareBean = CollectShareBean()

        shareBean!!.title = bean.name
        // Start and end are formatted as yyyy.MM.dd HH:mm and joined by " - "; city and venue are
        // appended directly, with no separator.
        shareBean!!.text = FormatUtils.formatDate(
            bean.startTime * 1000, "yyyy.MM.dd HH:mm"
        ) + " - " + FormatUtils.formatDate(bean.endTime * 1000, "yyyy.MM.dd HH:mm") +
                bean.cityName + bean.venueName
        shareBean!!.imageUrl = bean.cover
        shareBean!!.url = bean.shareLink
        shareBean!!.type = MallCollectFragment.getTicketType()
        shareBean!!.id = bean.id
        shareButton.setImageResource(
            if (isNightMode) DrawableRes.mall_ic_collect_share_night
            else DrawableRes.mall_ic_collect_share
        )
    }

    /**
     * 绑定图片背景
     */
    private fun bindImageBackground() {
        // Set last in bindItem; only night mode decides the image container background.
        imageContainer.setBackgroundResource(
            if (isNightMode) DrawableRes.mall_collect_show_img_bg_night
            else DrawableRes.mall_collect_show_img_bg
        )
    }

    /**
     * 设置文字颜色
     */
    private fun applyTextColor(flag: Boolean) {
        // true selects the unsell palette used by closed states and false the normal one, each in
        // a day or night variant.
        titleView.setTextColor(getTextColor(flag))
        dateView.setTextColor(getTextColor(flag))
        cityView.setTextColor(getTextColor(flag))
        locationView.setTextColor(getTextColor(flag))
        saledTextView.setTextColor(getTextColor(flag))
    }

    /**
     * 获取颜色
     */
    private fun getTextColor(isUnSell: Boolean): Int {
        // The four combinations of isUnSell and night mode map to four colors.
        return if (isUnSell && isNightMode) {
            UiUtils.getColor(ColorRes2.mall_collect_unsell_text_color_night)
        } else if (isUnSell && !isNightMode) {
            UiUtils.getColor(ColorRes2.mall_collect_unsell_text_color)
        } else if (!isUnSell && isNightMode) {
            UiUtils.getColor(ColorRes2.mall_collect_common_text_night)
        } else if (!isUnSell && !isNightMode) {
            UiUtils.getColor(ColorRes2.mall_collect_common_text)
        } else 0
    }

    /**
     * 设置价格组显示与隐藏
     */
    private fun setPriceGroupVisible(isVisible: Boolean) {
        // Shows or hides symbol, price and desc together; bindSaleState decides desc again after
        // calling this.
        if (isVisible) {
            symbolView.visibility = View.VISIBLE
            priceView.visibility = View.VISIBLE
            descView.visibility = View.VISIBLE
        } else {
            symbolView.visibility = View.GONE
            priceView.visibility = View.GONE
            descView.visibility = View.GONE
        }
    }

}
