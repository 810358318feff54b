/*
 * Binds one room master row of a RecyclerView: its avatar, an optional pendant frame, an optional
 * tag image, the name, and a selection highlight. The constructor looks up the child views once
 * and makes the holder the row's click listener. A click is passed on to the ItemClickListener set
 * through setItemClickListener, together with the adapter position. bind must run on every rebind
 * of a recycled row, because it sets the tag visibility, the name color and the indicator
 * visibility again from the flags it is given.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.panel.studio

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ResourceIds2
import app.player.ThemeUtils
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomMasterInfo
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView

class MasterViewHolder : RecyclerView.ViewHolder, View.OnClickListener {
    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    private var clickListener: MasterViewHolder.ItemClickListener? = null
    private val avatarView: StaticImageView
    private val frameView: StaticImageView
    private val nameView: TextView
    private val tagView: ImageView
    /**
     * Both indicator views are nullable and null-checked in bind, so a row layout that lacks them
     * still binds.
     */
    private val selectIndicator: View?
    private val indicatorBar: View?

    constructor(itemView: View) : super(itemView) {
        this.avatarView = itemView.findViewById(ResourceIds2.Id.avatar)
        this.frameView = itemView.findViewById(ResourceIds2.Id.frame)
        this.nameView = itemView.findViewById(ResourceIds2.Id.user_name)
        this.tagView = itemView.findViewById(ResourceIds2.Id.tag)
        this.selectIndicator = itemView.findViewById(ResourceIds2.Id.select_indicator)
        this.indicatorBar = itemView.findViewById(ResourceIds2.Id.indicator_bar)
        this.itemView.setOnClickListener(this)
    }

    fun setItemClickListener(clickListener: MasterViewHolder.ItemClickListener?) {
        this.clickListener = clickListener
    }

    fun bind(masterInfo: NorraRiaRoomMasterInfo, itemType: MasterItemType, isSelect: Boolean) {
        val face = masterInfo.face
        // An empty face string becomes null, so the loader is given null rather than an empty URL.
        val avatarUrl = if (face.length > 0) face else null
        ImageLoader.getInstance().loadImage(avatarUrl, this.avatarView)
        val mPendantFrame = masterInfo.pendants?.frame
        val frameUrl = if (mPendantFrame != null) mPendantFrame.value else null
        // Missing pendants, a missing frame or an empty frame value all give null here.
        val frameUrl2: String? = if (frameUrl != null && frameUrl.length > 0) frameUrl else null
        ImageLoader.getInstance().loadImage(frameUrl2, this.frameView)
        val tag = masterInfo.tag
        if (tag != null && !tag.isEmpty()) {
            // GONE frees the tag's space when a row has no tag.
            this.tagView.visibility = View.VISIBLE
            ImageLoader.getInstance().loadImage(tag, this.tagView)
        } else {
            this.tagView.visibility = View.GONE
        }
        this.nameView.setText(masterInfo.uName)
        // Selected rows use the theme secondary color. Other rows use white when
        // itemType.isOriginalDark() is true, and the major text color otherwise.
        val textColor = if (isSelect) ThemeUtils.getColor(this.itemView.context, ResourceIds2.Color2.theme_color_secondary) else ThemeUtils.getColor(this.itemView.context, if (itemType.isOriginalDark()) ResourceIds2.Color2.white else ResourceIds2.Color2.theme_color_text_major)
        this.nameView.setTextColor(textColor)
        if (isSelect) {
            if (this.selectIndicator != null) {
                this.selectIndicator.setBackgroundColor(getIndicatorColor())
                this.selectIndicator.setVisibility(View.VISIBLE)
            }
            // Only a GradientDrawable background is tinted; any other background type is left as
            // it is.
            var drawable = this.indicatorBar?.getBackground()
            if (drawable !is GradientDrawable) {
                drawable = null
            }
            val gradientDrawable = drawable as GradientDrawable?
            if (gradientDrawable != null) {
                gradientDrawable.setColor(ThemeUtils.getColor(this.itemView.context, ResourceIds2.Color2.theme_color_secondary))
            }
            // Returning here keeps the unselected branch below from hiding the indicator that was
            // just shown.
            return
        }
        this.selectIndicator?.setVisibility(View.GONE)
    }

    // Theme secondary color at 20% opacity (alpha 51 of 255).
    private fun getIndicatorColor(): Int {
        val themeColor = ThemeUtils.getColor(this.itemView.context, ResourceIds2.Color2.theme_color_secondary)
        return Color.argb(51, Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor))
    }

    override fun onClick(v: View?) {
        // The position is forwarded unchanged, so it can be RecyclerView.NO_POSITION (-1) when the
        // holder is no longer bound.
        this.clickListener?.onItemClick(adapterPosition)
    }

    companion object
}
