/*
 * Holds one quality row. Its text view is looked up once at construction and is null when the
 * inflated layout lacks that id.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.player.ResourceIds2

class QualityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val qualityText: TextView? = itemView.findViewById(ResourceIds2.Ids.tv_quality)

    fun getQualityText(): TextView? {
        return this.qualityText
    }
}
