/*
 * Shows a list of wish bottles: a gift icon, a progress ratio, a read-only seek bar, a
 * description, and a status view that appears once progress reaches the limit. The adapter holds
 * its own copy of the list. setBottles sorts that list newest-first by ctime, and prependBottle,
 * removeBottle and updateBottle edit it and notify the RecyclerView. At most one bottle is meant
 * to be selected: the mIsSelected flag on each model plus the selectedBottle field track it. A
 * click toggles selection and reports the bottle, or null, to the listener.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.wishbottle

import android.support.v7.widget.AppCompatSeekBar
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R
import com.bilibili.norraria.videoliveplayer.net.beans.WishBottleUserSide
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Comparator

/**
 * isThemeDark is passed to every ViewHolder, which uses it to pick text colours once at creation.
 */
class WishBottleAdapter(private val isThemeDark: Boolean) : RecyclerView.Adapter<WishBottleAdapter.ViewHolder>() {
    interface WishBottleAdapterListener {
        fun onWishBottleSelected(bottle: WishBottleUserSide.WishBottle?)
    }

    private val bottles = mutableListOf<WishBottleUserSide.WishBottle>()
    /**
     * The bottle clicked last; the next click on a different bottle clears this one's mIsSelected
     * flag.
     */
    private var selectedBottle: WishBottleUserSide.WishBottle? = null
    private var listener: WishBottleAdapterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.bili_app_list_item_wish_bottle, parent, false)
        return ViewHolder(itemView, isThemeDark)
    }

    override fun getItemCount(): Int = bottles.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position past the end of the list binds nothing and leaves the holder's previous
        // content.
        val bottle = getBottleAt(position) ?: return
        ImageLoader.getInstance().loadImage(GiftPropsCache.getPropImgBasicUrl(bottle.mTypeId), holder.icon)
        // Progress 3 with limit 10 shows "3/10" and a seek bar with max 10 at position 3.
        holder.progressRatioText.text = "${bottle.mWishProgress}/${bottle.mWishLimit}"
        holder.seekBar.max = bottle.mWishLimit
        holder.seekBar.progress = bottle.mWishProgress
        holder.description.text = bottle.mContent
        holder.status.visibility = if (bottle.mWishProgress >= bottle.mWishLimit) View.VISIBLE else View.GONE
        // Selection is read from the model, so the highlight survives rebinding after
        // notifyDataSetChanged.
        holder.itemView.isSelected = bottle.mIsSelected

        // view is this row's itemView, so after the next lines it already shows the new state.
        // Tapping unselected B while A is selected clears A's flag, sets B's flag and highlight,
        // and reports B. Tapping B again clears both and reports null.
        holder.itemView.setOnClickListener { view: View ->
            if (selectedBottle != null && selectedBottle != bottle && selectedBottle?.mIsSelected == true) {
                selectedBottle?.mIsSelected = false
            }
            selectedBottle = bottle
            bottle.mIsSelected = !view.isSelected
            holder.itemView.isSelected = !view.isSelected
            listener?.onWishBottleSelected(if (view.isSelected) bottle else null)
            // The full rebind redraws the previously selected row without its highlight.
            notifyDataSetChanged()
        }
    }

    private fun getBottleAt(index: Int): WishBottleUserSide.WishBottle? {
        return if (index < bottles.size) bottles[index] else null
    }

    /**
     * Collections.sort sorts the caller's list in place before it is copied in.
     */
    fun setBottles(data: List<WishBottleUserSide.WishBottle>) {
        bottles.clear()
        Collections.sort(data, DateComparator())
        bottles.addAll(data)
        notifyDataSetChanged()
    }

    fun prependBottle(wishBottle: WishBottleUserSide.WishBottle) {
        // Prepended bottles go on top whatever their ctime, so the date order is not kept.
        bottles.add(0, wishBottle)
        notifyDataSetChanged()
    }

    fun removeBottle(id: Long) {
        val bottle = findBottle(id)
        // The listener hears the deselection before the bottle leaves the list. An unknown id
        // removes nothing but still triggers a full rebind.
        if (bottle?.mIsSelected == true) {
            listener?.onWishBottleSelected(null)
        }
        bottle?.let { bottles.remove(it) }
        notifyDataSetChanged()
    }

    fun updateBottle(bottle: WishBottleUserSide.WishBottle?) {
        bottle?.let {
            // Only progress is copied from the incoming bottle, capped at the incoming limit:
            // progress 12 with limit 10 stores 10.
            findBottle(it.mId)?.mWishProgress = if (it.mWishProgress > it.mWishLimit) it.mWishLimit else it.mWishProgress
            // Only a bottle still in the list triggers a row rebind.
            indexOfBottle(it.mId).takeIf { it != -1 }?.let { position -> notifyItemChanged(position) }
        }
    }

    private fun findBottle(id: Long): WishBottleUserSide.WishBottle? {
        for (bottle in bottles) {
            if (bottle.mId == id) {
                return bottle
            }
        }
        return null
    }

    private fun indexOfBottle(id: Long): Int {
        for (i in 0 until bottles.size) {
            if (bottles[i].mId == id) {
                return i
            }
        }
        return -1
    }

    fun setListener(listener: WishBottleAdapterListener) {
        this.listener = listener
    }

    class ViewHolder(itemView: View, isThemeDark: Boolean) : RecyclerView.ViewHolder(itemView) {

        val icon: StaticImageView = itemView.findViewById(R.id.wish_gift_icon)
        val progressRatioText: TextView = itemView.findViewById(R.id.wish_progress_ratio_text)
        val seekBar: AppCompatSeekBar = itemView.findViewById(R.id.seek_bar)
        val description: TextView = itemView.findViewById(R.id.wish_description)
        val status: TextView = itemView.findViewById(R.id.wish_status)

        init {
            // Rows start unselected; onBindViewHolder then applies each bottle's own flag.
            itemView.isSelected = false

            // The dark theme uses a fixed grey; otherwise the theme's major live text colour is
            // used.
            progressRatioText.setTextColor(if (isThemeDark) 0xFFC0C0C0.toInt() else itemView.resources.getColor(R.color.theme_color_live_text_major))

            description.setTextColor(if (isThemeDark) 0xFFC0C0C0.toInt() else itemView.resources.getColor(R.color.theme_color_live_text_major))

            // the progress bar is display-only, so all touches are consumed
            seekBar.setOnTouchListener { _, _ -> true }
        }
    }

    private class DateComparator : Comparator<WishBottleUserSide.WishBottle> {
        override fun compare(o1: WishBottleUserSide.WishBottle, o2: WishBottleUserSide.WishBottle): Int {
            return compareByCtime(o1, o2)
        }

        // newest first; times that fail to parse compare as equal
        private fun compareByCtime(o1: WishBottleUserSide.WishBottle, o2: WishBottleUserSide.WishBottle): Int {
            var result = 0
            try {
                // Both strings are parsed again on every comparison, using the one shared
                // formatter.
                val date1 = dateFormat.parse(o1.mCtime)
                val date2 = dateFormat.parse(o2.mCtime)
                result = date2.compareTo(date1)
            } catch (e: Exception) {

            }
            return result
        }

    }

    companion object {
        /**
         * The formatter uses the device's default locale and time zone.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }

}
