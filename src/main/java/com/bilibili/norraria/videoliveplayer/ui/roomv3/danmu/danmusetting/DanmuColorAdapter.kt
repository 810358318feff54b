/*
 * Shows a list of danmu colors mixed with separator and placeholder cells, and reports taps to a
 * ColorCallback. setItems supplies the mixed list. getItemViewType maps each entry to one of three
 * view types, onCreateViewHolder inflates the matching layout, and onBindViewHolder sends each
 * holder to its own bind method. selectedColor is state shared by binding and clicking: binding
 * reads it to choose a check or lock icon, and ColorClickListener rewrites it and rebinds
 * everything when an owned color is tapped.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu.danmusetting

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.LiveLog
import app.player.ResourceIds2
import app.player.ThemeManager
import app.player.ThemeUtils
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDanmuColorV3
import app.player.LogTagProvider
import com.bilibili.magicasakura.widgets.TintImageView
import tv.danmaku.android.log.BLog

/**
 * whiteEnabled only allows the outline on the white color. selectedColor is compared with each
 * item through isChecked, and ColorClickListener replaces it with the tapped color's colorValue.
 */
class DanmuColorAdapter(
    val callback: ColorCallback,
    var selectedColor: Int,
    private val whiteEnabled: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LogTagProvider {

    companion object {
        protected const val TYPE_COLOR = 1
        protected const val TYPE_PLACEHOLDER = 2
        protected const val TYPE_SEPARATOR = 3
    }

    interface ColorCallback {
        fun onColorSelected(color: NorraRiaDanmuColorV3, position: Boolean)
        fun onColorLocked(color: NorraRiaDanmuColorV3, position: IntArray)
        fun onNarrowClicked()
        fun onEmptyClicked()
    }

    /**占位符*/
    class PlaceholderItem

    /**分隔符*/
    class SeparatorItem

    class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var colorView: DanmuColorView = itemView.findViewById(ResourceIds2.Ids.color_icon)
            private set
        var checkIcon: TintImageView = itemView.findViewById(ResourceIds2.Ids.check_icon)
            private set
    }

    class NarrowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Entries are NorraRiaDanmuColorV3, SeparatorItem, or anything else, which is shown as a
     * placeholder; null means an empty list.
     */
    private var items: List<Any>? = null

    override fun getLogTag(): String {
        return "DanmuColorAdapterV3"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_COLOR -> {
                val color = LayoutInflater
                    .from(parent.context)
                    .inflate(ResourceIds2.Layouts.bili_live_list_item_danmu_color, parent, false)
                ColorViewHolder(color)
            }
            // Separators use the narrow layout; any type other than color or separator falls
            // through to the empty placeholder layout.
            TYPE_SEPARATOR -> {
                val narrow = LayoutInflater
                    .from(parent.context)
                    .inflate(ResourceIds2.Layouts.bili_live_list_item_danmu_color_narrow, parent, false)
                NarrowViewHolder(narrow)
            }
            else -> { //TYPE_PLACEHOLDER
                val empty = LayoutInflater
                    .from(parent.context)
                    .inflate(ResourceIds2.Layouts.bili_live_list_item_danmu_color_empty, parent, false)
                EmptyViewHolder(empty)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder's class, so the holder created in onCreateViewHolder decides
        // which bind method runs.
        when (holder) {
            is ColorViewHolder -> bindColorItem(holder, items?.get(position))

            is NarrowViewHolder -> bindNarrowItem(holder)

            is EmptyViewHolder -> bindEmptyItem(holder)
        }
    }

    private fun bindColorItem(holder: ColorViewHolder, item: Any?) {
        (item as? NorraRiaDanmuColorV3)?.let { data ->
            val logTag = getLogTag()
            // Logs the item's measured width. Forced logging writes it at debug; otherwise it is
            // written at info only when levels 4 and 3 are both enabled. If building the message
            // fails, an empty string is logged.
            if (LiveLog.isForceLog()) {
                val message = try {
                    "item width is " + holder.itemView.width
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.d(logTag, message ?: "")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "item width is " + holder.itemView.width
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(logTag, message ?: "")
            }
            // Clears the stored click timestamp on every bind, so a recycled or refreshed item
            // starts from zero.
            data.lastClickTimestamp = 0L
            val white = data.colorName == "white"
            // The outline is drawn only for the color named white, with whiteEnabled set and the
            // night theme off; in night mode a white circle gets no outline.
            val enableWhiteBorder = white && whiteEnabled && !ThemeManager.isNightMode()
            holder.colorView.setColor2(data.getColorIntValue(), enableWhiteBorder)
            val icon = getColorIconRes(data)
            // A value of -1 from getColorIconRes means no icon, so the image is cleared; otherwise
            // a recycled holder would keep the previous item's icon.
            if (icon != -1) {
                // On the white circle the icon is tinted gray; on every other color it is tinted
                // white.
                val color = if (data.colorName == "white") ResourceIds2.ColorIds.theme_color_bg_gray_2 else ResourceIds2.ColorIds.white
                val drawable = ThemeUtils.getTintedDrawable(holder.itemView.context, icon, color)
                holder.checkIcon.setImageDrawable(drawable)
            } else {
                holder.checkIcon.setImageDrawable(null)
            }

            // A new listener is set per bind and carries this adapter, so it can read and change
            // selectedColor.
            holder.itemView.setOnClickListener(ColorClickListener(data, this, holder))
        }
    }

    private fun bindNarrowItem(holder: NarrowViewHolder) {
        // Tapping a separator only forwards to onNarrowClicked.
        holder.itemView.setOnClickListener {
            callback.onNarrowClicked()
        }
    }

    private fun bindEmptyItem(holder: EmptyViewHolder) {
        // Tapping a placeholder only forwards to onEmptyClicked.
        holder.itemView.setOnClickListener {
            callback.onEmptyClicked()
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero items.
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        val any = items?.get(position)
        // Anything that is not a color or a SeparatorItem, including PlaceholderItem and null
        // entries, becomes TYPE_PLACEHOLDER.
        return when (any) {
            is NorraRiaDanmuColorV3 -> TYPE_COLOR
            is SeparatorItem -> TYPE_SEPARATOR
            else -> TYPE_PLACEHOLDER
        }
    }

    fun setItems(items: List<Any>?) {
        this.items = items
        // Replaces the whole list and redraws every row, with no per-item diff.
        notifyDataSetChanged()
    }

    /**根据不同的解锁状态返回小图标资源*/
    private fun getColorIconRes(colorItem: NorraRiaDanmuColorV3): Int {
        // Checked wins over locked: a color matching selectedColor shows the select icon even if
        // hasThisColor is false. A color that is neither checked nor locked gets -1.
        return when {
            colorItem.isChecked(selectedColor) -> ResourceIds2.DrawableIds.bili_live_ic_danmu_color_select
            !colorItem.hasThisColor() -> ResourceIds2.DrawableIds.bili_live_ic_danmu_color_lock
            else -> -1
        }
    }

    class ColorClickListener(private val color: NorraRiaDanmuColorV3, private val adapter: DanmuColorAdapter, private val holder: ColorViewHolder) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Ignores taps that isClickable rejects for the current time, and taps on the color
            // already selected.
            if (!color.isClickable(System.currentTimeMillis()) || color.isChecked(adapter.selectedColor)) return

            if (color.hasThisColor()) { //选中该颜色
                // selectedColor is updated before the callback. notifyDataSetChanged then rebinds
                // all items, so the check icon moves from the old color to the new one.
                adapter.selectedColor = color.colorValue
                adapter.callback.onColorSelected(color, true)
                adapter.notifyDataSetChanged()
            } else { //未解锁
                // For a locked color, the item's top-left corner in window coordinates (x at index
                // 0, y at index 1) is passed to onColorLocked.
                val location = IntArray(2)
                holder.itemView.getLocationInWindow(location)
                adapter.callback.onColorLocked(color, location)
            }
        }
    }
}
