/*
 * Inflates one row of the quality list and shows a PlayIndex's description in it, with the view's
 * selected state marking the current choice; create is the only way to build one, and bind may run
 * again each time the row is recycled.
 */
package tv.danmaku.biliplayer.features.quality

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import player.AppResources
import com.bilibili.lib.media.resource.PlayIndex

class QualityItemViewHolder : RecyclerView.ViewHolder {
    private val qualityText: TextView

    companion object {
        fun create(parent: ViewGroup): QualityItemViewHolder =
                QualityItemViewHolder(LayoutInflater.from(parent.context)
                        .inflate(AppResources.Layouts.bplayer_quality_item_vip, parent, false))
    }

    private constructor(itemView: View) : super(itemView) {
        // The !! makes construction throw if the inflated layout has no view with this id.
        qualityText = itemView.findViewById<TextView>(AppResources.Ids.textView)!!
    }

    fun bind(playIndex: PlayIndex?, selected: Boolean) {
        // A null PlayIndex or description clears the label, so a recycled row never keeps the
        // previous row's text.
        qualityText.text = playIndex?.description ?: ""
        qualityText.isSelected = selected
    }
}
