/*
 * Binds one live-center title entry to a list row and builds the row delegates for the title list.
 * The Factory passes a click callback and the id of the worn title into each holder. bindData
 * compares that id with the item's title to pick a select or in-use button and to decide whether a
 * tap reaches the callback. The item's levels list drives both the upgrade tag and the progress
 * bar, whose target is the list's last entry. Row shimmer starts on attach and stops on detach,
 * under the same createFragment.colorful check.
 */
package com.bilibili.norraria.videoliveplayer.ui.livecenter

import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.NumberFormatter
import app.player.R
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
 * titleId is the title treated as worn, and every bind compares it with item.title. callBack is
 * reached only from row taps.
 */
class TitleItemViewHolder(itemView: View, private val callBack: ((tag: LiveTitleItem, position: Int) -> Unit), val titleId: String) : ItemViewHolder<LiveTitleItem>(itemView) {
    override fun bindItem(item: LiveTitleItem) {
        bindData(item)
    }

    /**
     * The visibility of the tag, progress, expiry, arrow and wear-tag views is set on every call,
     * so a reused holder does not keep the previous item's state. Views are looked up with
     * findViewById on each bind rather than cached.
     */
    fun bindData(item: LiveTitleItem) {
        ImageLoader.getInstance().loadImage(item.titlePic.titleImg, itemView.findViewById<SimpleDraweeView>(R.id.img))
        (itemView.findViewById<TintTextView>(R.id.my_item_title)).text = item.name
        //有多个等级时显示升级标签
        itemView.findViewById<FlowLayout>(R.id.update_tag).visibility = View.INVISIBLE
        // The isNotEmpty check is implied by size > 1. For example, levels [500, 2000] shows the
        // upgrade tag, while [500] or null leaves it hidden. The tag list holds one tag with the
        // upgrade string and an empty class.
        if (item.levels?.isNotEmpty() == true && item.levels!!.size > 1) {
            LiveTitleTagHelper.showTags(
                    itemView.context,
                    itemView.findViewById<FlowLayout>(R.id.update_tag),
                    ArrayList<NorraRiaTitleTag>().apply { add(NorraRiaTitleTag().apply { mName = itemView.context.getString(R.string.live_center_title_tag_upgradle); mClassX = "" }) }
            )
            itemView.findViewById<FlowLayout>(R.id.update_tag).visibility = View.VISIBLE
        }
        //是否有等级进度
        if (item.levels == null) {
            itemView.findViewById<TextView>(R.id.process).visibility = View.INVISIBLE
            itemView.findViewById<LiveTitleLevelViewV2>(R.id.progressView).visibility = View.INVISIBLE
        } else if (item.levels?.size == 0 || (item.levels?.size == 1 && item.levels!![0] == 0L)) {
            itemView.findViewById<TextView>(R.id.process).visibility = View.INVISIBLE
            itemView.findViewById<LiveTitleLevelViewV2>(R.id.progressView).visibility = View.INVISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.process).visibility = View.VISIBLE
            itemView.findViewById<LiveTitleLevelViewV2>(R.id.progressView).visibility = View.VISIBLE
            // The target is the last level. For example, with levels [1000, 5000] and score 3200,
            // the bar gets (3200, 5000) and the text shows both formatted numbers. A score of 5000
            // or more shows MAX.
            val nextScore = item.levels!![item.levels!!.size - 1]
            itemView.findViewById<LiveTitleLevelViewV2>(R.id.progressView).setProgress(item.score, nextScore)
            val textView = itemView.findViewById<TextView>(R.id.process)
            if (item.score >= nextScore) {
                textView.text = "MAX"
            } else {
                val expStr = itemView.context.getString(R.string.live_center_title_experience, NumberFormatter.formatWCount(item.score), NumberFormatter.formatWCount(nextScore))
                textView.text = expStr
            }
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.live_title_progress_text))
            if (ThemeManager.isNightMode()) itemView.findViewById<RelativeLayout>(R.id.progress_layout).alpha = 0.7f
        }
        //活动
        (itemView.findViewById<TintTextView>(R.id.my_item_activity)).text = item.activity
        //描述
        (itemView.findViewById<TintTextView>(R.id.my_item_describer)).text = item.description
        //按钮
        val buttonArea = itemView.findViewById<LinearLayout>(R.id.button_area)
        // The container is cleared first because the holder is rebound; without this, each bind
        // would append another button.
        buttonArea.removeAllViews()
        // Every item other than the worn one gets the select button, dimmed in night mode. The
        // item matching titleId gets the in-use button.
        if (titleId != item.title) {
            val buttonView = LayoutInflater.from(buttonArea.context).inflate(R.layout.bili_live_center_title_wear_button, buttonArea, false)
            val textView = (buttonView.findViewById<TextView>(R.id.wear_button))
            textView.text = itemView.context.getString(R.string.live_center_title_factory_title_select)
            if (ThemeManager.isNightMode()) buttonView.alpha = 0.7f
            buttonArea.addView(buttonView)
        } else {
            val buttonView = LayoutInflater.from(buttonArea.context).inflate(R.layout.bili_live_center_title_unwear_button, buttonArea, false)
            val textView = buttonView.findViewById<TextView>(R.id.unwear_button)
            textView.text = itemView.context.getString(R.string.live_center_title_factory_title_in_select)
            buttonArea.addView(buttonView)
        }
        val timeText = (itemView.findViewById<TintTextView>(R.id.expire_time))
        // A null or empty string or the "forever" text hides the expiry label. Any other value is
        // shown through the expire format.
        if (item.expireTime == null || item.expireTime?.isEmpty() == true) {
            timeText.visibility = View.GONE
        } else if (item.expireTime != itemView.context.getString(R.string.live_center_title_expire_forever)) {
            timeText.text = timeText.context.getString(R.string.live_center_title_expire, item.expireTime)
            timeText.visibility = View.VISIBLE
        } else {
            timeText.visibility = View.GONE
        }
        (itemView.findViewById<TintImageView>(R.id.my_item_arrow)).visibility = View.GONE
        (itemView.findViewById<TintTextView>(R.id.wear_tag)).visibility = View.GONE

        // The listener is replaced on each bind and captures the current item. Taps on the worn
        // title do nothing, and the position argument is always 0, not the adapter position.
        itemView.setOnClickListener {
            if (titleId != item.title) {
                callBack.invoke(item, 0)
            }
        }
    }

    override fun markAttached() {
        super.markAttached()
        // Shimmer runs only while the row is attached and createFragment.colorful is non-zero.
        // markDetached stops it under the same check, so start and stop stay paired.
        if (createFragment.colorful != 0) {
            itemView.findViewById<ShimmerLayout>(R.id.shimmer_my).startShimmerAnimation()
        }
    }

    override fun markDetached() {
        super.markDetached()
        if (createFragment.colorful != 0) {
            itemView.findViewById<ShimmerLayout>(R.id.shimmer_my).stopShimmerAnimation()
        }
    }


    class Factory(private val callBack: (tag: LiveTitleItem, position: Int) -> Unit, private val titleId: String) : ItemDelegate<LiveTitleItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<LiveTitleItem> {
            // All holders made by one factory share its callback and titleId.
            return TitleItemViewHolder(parent.inflate2(R.layout.bili_live_center_title_my_item),callBack,titleId)
        }
    }

    /**
     * The title library's placeholder row (LiveCenterHeader) for a section with no titles.
     */
    class TitleItemViewHolderFactory : ItemDelegate<LiveCenterHeader>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<LiveCenterHeader> {
            // The row is a bare TextView created in code with the empty-state string. bindItem
            // does nothing, so the text stays fixed whatever LiveCenterHeader is bound.
            val tip = TextView(parent.context)
            tip.setText(R.string.loading_image_view_empty)
            return object : ItemViewHolder<LiveCenterHeader>(tip) {
                override fun bindItem(item: LiveCenterHeader) {
                }
            }
        }
    }

    companion object
}
