/*
 * Shows the smallCoverV5 video card: a cover, duration, title and two descriptions, an optional
 * recommendation tag, an optional uploader row with a follow button, and an optional hot-word
 * title strip. createViewHolder inflates the layout, and the holder looks up every view once when
 * it is built. The holder wires its listeners in init, and bindData refreshes every view from the
 * currently bound item. Taps, long presses and menu actions all go through actionHelper; when it
 * is null the handlers do nothing.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.player.AppResources4
import app.player.CoverImageLoader
import app.player.findView
import app.player.loadAvatar
import app.player.setIconOrHide
import app.player.setTextOrHide
import com.bilibili.app.comm.list.widget.image.TMCoverImageView
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.SmallCoverV5Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.relation.widget.FollowButton
import com.bilibili.ad.adview.widget.FixedPopupAnchor
import tv.danmaku.bili.widget.ForegroundConstraintLayout

class SmallCoverV5Card : BaseCard<SmallCoverV5Card.SmallCoverV5ViewHolder, SmallCoverV5Item>() {

    override val viewType: Int get() {
        return CardTypes2.smallCoverV5()
    }

    class SmallCoverV5ViewHolder(itemView: View) : BaseCardHolder<SmallCoverV5Item>(itemView) {
        private val coverView: TMCoverImageView = findView(AppResources4.IdRes2.cover)
        private val durationView: TintTextView = findView(AppResources4.IdRes2.duration)
        private val titleView: TintTextView = findView(AppResources4.IdRes2.title)
        private val desc1View: TintTextView = findView(AppResources4.IdRes2.desc_1)
        private val recommendReasonView : TagTintTextView = findView(AppResources4.IdRes2.recommend_reason)
        private val desc2View: TintTextView = findView(AppResources4.IdRes2.desc_2)
        /**
         * moreView anchors the three-point menu for both the long press and the more tap, and
         * bindData also passes it to bindMoreButton.
         */
        private val moreView: FixedPopupAnchor = findView(AppResources4.IdRes2.more)

        private val avatarView: StaticImageView = findView(AppResources4.IdRes2.avatar)
        private val officialView: ImageView = findView(AppResources4.IdRes2.official)
        private val descTitleView: TintTextView = findView(AppResources4.IdRes2.desc_title)
        private val descTitleRightView: TintTextView = findView(AppResources4.IdRes2.desc_title_right_text)
        private val descSubtitleView: TintTextView = findView(AppResources4.IdRes2.desc_subtitle)
        private val followButton: FollowButton = findView(AppResources4.IdRes2.follow)

        private val videoLayout: ForegroundConstraintLayout = findView(AppResources4.IdRes2.video_layout)
        private val avatarLayout: RelativeLayout = findView(AppResources4.IdRes2.avatar_layout)
        private val upLayout: LinearLayout = findView(AppResources4.IdRes2.up_layout)

        //收敛标题组件
        private val convergeTitleLayout: View = findView(AppResources4.IdRes2.converge_title_layout)
        private val convergeTitleView: TintTextView = findView(AppResources4.IdRes2.converge_title)
        private val convergeTitleIconView: StaticImageView = findView(AppResources4.IdRes2.converge_title_icon)

        /**
         * Each listener reads item when it fires, so after the holder is reused it acts on the
         * latest bound item, not the first one.
         */
        init {
            videoLayout.setOnClickListener { v: View ->
                actionHelper?.jumpToUri(v.context, item)
            }
            // Returning true consumes the long press, so a normal click does not follow it. The
            // menu call passes true, which the more-button tap does not pass.
            itemView.setOnLongClickListener {
                actionHelper?.showThreePointMenu(this, moreView, true)
                true
            }
            moreView.setOnClickListener {
                actionHelper?.showThreePointMenu(this, moreView)
            }
            // Tapping the avatar area hands the whole item to bindAvatar rather than just the
            // uploader id.
            avatarLayout.setOnClickListener { v: View ->
                actionHelper?.bindAvatar(v.context, item)
            }
            // When hotWordEntranceItem is null, jumpWithUri gets a null url and still receives the
            // item.
            convergeTitleLayout.setOnClickListener { v: View ->
                actionHelper?.jumpWithUri(v.context, item.hotWordEntranceItem?.h5Url, item)
            }
        }

        override fun bindData() {
            // Both the gif and the static cover are passed, and CoverImageLoader decides which one
            // is shown.
            CoverImageLoader.setCoverImage(coverView, item.coverGif, item.cover)
            durationView.setTextOrHide(item.coverRightText1)
            titleView.text = item.title
            desc1View.setTextOrHide(item.rightDesc1)

            // The tag span is built only when the tag exists and has non-blank text, using the
            // tag's text, fill, background and border colors and its bgStyle as stroke width.
            // Otherwise the view is set to GONE.
            if (item.tag != null && !item.tag.text.isNullOrBlank()) {
                recommendReasonView.createTagSpan()
                    .setText(item.tag.text)
                    .setPendingText(null)
                    .setTextFillColor(item.tag.textColor)
                    .setBackgroundFillColor(item.tag.bgColor)
                    .setBorderFillColor(item.tag.borderColor)
                    .setStrokeWidth(item.tag.bgStyle)
                    .display(true)
            } else {
                recommendReasonView.visibility = View.GONE
            }

            desc2View.setTextOrHide(item.rightDesc2)

            // The uploader row is filled only when up is present; the whole upLayout is hidden
            // otherwise, so stale uploader data from a reused holder is not shown.
            if (item.up != null) {
                avatarView.loadAvatar(item.up?.avatar?.cover)
                // A missing officialIcon is passed as 0.
                officialView.setIconOrHide(item.up?.officialIcon ?: 0)
                descTitleView.text = item.up?.name
                descTitleRightView.setTextOrHide(item.up?.cooperation)
                descSubtitleView.text = item.up?.desc

                // A missing uploader id is passed as 0L. The callback writes the new selected
                // state back into item.up.descButton, so a later bindData of the same item shows
                // the updated follow state.
                actionHelper?.bindFollowButton(
                    followButton,
                    item as BasicIndexItem,
                    item.up?.id ?: 0L,
                    item.up?.descButton,
                    fragment
                ) { selected -> if (item.up != null && item.up.descButton != null) item.up.descButton.selected = selected }
                upLayout.visibility = View.VISIBLE
            } else {
                upLayout.visibility = View.GONE
            }

            // The hot-word strip is shown only when the entry exists and reports isValid. Its icon
            // is loaded into the StaticImageView cast to ImageView.
            if (item.hotWordEntranceItem != null && item.hotWordEntranceItem.isValid) {
                convergeTitleLayout.visibility = View.VISIBLE
                convergeTitleView.text = item.hotWordEntranceItem.hotText
                ImageLoader.getInstance()
                    .loadImage(item.hotWordEntranceItem.icon, convergeTitleIconView as ImageView)
            } else {
                convergeTitleLayout.visibility = View.GONE
            }

            // The more button is bound last, after all content views are set.
            bindMoreButton(moreView)
        }


    }

    companion object {
        /**
         * 这里创建该card的ViewHolder
         */
        fun createViewHolder(parent: ViewGroup): SmallCoverV5ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Inflating with attachToRoot false uses parent only for layout params, leaving the
            // list to attach the view itself.
            val view = inflater.inflate(
                AppResources4.LayoutIds.bili_pegasus_list_item_small_cover_v5,
                parent,
                false
            )
            return SmallCoverV5ViewHolder(view)
        }
    }
}
