/*
 * Shows one of the user's titles in the live center list and turns its buttons into action codes,
 * which go to callBack together with the item. bindItem fills in the image, name, activity and
 * description, then works out level progress from item.levels and item.score. That progress
 * decides whether the upgrade button appears, and the upgrade button in turn decides whether a
 * renewal button is considered. Wear status picks the wear or unwear button and the background.
 * markAttached and markDetached start and stop a shimmer animation when createFragment.colorful is
 * nonzero, and the nested factory inflates the row layout for each new holder.
 */
package com.bilibili.norraria.videoliveplayer.ui.livecenter

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.NumberFormatter
import app.player.ResourceIds2.ColorIds
import app.player.ResourceIds2.DrawableIds
import app.player.ResourceIds2.Ids
import app.player.ResourceIds2.Layouts
import app.player.ResourceIds2.StringIds
import app.player.ThemeManager
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitleTag
import com.bilibili.norraria.videoliveplayer.ui.utils.LiveTitleTagHelper
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveTitleLevelViewV2
import com.bilibili.bplus.clipvideo.ui.newdetail.widget.ShimmerLayout
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.facebook.drawee.view.SimpleDraweeView
import tv.danmaku.bili.widget.FlowLayout

/**
 * callBack receives the bound item and an action code: 0 wear, 1 upgrade, 2 unwear, 3 activity
 * area tap, 4 renewal.
 */
class MyTitleViewHolder(itemView: View, private val callBack: (LiveTitleItem, Int) -> Unit) : ItemViewHolder<LiveTitleItem>(itemView) {
    companion object

