/*
 * Binds a ThreeItemCardItem into a card with a header title, an optional large cover, up to three
 * child rows and a view-more link. bindData picks bindCoverItems when the card has a cover and
 * bindNoCoverItems when it has none. Each of these shows as many child containers as the list
 * allows and calls bindChildItem per shown row. bindChildItem fills the texts through
 * bindChildByType, which branches on the card's own viewType among the three variants, then fills
 * the cover overlay text, the icon and the child cover. Click listeners are set once in init and
 * read data only when clicked, so they always act on the item bound last.
 */
package com.bilibili.pegasus.card

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.player.AppResources4.ColorIds
import app.player.AppResources4.IconIds
import app.player.AppResources4.IdRes
import app.player.AppResources4.StringIds
import app.player.findView
import app.player.getItemString
import app.player.setTextOrHide
import app.player.setTextWithIcon
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.commons.StringUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.ThreeItemCardItem
import com.bilibili.pegasus.api.modelv2.ThreeItemCardItem.ThreeItemChildItem
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.base.CardIconHelper
import com.bilibili.pegasus.widgets.BadgeWidgets
import tv.danmaku.bili.widget.VectorTextView

/**
 * View holder shared by the three item card types
 */
class ThreeItemCardViewHolder(itemView: View) : BaseCardHolder<ThreeItemCardItem>(itemView) {

    private val viewMoreView: TintTextView = findView(this, IdRes.view_more)
    private val titleView: TintTextView = findView(this, IdRes.title)
    private val coverImage: StaticImageView = findView(this, IdRes.cover)

    private val item1Container: View = findView(this, IdRes.item_1)
    private val cover1Image: StaticImageView = findView(this, IdRes.cover_1)
    private val title1View: TintTextView = findView(this, IdRes.title_1)
    private val descLeft1View: VectorTextView = findView(this, IdRes.desc_left_1)
    private val descRight1View: VectorTextView = findView(this, IdRes.desc_right_1)
    private val badge1View: TagView = findView(this, IdRes.badge_1)
    /**
     * Looked up with findViewById instead of findView and typed nullable, so a layout without this
     * icon leaves the field null and bindIcon only skips it; the same holds for the other two
     * cover icons.
     */
    private val coverIcon1View: ImageView? = itemView.findViewById(IdRes.cover_icon_1)
    private val coverLeftText1View: TintTextView = findView(this, IdRes.cover_left_text_1)

    private val item2Container: View = findView(this, IdRes.item_2)
    private val cover2Image: StaticImageView = findView(this, IdRes.cover_2)
    private val title2View: TintTextView = findView(this, IdRes.title_2)
    private val descLeft2View: VectorTextView = findView(this, IdRes.desc_left_2)
    private val descRight2View: VectorTextView = findView(this, IdRes.desc_right_2)
    private val badge2View: TagView = findView(this, IdRes.badge_2)
    private val coverIcon2View: ImageView? = itemView.findViewById(IdRes.cover_icon_2)
    private val coverLeftText2View: TintTextView = findView(this, IdRes.cover_left_text_2)

    private val item3Container: View = findView(this, IdRes.item_3)
    private val cover3Image: StaticImageView = findView(this, IdRes.cover_3)
    private val title3View: TintTextView = findView(this, IdRes.title_3)
    private val descLeft3View: VectorTextView = findView(this, IdRes.desc_left_3)
    private val descRight3View: VectorTextView = findView(this, IdRes.desc_right_3)
    private val badge3View: TagView = findView(this, IdRes.badge_3)
    private val coverIcon3View: ImageView? = itemView.findViewById(IdRes.cover_icon_3)
    private val coverLeftText3View: TintTextView = findView(this, IdRes.cover_left_text_3)

