/*
 * Fills a home-feed comment card from one feed bean: a quoted comment line led by a tinted
 * quotation icon, the goods title, price fields, goods and background images, an optional pre-sale
 * tag, and day or night colors. bind rejects beans without a subject name or display message, then
 * reads the night-theme flag before calling the helpers, because bindImages, bindTags and
 * bindColors all read it. Clicks on the background image open the bean's UGC jump URL. Clicks on
 * the goods image, buy button, title or middle view go through onClick to the item jump URL.
 * onShow reports a show event at most once per bean by flagging the bean itself.
 */
package app.player

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.magicasakura.widgets.TintTextView
import com.mall.base.ImageLoader
import com.mall.base.context.MallContext
import com.mall.domain.home2.bean.HomeFeedsListBean
import com.mall.ui.base.CenteredImageSpan
import com.mall.ui.base.MallBaseFragment
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView
import com.mall.ui.base.TipsViewHolder
import com.mall.ui.base.ViewTintUtils
import com.mall.ui.home2.HomeGoodsTagLayout
import com.mall.ui.home2.HomeReporter

class HomeFeedCommentHolder2(itemView: View, private val fragment: MallBaseFragment, tab: Int) : View.OnClickListener, TipsViewHolder(itemView) {

    private var feedBean: HomeFeedsListBean? = null
    /**
     * Refreshed on every accepted bind and read by the bind helpers, so it must be set before they
     * run.
     */
    private var nightMode = false
    /**
     * Position captured at bind time; onShow reports with this value, while onClick reports with
     * adapterPosition.
     */
    private var position = 0
    private val atSymbol = "@"
    private val dot = "."
    /**
     * Copied from a non-null constructor argument, so it is never null even though the type allows
     * it.
     */
    private val tab: Int? = tab
    private val commentContainer: View = itemView.findViewById(R.id.homen_feed_comment_container)
    private val backImgContainer: View = itemView.findViewById(R.id.feed_comment_back_img_container)
    private val backImg: BilipayImageView = itemView.findViewById(R.id.feed_comment_back_img)
    private val contentText: TextView = itemView.findViewById(R.id.home_feed_comment_content)
    private val goodsTitle: TextView = itemView.findViewById(R.id.home_feed_comment_goods_title)
    private val tagLayout: HomeGoodsTagLayout = itemView.findViewById(R.id.home_feed_comment_tags)
    private val goodsImg: BilipayImageView = itemView.findViewById(R.id.home_feed_comment_goods_img)
    private val goodsImgContainer: View = itemView.findViewById(R.id.home_feed_comment_goods_img_container)
    private val pricePrefix: TextView = itemView.findViewById(R.id.home_feed_comment_goods_price_prefix)
    private val priceText: TextView = itemView.findViewById(R.id.home_feed_comment_goods_price)
    private val priceSymbol: TextView = itemView.findViewById(R.id.home_feed_comment_goods_price_symbol)
    private val priceRange: TextView = itemView.findViewById(R.id.home_feed_comment_goods_price_range)
    private val buyButton: TintTextView = itemView.findViewById(R.id.home_feed_comment_goods_buy)
    private val specialTag: ImageView = itemView.findViewById(R.id.home_feed_comment_special_tag)
    private val middleClickView: View = itemView.findViewById(R.id.home_feed_comment_middle_click_view)

