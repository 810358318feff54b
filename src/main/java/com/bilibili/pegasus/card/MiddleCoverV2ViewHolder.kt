/*
 * Binds a MiddleCoverItem for both the V2 and the V2 new cards. Listeners are attached once in
 * init and read item when they fire. bindData chooses among three branches by item.ratio, showing
 * either the regular cover, title and description or the special cover and special title. It then
 * fills the two icon texts, the right text and the more button, which every branch shares. Only
 * the ratio 27 branch looks at viewType.
 */
package com.bilibili.pegasus.card

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.player.AppResources4.IdRes
import app.player.AppResources4.StringIds
import app.player.findView
import app.player.setTextOrHide
import app.player.setTextWithIcon
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.MiddleCoverItem
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import tv.danmaku.bili.widget.VectorTextView

class MiddleCoverV2ViewHolder(itemView: View) : BaseCardHolder<MiddleCoverItem>(itemView) {

    companion object

    private val moreView = findView<View>(IdRes.more)
    private val titleView = findView<TextView>(IdRes.title)
    private val coverView = findView<ImageView>(IdRes.cover)
    private val descView = findView<TextView>(IdRes.desc)
    private val badgeView = findView<TagView>(IdRes.badge)

    private val specialCoverView = findView<ImageView>(IdRes.special_cover)
    private val specialTitleView = findView<TextView>(IdRes.title_special)
    /**
     * This field is declared nullable, and each use goes through ?. or let, so binding skips it
     * when findView gives null.
     */
    private val specialBadgeView: TagView? = findView<TagView>(IdRes.badge_special)

    private val coverLeftText1View = findView<VectorTextView>(IdRes.cover_left_text1)
    private val coverLeftText2View = findView<VectorTextView>(IdRes.cover_left_text2)
    private val coverRightTextView = findView<TintTextView>(IdRes.cover_right_text1)

    init {
        itemView.setOnClickListener { actionHelper?.jumpToUri(itemView.context, item) }
        // The long press uses the same anchor as the more button plus the true flag, and returns
        // true to consume the event.
        itemView.setOnLongClickListener {
            actionHelper?.showThreePointMenu(this@MiddleCoverV2ViewHolder, moreView, true)
            true
        }
        moreView.setOnClickListener {
            actionHelper?.showThreePointMenu(this@MiddleCoverV2ViewHolder, moreView)
        }
    }

    override fun bindData() {
        // titleView gets the title even for ratio 27, where it is hidden and specialTitleView
        // shows the same text.
        titleView.text = item.title
        when (item.ratio) {
            // Ratio 37 runs the same steps as the default branch: the special views are hidden and
            // the regular cover, title and description are shown.
            37 -> {
                specialTitleView.visibility = View.GONE
                specialBadgeView?.visibility = View.GONE
                specialCoverView.visibility = View.GONE
                coverView.visibility = View.VISIBLE
                titleView.visibility = View.VISIBLE
                descView.visibility = View.VISIBLE
                ImageLoader.getInstance().loadImage(item.cover, coverView)
                descView.setTextOrHide(item.desc)
                badgeView.createTagParams()
                        .setText(item.badge)
                        .display(true)
            }
            // special cover with its own title; the badge placement depends on the card type
            27 -> {
                specialTitleView.visibility = View.VISIBLE
                specialCoverView.visibility = View.VISIBLE
                coverView.visibility = View.GONE
                titleView.visibility = View.GONE
                descView.visibility = View.GONE
                ImageLoader.getInstance().loadImage(item.cover, specialCoverView)
                specialTitleView.text = item.title
                // For the V2 card, the badge moves to specialBadgeView and the regular badge is
                // hidden. For the V2 new card, the regular badge carries it even though the
                // regular title is hidden.
                if (viewType != CardTypes2.middleCoverV2New()) {
                    badgeView.visibility = View.GONE
                    // Without a badge_special view, no badge is shown for this ratio on the V2
                    // card.
                    specialBadgeView?.let {
                        specialBadgeView.createTagParams()
                                .setText(item.badge)
                                .display(true)
                    }
                } else {
                    badgeView.createTagParams()
                            .setText(item.badge)
                            .display(true)
                }
            }
            else -> {
                specialTitleView.visibility = View.GONE
                specialBadgeView?.visibility = View.GONE
                specialCoverView.visibility = View.GONE
                coverView.visibility = View.VISIBLE
                titleView.visibility = View.VISIBLE
                descView.visibility = View.VISIBLE
                ImageLoader.getInstance().loadImage(item.cover, coverView)
                descView.setTextOrHide(item.desc)
                badgeView.createTagParams()
                        .setText(item.badge)
                        .display(true)
            }
        }

        // Both left texts take a text, an icon and the same string resource,
        // index_card_text_video_meta, whatever the ratio.
        coverLeftText1View.setTextWithIcon(item.coverLeftTextOne,
                item.coverLeftIconOne,
                StringIds.index_card_text_video_meta)
        coverLeftText2View.setTextWithIcon(item.coverLeftTextTwo,
                item.coverLeftIconTwo,
                StringIds.index_card_text_video_meta)
        coverRightTextView.setTextOrHide(item.coverRightText)
        bindMoreButton(moreView)
    }

}
