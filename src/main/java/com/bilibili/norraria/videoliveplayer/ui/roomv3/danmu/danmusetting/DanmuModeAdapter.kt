/*
 * Shows danmu mode buttons as tinted icons and reports taps through a ModeCallback. setModes
 * supplies the list. onBindViewHolder picks each icon from the mode and its ownership, and picks
 * its tint from selection and the horizontal flag. selectedMode is shared by binding and
 * ModeClickListener, which updates it and refreshes every row when an owned mode is tapped.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu.danmusetting

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.ResourceIds2
import app.player.ThemeUtils
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDanmuModeV3

class DanmuModeAdapter(
    val callback: ModeCallback,
    private var selectedMode: Int,
    private val horizontal: Boolean): RecyclerView.Adapter<DanmuModeAdapter.ModeViewHolder>() {

    interface ModeCallback {
        fun onModeChanged(mode: Int)

        fun onLockedModeClicked(mode: NorraRiaDanmuModeV3?)
    }

    class ModeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The inflated layout's root must be an ImageView, or this cast throws.
         */
        var danmuModeButton: ImageView = itemView as ImageView
            private set
    }

    private var modes: List<NorraRiaDanmuModeV3>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModeViewHolder {
        val mode = LayoutInflater.from(parent.context)
            .inflate(ResourceIds2.Layouts.bili_live_list_item_danmu_mode, parent, false)
        return ModeViewHolder(mode)
    }

    override fun onBindViewHolder(holder: ModeViewHolder, position: Int) {
        modes?.get(position)?.let { data ->
            data.lastClickTimestamp = 0L
            holder.danmuModeButton.setImageDrawable(
                ThemeUtils.tintDrawableWithColor(holder.danmuModeButton.context,
                    getModeIconRes(data),
                    getModeTextColor(holder.danmuModeButton.context, data)
                )
            )

            holder.danmuModeButton.setOnClickListener(ModeClickListener(data, this, holder))
        }
    }

    /**
     * Shows at most the first two modes: a list of three gives two rows, and a null list gives
     * none.
     */
    override fun getItemCount() = Math.min(modes?.size ?: 0, 2)

    fun setModes(modes: List<NorraRiaDanmuModeV3>?) {
        this.modes = modes
        notifyDataSetChanged()
    }

    private fun getModeIconRes(modeData: NorraRiaDanmuModeV3): Int {
        // Mode 5 shows the top icon when owned and its lock variant otherwise; every other mode
        // shares the default icon, whether owned or not.
        return when (modeData.mode) {
            5 -> { //顶部
                if (modeData.hasThisMode()) ResourceIds2.DrawableIds.bili_live_ic_top_danm_mode else ResourceIds2.DrawableIds.bili_live_ic_top_danmu_mode_lock
            }
            else -> ResourceIds2.DrawableIds.bili_live_ic_default_danmu_mode
        }
    }

    /**
     * The selected mode uses the theme's secondary color. Other modes use the gray card text color
     * in horizontal layout, and plain white otherwise.
     */
    private fun getModeTextColor(context: Context, modeData: NorraRiaDanmuModeV3) = when {
        modeData.isSelected(selectedMode) -> ThemeUtils.getThemeColor(context, ResourceIds2.ColorIds.theme_color_secondary)
        horizontal -> ThemeUtils.getThemeColor(context, ResourceIds2.ColorIds.theme_color_live_horizontal_card_gray_text)
        else -> ContextCompat.getColor(context, ResourceIds2.ColorIds.white)
    }

    class ModeClickListener(private val mode: NorraRiaDanmuModeV3, private val adapter: DanmuModeAdapter, private val holder: ModeViewHolder) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Taps on the mode already selected, or taps that isClickable rejects for the current
            // time, do nothing.
            if (!mode.isSelected(adapter.selectedMode) && mode.isClickable(System.currentTimeMillis())) {
                if (mode.hasThisMode()) { //选中该模式
                    // Here the adapter refreshes before the callback runs, and the callback
                    // receives the new selectedMode.
                    adapter.selectedMode = mode.mode
                    adapter.notifyDataSetChanged()
                    adapter.callback.onModeChanged(adapter.selectedMode)
                } else { //未解锁
                    // Locked modes are reported without changing selectedMode.
                    adapter.callback.onLockedModeClicked(mode)
                }
            }
        }
    }
}