    fun bind(bean: HomeFeedsListBean?, position: Int) {
        // On rejection the method returns before touching any view or field, so a recycled holder
        // keeps showing the previous bean's content.
        if (bean?.subjectName == null || bean.displayMessage == null || tab == null) {
            return
        }
        nightMode = ThemePreferences.isNightTheme(MallContext.getInstance().application)
        this.feedBean = bean
        this.position = position
        itemView.run {
            goodsTitle?.text = bean.subjectName
            val drawable = UiUtils.getDrawable(R.drawable.mall_home_comment_quotation)
            if (nightMode) {
                ViewTintUtils.applyTint(drawable, UiUtils.getColor(R.color.mall_home_comment_card_text_color_night))
            } else {
                ViewTintUtils.applyTint(drawable, UiUtils.getColor(R.color.white))
            }
            // An image span draws using the drawable's bounds, so without them the icon would have
            // zero size.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            val centeredImageSpan = CenteredImageSpan(drawable)
            // The text starts with two spaces: the first character is covered by the icon span and
            // the second leaves a gap before the message.
            val spannableString = SpannableString("  ${bean.displayMessage}")
            spannableString.setSpan(centeredImageSpan, 0, 1, 1)
            contentText?.text = spannableString

            val paint: TextPaint = contentText.paint
            // Fake bold is set on the paint, so it applies to the whole comment text, not just a
            // range.
            paint.setFakeBoldText(true)

            bindPrice(bean)
            bindImages(bean)
            bindTags(bean)
            bindColors()

            // The lambda captures this bind's bean and position, so clicks on the background image
            // report and open with those values rather than the current feedBean.
            backImg?.setOnClickListener {
                HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_click, bean, position, tab)
                HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_click_v3, bean, position, tab, 101)
                fragment.openUrl(bean.getUgcJumpUrlForNa())
            }
            goodsImg?.setOnClickListener(this@HomeFeedCommentHolder2)
            buyButton?.setOnClickListener(this@HomeFeedCommentHolder2)
            goodsTitle?.setOnClickListener(this@HomeFeedCommentHolder2)
            middleClickView?.setOnClickListener(this@HomeFeedCommentHolder2)
            // 当布局刷新的时候更新tagLayout的最后一个tag
            addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                if (tagLayout!!.right > backImgContainer!!.left) {
                    // bindTags calls resetTagRemoval before setting new tags, which pairs with
                    // this trimming.
                    tagLayout.removeLastTag()
                }
            }
        }

    }

    /**
     * The prefix, symbol, main price and range label are each shown or hidden on their own, so any
     * mix of them can appear.
     */
    private fun bindPrice(bean: HomeFeedsListBean?) {
        if (!TextUtils.isEmpty(bean?.getPricePrefix())) {
            pricePrefix?.visibility = View.VISIBLE
            pricePrefix?.text = bean?.getPricePrefix()
        } else {
            pricePrefix?.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(bean?.getPriceSymbol())) {
            priceSymbol?.visibility = View.VISIBLE
            priceSymbol?.text = bean?.getPriceSymbol()
        } else {
            priceSymbol?.visibility = View.GONE
        }
        if (bean?.getPriceDesc() != null && bean.getPriceDesc().size > 0) {
            priceText?.visibility = View.VISIBLE
            val text = bean.getPriceDesc()[0]
            // Everything from the first dot to the end is drawn at 12sp. For example, "199.90" has
            // its dot at index 3, so ".90" is drawn smaller than "199".
            if (text.contains(dot)) {
                val start = text.indexOf(dot)
                val span = SpannableString(text)
                val textSize = UiUtils.sp2px(MallContext.getInstance().application, 12.toFloat())
                span.setSpan(AbsoluteSizeSpan(textSize), start, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                priceText?.text = span

            } else {
                priceText?.text = text
            }
        } else {
            priceText?.visibility = View.GONE
        }
        // Only the first price entry is ever shown as a number. A second entry just shows the
        // range label, so ["99", "199"] displays 99 plus the label.
        if (bean?.getPriceDesc() != null && bean.getPriceDesc().size > 1) {
            priceRange?.visibility = View.VISIBLE
            priceRange?.setText(R.string.mall_home_feed_good_price_range)
        } else {
            priceRange?.visibility = View.GONE
        }
    }

    /**
     * Resolves each color from the night flag; bind calls it after the content helpers.
     */
    private fun bindColors() {
        goodsTitle!!.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_home_article_card_title_color_night else R.color.mall_home_article_card_title_color))
        contentText!!.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_home_comment_card_text_color_night else R.color.mall_home_comment_card_text_color))
        // The background resource is set again on each bind before the tint is applied to the
        // drawable that the view then returns.
        commentContainer.setBackgroundResource(R.drawable.mall_home_common_bg_shade)
        val backgroundContainer = commentContainer.background
        if (nightMode) {
            ViewTintUtils.applyTint(backgroundContainer, UiUtils.getColor(R.color.gray_light_4))
        } else {
            ViewTintUtils.applyTint(backgroundContainer, UiUtils.getColor(R.color.white))
        }

        priceText!!.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_home_good_price_color_night else R.color.mall_home_good_price_color))
        priceSymbol!!.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_home_good_price_color_night else R.color.mall_home_good_price_color))

        goodsImgContainer!!.setBackgroundResource(R.drawable.mall_home_common_bg_shade)
        val backgroundGoods = goodsImgContainer.background
        if (nightMode) {
            ViewTintUtils.applyTint(backgroundGoods, UiUtils.getColor(R.color.gray_light_4))
        } else {
            ViewTintUtils.applyTint(backgroundGoods, UiUtils.getColor(R.color.white))
        }
        buyButton!!.setTextColor(if (nightMode) UiUtils.getColor(R.color.mall_home_comment_text_buy_night) else UiUtils.getColor(R.color.mall_home_comment_text_buy))
        val buyDrawable = UiUtils.getDrawable(if (nightMode) R.drawable.mall_home_feed_comment_arrow_night_v3 else R.drawable.mall_home_feed_comment_arrow_v3)
        buyDrawable.setBounds(0, 0, buyDrawable.minimumWidth, buyDrawable.minimumHeight)
        buyButton.setCompoundDrawables(null, null, buyDrawable, null)
        priceRange!!.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_home_good_price_color_night else R.color.mall_home_good_price_color))
        pricePrefix!!.setTextColor(UiUtils.getColor(if (nightMode) R.color.mall_home_good_price_color_night else R.color.mall_home_good_price_color))
        // In night mode the special tag is dimmed; otherwise grayscale is applied.
        if (nightMode) {
            ViewTintUtils.applyDimmed(specialTag)
        } else {
            ViewTintUtils.applyGrayscale(specialTag)
        }
    }

    private fun bindImages(bean: HomeFeedsListBean?) {
        if (bean != null) {
            val goodsImageUrl = bean.getItemImg()
            ImageLoader.loadImage(goodsImageUrl, goodsImg)

            // When the comment image URL is empty, the goods image URL is loaded into the
            // background image as a fallback.
            val commentImageUrl = bean.getCommentImg()
            if (!TextUtils.isEmpty(commentImageUrl)) {
                ImageLoader.loadImage(commentImageUrl, backImg)
            } else {
                ImageLoader.loadImage(goodsImageUrl, backImg)
            }
            // Both images are updated to the current night flag after their loads are requested.
            backImg.setFitNightMode(nightMode)
            goodsImg.setFitNightMode(nightMode)
        }

    }

    private fun bindTags(bean: HomeFeedsListBean?) {
        // The only tag this card ever shows is the pre-sale tag name; without one the whole tag
        // row is hidden.
        if (bean?.preSaleTagName != null) {
            tagLayout.resetTagRemoval()
            tagLayout.visibility = View.VISIBLE
            // Passed in empty; addTags fills it from the single pre-sale tag name.
            val itemTags = ArrayList<HomeGoodsTagLayout.TagItem>()
            val tags = ArrayList<String>()
            tags.add(bean.preSaleTagName)
            val createdTags: List<HomeGoodsTagLayout.TagItem>
            if (nightMode) {
                // The night and day branches differ only in the text color and background drawable
                // passed for the tag.
                createdTags = HomeGoodsTagLayout.addTags(itemTags, tags, R.color.mall_home_picture_tag_color_night, R.drawable.mall_home_picture_tag_color_night)
            } else {
                createdTags = HomeGoodsTagLayout.addTags(itemTags, tags, R.color.mall_home_picture_tag_color, R.drawable.mall_home_picture_tag_color)
            }
            tagLayout.setItemTags(createdTags)
        } else {
            tagLayout.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        // Any other view that has this holder as its listener falls through without reporting or
        // navigating.
        if (v?.equals(goodsImg) == true || v?.equals(buyButton) == true || v?.equals(goodsTitle) == true || v?.equals(middleClickView) == true) {
            // Because tab is never null, the !! here cannot throw. The click is reported in two
            // forms, the second with code 101, before the item URL is opened.
            HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_click, feedBean, adapterPosition, tab!!)
            HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_click_v3, feedBean, adapterPosition, tab!!, 101)
            // This opens the item jump URL, unlike the background-image listener, which opens the
            // UGC URL.
            fragment.openUrl(feedBean?.getJumpUrlForNa())
        }
    }

    /**
     * Does nothing until bind has accepted a bean, since feedBean stays null before that.
     */
    override fun onShow() {
        if (feedBean != null) {
            // 避免重复上报
            if (feedBean!!.hasEventLog == 0 && tab != null) {
                // These use the same reporting calls as a click but with the show string resources
                // and code 102.
                HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_show, feedBean, position, tab)
                HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_show_v3, feedBean, position, tab, 102)
                // The flag is stored on the bean, not the holder, so it survives rebinding:
                // showing the same bean again in any holder does not report it again.
                feedBean!!.hasEventLog = 1
            }
        }

    }
}
