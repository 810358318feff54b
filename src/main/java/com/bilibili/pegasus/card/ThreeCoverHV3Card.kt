/*
 * Shows a card with a title, optional top texts and description, either a row of three covers or a
 * single cover, and an author row with avatar, subtitle and official icon. ThreeCoverHV3Card
 * supplies the view type, and its companion factory inflates the layout and creates the nested
 * holder. The holder wires its listeners once in init and fills the views in bindData. Listeners
 * call getItem() when they fire, so they use the item bound at that time.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.player.AppResources4
import app.player.setIconOrHide
import app.player.setTextOrHide
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.ThreeCoverHV3Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2

/**
 * 横排三小封面
 */
class ThreeCoverHV3Card : BaseCard<ThreeCoverHV3Card.ThreeCoverHV3ViewHolder, ThreeCoverHV3Item>() {
    override val viewType: Int
        get() = CardTypes2.threeCoverH()

    class ThreeCoverHV3ViewHolder(itemView: View) : BaseCardHolder<ThreeCoverHV3Item>(itemView) {
        private val title = itemView.findViewById<TintTextView>(AppResources4.ViewIds.title)

        private val coverTopText1 = itemView.findViewById<TintTextView>(AppResources4.ViewIds.cover_top_text_1)
        private val coverTopText2 = itemView.findViewById<TintTextView>(AppResources4.ViewIds.cover_top_text_2)
        private val desc = itemView.findViewById<TintTextView>(AppResources4.ViewIds.desc)
        private val cover = itemView.findViewById<StaticImageView>(AppResources4.ViewIds.cover)
        private val cover1 = itemView.findViewById<StaticImageView>(AppResources4.ViewIds.cover1)
        private val cover2 = itemView.findViewById<StaticImageView>(AppResources4.ViewIds.cover2)
        private val cover3 = itemView.findViewById<StaticImageView>(AppResources4.ViewIds.cover3)
        private val covers: LinearLayout = itemView.findViewById(AppResources4.ViewIds.covers)
        private val descAvatar = itemView.findViewById<StaticImageView>(AppResources4.ViewIds.desc_avatar)
        private val descSubtitle: TintTextView = itemView.findViewById(AppResources4.ViewIds.desc_subtitle)
        private val descOfficial: ImageView = itemView.findViewById(AppResources4.ViewIds.desc_official)

        private val more: View = itemView.findViewById(AppResources4.ViewIds.more)

        init {
            // desc_title is hidden once here and never touched by bindData, so it stays hidden for
            // every item bound to this holder.
            itemView.findViewById<TextView>(AppResources4.ViewIds.desc_title).setVisibility(View.GONE)
            itemView.setOnLongClickListener {
                // Returning true consumes the long press, so the item click listener below does
                // not also fire.
                getActionHelper()?.showThreePointMenu(this@ThreeCoverHV3ViewHolder, more, true)
                true
            }
            more.setOnClickListener { getActionHelper()?.showThreePointMenu(this@ThreeCoverHV3ViewHolder, more) }
            descAvatar.setOnClickListener {
                // Avatar taps and item taps both go through the action helper, and do nothing if
                // it is null.
                getActionHelper()?.bindAvatar(it.context, getItem())
            }

            itemView.setOnClickListener {
                getActionHelper()?.jumpToUri(itemView.context, getItem())
            }
        }


        override fun bindData() {
            // The title is assigned directly, while the top texts and desc go through
            // setTextOrHide.
            title.text = getItem().title

            coverTopText1.setTextOrHide(getItem().coverTopText1)
            coverTopText2.setTextOrHide(getItem().coverTopText2)
            desc.setTextOrHide(getItem().desc)


            // 选取封面图
            val images = getItem().covers
            // When covers is null, the cover views keep their previous binding; the official icon,
            // avatar, subtitle and more button are still bound below.
            if (images != null) {
                // With three or more URLs, only the first three are shown in the row of small
                // covers; a list of five still loads just indexes 0 to 2.
                if (images.size >= 3) {
                    covers.setVisibility(View.VISIBLE)
                    cover.setVisibility(View.GONE)
                    ImageLoader.getInstance().loadImage(images[0], cover1)
                    ImageLoader.getInstance().loadImage(images[1], cover2)
                    ImageLoader.getInstance().loadImage(images[2], cover3)
                } else if (images.size > 0) {
                    // One or two URLs use the single large cover with only the first URL, so a
                    // second URL is ignored.
                    covers.setVisibility(View.GONE)
                    cover.setVisibility(View.VISIBLE)
                    ImageLoader.getInstance().loadImage(images[0], cover)
                }else{
                    // With an empty list, the single cover is shown with its image cleared.
                    cover.setVisibility(View.VISIBLE)
                    covers.setVisibility(View.GONE)
                    ImageLoader.getInstance().loadImage(null, cover)
                }
            }

            // 认证、名字们
            descOfficial.setIconOrHide(getItem().officialIcon)
            // When avatar is null, null is passed to the loader for the avatar image.
            ImageLoader.getInstance().loadImage(getItem().avatar?.cover, descAvatar)

            //用户名
            descSubtitle.setTextOrHide(getItem().avatar?.text)


            bindMoreButton(more)
        }
    }

    companion object CardFactory {
        fun createViewHolder(parent: ViewGroup): ThreeCoverHV3ViewHolder {
            // This layout must contain every id the holder looks up, including desc_title, which
            // init hides.
            val layoutId = AppResources4.LayoutIds.bili_card_v2_three_cover_h_v3_item
            return ThreeCoverHV3ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
        }
    }
}
