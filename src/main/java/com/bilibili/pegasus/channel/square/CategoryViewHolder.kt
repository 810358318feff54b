/*
 * Binds one channel category into a grid cell showing an icon and a title, and opens the
 * category's link when the cell is tapped. bind stores the category so that the click listener set
 * up in init can read it later. create inflates the cell layout without attaching it to the
 * parent. The icon first gets a local resource chosen by the category's mTid. When a cover URL
 * exists, the remote image loads over it, with that same resource used as the failure and overlay
 * image.
 */
package com.bilibili.pegasus.channel.square

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.player.AppResources4
import app.player.TextFormatter2

import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageOptions
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.pegasus.channel.ChannelEventReporter
import com.bilibili.pegasus.router.PegasusRouter

import tv.danmaku.bili.category.CategoryManager
import tv.danmaku.bili.category.CategoryMeta

class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {
    private val icon = itemView.findViewById<StaticImageView>(AppResources4.IdRes2.icon)
    private val title = itemView.findViewById<TextView>(AppResources4.IdRes2.name)

    /**
     * Set only by a non-null bind; until then it is null and taps on the cell do nothing.
     */
    private var category: CategoryMeta? = null

    fun bind(category: CategoryMeta?) {
        // A null category leaves the previous binding and its click target in place.
        if (category == null) {
            return
        }

        this.category = category
        val icon = CategoryManager.getIconRes(icon.resources, category.mTid)
        // This local icon is shown at once, so the cell is not blank while the cover loads or when
        // there is no cover.
        this.icon.setImageResource(icon)
        if (!category.mCoverUrl.isNullOrEmpty()) {
            ImageLoader.getInstance()
                    .loadImageWithOptions(
                            TextFormatter2.formatText(category.mCoverUrl),
                            this.icon,
                            ImageOptions().setFailureRes(icon).setOverlayRes(icon)
                    )
        }
        title.text = spaceOutTitle(category.mTypeName)
    }

    // Two-character titles get a space between the characters
    private fun spaceOutTitle(text : String?) : String? {
        // For example, a two-character name "AB" becomes "A B"; null and every other length pass
        // through unchanged.
        if (text?.length == 2) {
            return String(charArrayOf(text[0], ' ', text[1]))
        }
        return text
    }

    init {
        itemView.setOnClickListener {
            val category = category
            // The tap is ignored when the bound category has a null or empty mUri, so nothing is
            // reported for it either.
            if (category != null && !category.mUri.isNullOrEmpty()) {
                val category = category
                if (category != null) {
                    PegasusRouter.openUrl(it.context, category.mUri)
                    ChannelEventReporter.reportCategoryTabClick(category)
                }
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup): CategoryViewHolder {
            // Passing the parent with attachToRoot false keeps the parent's layout params while
            // leaving attachment to the RecyclerView.
            return CategoryViewHolder(LayoutInflater.from(parent.context).inflate(AppResources4.LayoutIds.bili_pegasus_layout_channel_category_item, parent, false))
        }
    }
}