    init {
        // The header link and the title both open the card's moreUri through jumpWithUri, with the
        // whole card item passed along.
        viewMoreView.setOnClickListener {
            getActionHelper()?.jumpWithUri(itemView.context, data, data.moreUri)
        }
        titleView.setOnClickListener {
            getActionHelper()?.jumpWithUri(itemView.context, data, data.moreUri)
        }
        // The cover prefers the card's own uri; when that is null or blank it falls back to a
        // parsed moreUri, and when both are blank the click does nothing.
        coverImage.setOnClickListener {
            val cardUri = data.uri
            if (!cardUri.isNullOrBlank()) {
                getActionHelper()?.jumpToUri(itemView.context, data)
            } else {
                val moreUri = data.moreUri
                if (!moreUri.isNullOrBlank()) {
                    getActionHelper()?.jumpToUri(itemView.context, data, Uri.parse(moreUri))
                }
            }
        }
        // One listener serves all three containers; the clicked view's id picks child index 0, 1
        // or 2, and a null items list or any other id ends the click without action.
        val itemClickListener = View.OnClickListener {
            val payload = when (it.id) {
                IdRes.item_1 -> data.items?.get(0)
                IdRes.item_2 -> data.items?.get(1)
                IdRes.item_3 -> data.items?.get(2)
                else -> null
            } ?: return@OnClickListener
            payload.let {
                // A child with a null or blank uri is not clickable in effect; otherwise the child
                // itself, not the card, is passed to jumpToUri with its parsed uri.
                if (!it.uri.isNullOrBlank()) {
                    val uri = Uri.parse(it.uri)
                    getActionHelper()?.jumpToUri(itemView.context, it, uri)
                }
            }
        }
        // The containers, not their inner views, carry the listener, so the id checks above must
        // match item_1, item_2 and item_3.
        arrayOf(item1Container, item2Container, item3Container).forEach {
            it.setOnClickListener(itemClickListener)
        }
    }

    override fun bindData() {
        titleView.text = data.title
        // TextUtils.isEmpty treats both null and "" as no cover, so either case takes the layout
        // without the large cover.
        if (TextUtils.isEmpty(data.cover)) {
            bindNoCoverItems(data)
        } else {
            bindCoverItems(data)
        }

        // Only null hides the link; an empty but non-null moreUri still shows it, and a null or
        // blank moreText falls back to the default view-more string.
        if (data.moreUri != null) {
            viewMoreView.visibility = View.VISIBLE
            if (data.moreText.isNullOrBlank()) {
                viewMoreView.text = getItemString(StringIds.promo_operation_view_more)
            } else {
                viewMoreView.text = data.moreText
            }
        } else {
            viewMoreView.visibility = View.GONE
        }
    }