    @SuppressLint("setTextI18n")
    override fun bindItem(item: LiveTitleItem) {
        ImageLoader.getInstance().loadImage(item.titlePic.titleImg, itemView.findViewById<SimpleDraweeView>(Ids.img))
        itemView.findViewById<TintTextView>(Ids.my_item_title).text = item.name
        // The arrow shows only when the title has a non-empty h5Url.
        itemView.findViewById<TintImageView>(Ids.my_item_arrow).visibility = if (item.h5Url.isNotEmpty()) View.VISIBLE else View.GONE
        itemView.findViewById<TintTextView>(Ids.my_item_activity).text = item.activity
        itemView.findViewById<TintTextView>(Ids.my_item_describer).text = item.description
        var showUpgradeBtn = false
        // Progress is hidden when levels is null, empty, or the single entry 0; for example,
        // levels [0] hides both the text and the bar.
        if (item.levels == null) {
            itemView.findViewById<TextView>(Ids.process).visibility = View.INVISIBLE
            itemView.findViewById<LiveTitleLevelViewV2>(Ids.progressView).visibility = View.INVISIBLE
        } else if (item.levels!!.isEmpty() ||
                item.levels!!.size == 1 && item.levels!![0] == 0L
        ) {
            itemView.findViewById<TextView>(Ids.process).visibility = View.INVISIBLE
            itemView.findViewById<LiveTitleLevelViewV2>(Ids.progressView).visibility = View.INVISIBLE
        } else {
            itemView.findViewById<TextView>(Ids.process).visibility = View.VISIBLE
            itemView.findViewById<LiveTitleLevelViewV2>(Ids.progressView).visibility = View.VISIBLE
            // The last level is the top score; with levels [100, 500] and score 300 the bar shows
            // 300 of 500 and the upgrade button is set to appear, while a score of 600 shows MAX.
            val total = item.levels!![item.levels!!.size - 1]
            itemView.findViewById<LiveTitleLevelViewV2>(Ids.progressView).setProgress(item.score, total)
            if (item.score >= total) {
                itemView.findViewById<TextView>(Ids.process).text = "MAX"
            } else {
                showUpgradeBtn = true
                itemView.findViewById<TextView>(Ids.process).text =
                        itemView.context.getString(StringIds.live_center_title_experience,
                                NumberFormatter.formatWCount(item.score),
                                NumberFormatter.formatWCount(total))
            }
            itemView.findViewById<TextView>(Ids.process).apply {
                setTextColor(ContextCompat.getColor(context, ColorIds.live_title_progress_text))
            }
            // In night mode the progress block is dimmed to 70% opacity.
            if (ThemeManager.isNightMode()) {
                itemView.findViewById<RelativeLayout>(Ids.progress_layout).alpha = .7f
            }
        }
        // Hidden at the start of every bind; shown only when levels has more than one entry, as a
        // single upgrade tag with an empty class.
        itemView.findViewById<FlowLayout>(Ids.update_tag).visibility = View.INVISIBLE
        if (item.levels?.isNotEmpty() == true && item.levels!!.size > 1) {
            val tags = ArrayList<NorraRiaTitleTag>()
            val tag = NorraRiaTitleTag()
            tag.mName = itemView.context.getString(StringIds.live_center_title_tag_upgradle)
            tag.mClassX = ""
            tags.add(tag)
            LiveTitleTagHelper.showTags(itemView.context, itemView.findViewById(Ids.update_tag), tags)
            itemView.findViewById<FlowLayout>(Ids.update_tag).visibility = View.VISIBLE
        }
        itemView.findViewById<LinearLayout>(Ids.button_area).let {
            // Earlier buttons are cleared first so that binding the same row again does not stack
            // them.
            it.removeAllViews()
            // At most one of upgrade or renewal is added: upgrade when the score is below the top
            // level, otherwise renewal only if the expiry is not the forever text and
            // showRenewBtn() returns true.
            if (showUpgradeBtn) {
                val v = LayoutInflater.from(it.context).inflate(Layouts.bili_live_center_title_upgrade_button, it, false)
                v.setOnClickListener {
                    callBack(item, 1)
                }
                it.addView(v)
            } else if (item.expireTime != itemView.context.getString(StringIds.live_center_title_expire_forever)) {
                if (item.showRenewBtn()) {
                    // Renewal reuses the upgrade button layout and only replaces its text.
                    val v = LayoutInflater.from(it.context).inflate(Layouts.bili_live_center_title_upgrade_button, it, false) as TextView
                    v.text = it.context.getString(StringIds.live_title_renewal)
                    v.setOnClickListener {
                        callBack(item, 4)
                    }
                    it.addView(v)
                }
            }
            // Exactly one of wear or unwear is always added after the optional upgrade or renewal
            // button; status 1 means the title is worn, so it gets the unwear button.
            if (item.status != 1) {
                val v = LayoutInflater.from(it.context).inflate(Layouts.bili_live_center_title_wear_button, it, false)
                v.setOnClickListener {
                    callBack(item, 0)
                }
                it.addView(v)
            } else {
                val v = LayoutInflater.from(it.context).inflate(Layouts.bili_live_center_title_unwear_button, it, false)
                v.setOnClickListener {
                    callBack(item, 2)
                }
                it.addView(v)
            }
        }

        // Worn titles get the worn background and the wear tag; all others get the unworn
        // background with the tag gone.
        if (item.status == 1) {
            itemView.setBackgroundResource(DrawableIds.ic_live_center_title_my_item)
            itemView.findViewById<TintTextView>(Ids.wear_tag).visibility = View.VISIBLE
        } else {
            itemView.setBackgroundResource(DrawableIds.ic_live_center_title_my_item_unwear_bg)
            itemView.findViewById<TintTextView>(Ids.wear_tag).visibility = View.GONE
        }

        itemView.findViewById<TintTextView>(Ids.expire_time).apply {
            // A missing or empty expiry or the forever text hides the label. Anything else is
            // formatted into the expire string.
            if (item.expireTime.isNullOrEmpty()) {
                visibility = View.GONE
            } else if (item.expireTime == itemView.context.getString(StringIds.live_center_title_expire_forever)) {
                visibility = View.GONE
            } else {
                text = context.getString(
                        StringIds.live_center_title_expire,
                        item.expireTime)
                visibility = View.VISIBLE
            }
        }

        // A tap anywhere in the activity area reports code 3.
        itemView.findViewById<LinearLayout>(Ids.activity_area).setOnClickListener {
            callBack(item, 3)
        }
    }

    /**
     * The shimmer runs only while the row is attached, and only when createFragment.colorful is
     * nonzero; markDetached stops it under the same check.
     */
    override fun markAttached() {
        super.markAttached()
        if (createFragment.colorful != 0) {
            itemView.findViewById<ShimmerLayout>(Ids.shimmer_my).startShimmerAnimation()
        }

    }

    override fun markDetached() {
        super.markDetached()
        if (createFragment.colorful != 0) {
            itemView.findViewById<ShimmerLayout>(Ids.shimmer_my).stopShimmerAnimation()
        }
    }

    class MyTitleViewHolderFactory(private val callBack: (LiveTitleItem, Int) -> Unit) :
            ItemDelegate<LiveTitleItem>() {
        /**
         * Each holder inflates bili_live_center_title_my_item under parent and shares the
         * factory's callBack.
         */
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<LiveTitleItem> {
            return MyTitleViewHolder(parent.inflate2(Layouts.bili_live_center_title_my_item), callBack)
        }
    }
}
