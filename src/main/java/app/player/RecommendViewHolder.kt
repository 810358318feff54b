/*
 * Fills one recommend card from a RecommendItem and sends taps on the whole card to the given
 * listener, along with the item and its position. Both adapters use this holder.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.bilibili.bilibililive.uibase.widget.LiveCardCorner
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRecommendListV2
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView

class RecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Generic over the listener type, so RecommendAdapter can pass its OnItemBindListener and
     * RecommendGridAdapter can pass its OnItemClickListener to the same method.
     */
    fun <T : OnItemClickListener> bind(info: NorraRiaRecommendListV2.RecommendItem, listener: T?, position: Int) {
        ImageLoader.getInstance().loadImage(info.cover, itemView.findViewById<StaticImageView>(R.id.cover))
        // Followed rooms show the follow label and hide the corner badge, while other rooms do the
        // reverse and bind the badge from the pendentRu fields. Each branch sets both views
        // because a recycled holder keeps the previous item's visibility.
        if (info.isFocus) {
            itemView.findViewById<TextView>(R.id.follow).visibility = View.VISIBLE
            itemView.findViewById<LiveCardCorner>(R.id.cc_corner).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.follow).visibility = View.GONE
            itemView.findViewById<LiveCardCorner>(R.id.cc_corner).visibility = View.VISIBLE
            itemView.findViewById<LiveCardCorner>(R.id.cc_corner).bind(info.pendentRu, info.pendentRuPic, info.pendentRuColor)
        }
        itemView.findViewById<TextView>(R.id.nick_name).text = info.name
        itemView.findViewById<TextView>(R.id.online).text = NumberFormatter.formatWCount(info.online)
        itemView.findViewById<TextView>(R.id.title).text = info.title
        itemView.findViewById<TextView>(R.id.area_name).text = info.areaName

        // The click handler is replaced on every bind, so a recycled card reports its newest item
        // and position; with a null listener a tap does nothing.
        itemView.setOnClickListener {
            listener?.onClick(info, position)
        }
    }
}