    /**
     * With a large cover at most two children are shown; the third container is hidden in every
     * branch that runs.
     */
    private fun bindCoverItems(item: ThreeItemCardItem) {
        coverImage.visibility = View.VISIBLE
        item.items?.let {
            ImageLoader.getInstance().loadImage(item.cover, coverImage)
            // The list size picks the branch: for example 5 children reach the else branch, which
            // binds children 0 and 1 and hides the third container, and 0 children hide all three.
            when (it.size) {
                0 -> {
                    item1Container.visibility = View.GONE
                    item2Container.visibility = View.GONE
                    item3Container.visibility = View.GONE
                }
                1 -> {
                    val item1 = it[0]
                    // bind and show item 1
                    bindChildItem(item1, title1View, descLeft1View, descRight1View,
                            badge1View, coverIcon1View, coverLeftText1View, cover1Image)
                    item1Container.visibility = View.VISIBLE
                    item2Container.visibility = View.GONE
                    item3Container.visibility = View.GONE
                }
                else -> {
                    val item1 = it[0]
                    val item2 = it[1]
                    // bind and show item 1 and 2
                    bindChildItem(item1, title1View, descLeft1View, descRight1View,
                            badge1View, coverIcon1View, coverLeftText1View, cover1Image)
                    bindChildItem(item2, title2View, descLeft2View, descRight2View,
                            badge2View, coverIcon2View, coverLeftText2View, cover2Image)
                    item1Container.visibility = View.VISIBLE
                    item2Container.visibility = View.VISIBLE
                    item3Container.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Without a large cover up to three children are shown, one container per child.
     */
    private fun bindNoCoverItems(item: ThreeItemCardItem) {
        item.items?.let {
            coverImage.visibility = View.GONE
            // For example a list of 4 children reaches the else branch, binds children 0 to 2 and
            // shows all three containers; the fourth child is never shown.
            when (it.size) {
                0 -> {
                    item1Container.visibility = View.GONE
                    item2Container.visibility = View.GONE
                    item3Container.visibility = View.GONE
                }
                1 -> {
                    val item1 = it[0]
                    // bind and show item 1
                    bindChildItem(item1, title1View, descLeft1View, descRight1View,
                            badge1View, coverIcon1View, coverLeftText1View, cover1Image)
                    item1Container.visibility = View.VISIBLE
                    item2Container.visibility = View.GONE
                    item3Container.visibility = View.GONE
                }
                2 -> {
                    val item1 = it[0]
                    val item2 = it[1]
                    // bind and show item 1 and 2
                    bindChildItem(item1, title1View, descLeft1View, descRight1View,
                            badge1View, coverIcon1View, coverLeftText1View, cover1Image)
                    bindChildItem(item2, title2View, descLeft2View, descRight2View,
                            badge2View, coverIcon2View, coverLeftText2View, cover2Image)
                    item1Container.visibility = View.VISIBLE
                    item2Container.visibility = View.VISIBLE
                    item3Container.visibility = View.GONE
                }
                else -> {
                    val item1 = it[0]
                    val item2 = it[1]
                    val item3 = it[2]
                    // bind and show all three items
                    bindChildItem(item1, title1View, descLeft1View, descRight1View,
                            badge1View, coverIcon1View, coverLeftText1View, cover1Image)
                    bindChildItem(item2, title2View, descLeft2View, descRight2View,
                            badge2View, coverIcon2View, coverLeftText2View, cover2Image)
                    bindChildItem(item3, title3View, descLeft3View, descRight3View,
                            badge3View, coverIcon3View, coverLeftText3View, cover3Image)
                    item1Container.visibility = View.VISIBLE
                    item2Container.visibility = View.VISIBLE
                    item3Container.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Binding runs in a fixed order: title, descriptions and badge by card type first, then the
     * cover overlay text and icon, then the child cover image load.
     */
    private fun bindChildItem(
        item: ThreeItemChildItem,
        childTitleView: TintTextView,
        childDescLeftView: VectorTextView,
        childDescRightView: VectorTextView,
        childBadgeView: TagView?,
        childCoverIconView: ImageView?,
        childCoverLeftTextView: TintTextView?,
        childCoverImageView: StaticImageView
    ) {
        bindChildByType(item, childTitleView, childBadgeView, childDescLeftView, childDescRightView)
        // The overlay text and icon views may be null, so both helpers hide or skip them on their
        // own.
        bindLeftText(childCoverLeftTextView, item.coverLeftText)
        bindIcon(childCoverIconView, item.coverLeftIcon)
        ImageLoader.getInstance().loadImage(item.cover, childCoverImageView)
    }

    /**
     * Shows the text only when the view exists and StringUtils.isEmpty reports content; otherwise
     * a present view is hidden so an earlier bind's text cannot stay visible.
     */
    private fun bindLeftText(view: TintTextView?, text: String?) {
        if (view != null && !StringUtils.isEmpty(text)) {
            view.text = text
            view.visibility = View.VISIBLE
        } else {
            view?.visibility = View.GONE
        }
    }

    /**
     * An icon shows only when iconId is positive and CardIconHelper maps it to a positive
     * resource; for example iconId 0 hides the view without any lookup, and an id that maps to 0
     * hides it after the lookup.
     */
    private fun bindIcon(view: ImageView?, iconId: Int) {
        if (view != null && iconId > 0) {
            val iconRes = CardIconHelper.Icons.iconRes(iconId)
            if (iconRes > 0) {
                view.setImageResource(iconRes)
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        } else {
            view?.visibility = View.GONE
        }
    }

    /**
     * The branch follows the card's viewType from data, not the child, so all three children of
     * one card bind the same way; a viewType matching none of the three leaves the texts and badge
     * as they were.
     */
    private fun bindChildByType(
        item: ThreeItemChildItem,
        childTitleView: TextView,
        childBadgeView: TagView?,
        childDescLeftView: VectorTextView,
        childDescRightView: VectorTextView
    ) {
        val viewType = data.viewType
        if (viewType == CardTypes2.threeItemV1H1()) {
            bindChildGoToFormatted(item, childTitleView, childDescLeftView, childDescRightView)
        } else if (viewType == CardTypes2.threeItemGoTo()) {
            bindChildGoToPlain(item, childTitleView, childDescLeftView, childDescRightView)
        } else if (viewType == CardTypes2.threeItemBadge()) {
            bindChildTexts(item, childTitleView, childDescLeftView, childDescRightView)
            // Each call in the chain is null-safe, so a layout without a badge view skips the
            // badge; the badge text is item.badge as given.
            childBadgeView?.createTagParams()?.setText(item.badge)?.display(true)
        }
    }

    /**
     * Title is set directly while both descriptions go through setTextOrHide.
     */
    private fun bindChildTexts(
        item: ThreeItemChildItem,
        childTitleView: TextView,
        childDescLeftView: VectorTextView,
        childDescRightView: VectorTextView
    ) {
        childTitleView.text = item.title
        setTextOrHide(childDescLeftView, item.descText1)
        setTextOrHide(childDescRightView, item.descText2)
    }

    /**
     * Binds texts by the child's goTo: "article" and "live" draw the badge into the title with
     * BadgeWidgets, "av" sets the plain title, and all three bind both descriptions with icons.
     */
    private fun bindChildGoToPlain(
        item: ThreeItemChildItem,
        childTitleView: TextView,
        childDescLeftView: VectorTextView,
        childDescRightView: VectorTextView
    ) {
        var isBinded = true
        item.goTo?.let {
            when (it) {
                "article" -> {
                    BadgeWidgets.setTitleWithBadge(itemView.context, childTitleView, item.title, item.badge)
                    // The description views are made visible before binding because the fallback
                    // below may have hidden them on an earlier bind of this reused holder.
                    childDescLeftView.visibility = View.VISIBLE
                    bindDescWithIcon(childDescLeftView, item.descText1, item.descIcon1)
                    childDescRightView.visibility = View.VISIBLE
                    bindDescWithIcon(childDescRightView, item.descText2, item.descIcon2)
                }
                "av" -> {
                    childTitleView.text = item.title
                    childDescLeftView.visibility = View.VISIBLE
                    bindDescWithIcon(childDescLeftView, item.descText1, item.descIcon1)
                    childDescRightView.visibility = View.VISIBLE
                    bindDescWithIcon(childDescRightView, item.descText2, item.descIcon2)
                }
                "live" -> {
                    BadgeWidgets.setTitleWithBadge(itemView.context, childTitleView, item.title, item.badge)
                    childDescLeftView.visibility = View.VISIBLE
                    bindDescWithIcon(childDescLeftView, item.descText1, item.descIcon1)
                    childDescRightView.visibility = View.VISIBLE
                    bindDescWithIcon(childDescRightView, item.descText2, item.descIcon2)
                }
                else -> isBinded = false
            }
        } ?: run { isBinded = false }


        // Fallback for a null or unknown goTo: only the plain title is kept and both descriptions
        // are hidden.
        if (!isBinded) {
            childTitleView.text = item.title
            childDescLeftView.visibility = View.GONE
            childDescRightView.visibility = View.GONE
        }
    }

    /**
     * Same goTo branching as bindChildGoToPlain, but the descriptions come from the desc1 and
     * desc2 objects through the setTextWithIcon extension instead of separate text and icon id
     * fields.
     */
    private fun bindChildGoToFormatted(
        item: ThreeItemChildItem,
        childTitleView: TextView,
        childDescLeftView: VectorTextView,
        childDescRightView: VectorTextView
    ) {
        var isBinded = true
        item.goTo?.let {
            when (it) {
                "article" -> {
                    BadgeWidgets.setTitleWithBadge(itemView.context, childTitleView, item.title, item.badge)
                    childDescLeftView.visibility = View.VISIBLE
                    childDescLeftView.setTextWithIcon(item.desc1)
                    childDescRightView.visibility = View.VISIBLE
                    childDescRightView.setTextWithIcon(item.desc2)
                }
                "av" -> {
                    childTitleView.text = item.title
                    childDescLeftView.visibility = View.VISIBLE
                    childDescLeftView.setTextWithIcon(item.desc1)
                    childDescRightView.visibility = View.VISIBLE
                    childDescRightView.setTextWithIcon(item.desc2)
                }
                "live" -> {
                    BadgeWidgets.setTitleWithBadge(itemView.context, childTitleView, item.title, item.badge)
                    childDescLeftView.visibility = View.VISIBLE
                    childDescLeftView.setTextWithIcon(item.desc1)
                    childDescRightView.visibility = View.VISIBLE
                    childDescRightView.setTextWithIcon(item.desc2)
                }
                else -> isBinded = false
            }
        } ?: run { isBinded = false }


        // Unknown or null goTo shows only the plain title and hides both descriptions.
        if (!isBinded) {
            childTitleView.text = item.title
            childDescLeftView.visibility = View.GONE
            childDescRightView.visibility = View.GONE
        }
    }

    /**
     * The icon id is resolved to a resource only to compare it; setTextWithIcon still receives the
     * raw iconId, with the supplementary color added for the two listed icons.
     */
    private fun bindDescWithIcon(view: VectorTextView, text: String?, iconId: Int) {
        val iconRes = CardIconHelper.Icons.iconRes(iconId)
        // popularity and location icons are tinted with the supplementary text color
        if (iconRes == IconIds.ic_info_popularity || iconRes == IconIds.ic_info_location) {
            view.setTextWithIcon(text, iconId, ColorIds.daynight_color_text_supplementary_dark)
        } else {
            view.setTextWithIcon(text, iconId)
        }
    }
}
