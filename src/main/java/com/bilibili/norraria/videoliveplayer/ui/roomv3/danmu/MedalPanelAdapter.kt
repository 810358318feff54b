package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu

import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.GuardResources
import app.player.R
import app.player.ThemeManager
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.interaction.getColorRes
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomMedal
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.norraria.videoliveplayer.ui.utils.FormatUtils
import com.bilibili.norraria.videoliveplayer.ui.widget.PercentBarTextView
import com.bilibili.norraria.videoliveplayer.utils.ColorHelper
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView

/**
 * Adapter for the medal list; clicks go to the listener and lock further clicks until the caller
 * reports the outcome through updateWearing or clearWearing.
 */
class MedalPanelAdapter(mode: PlayerScreenMode, private var roomId: Long, private val listener: MedalPanel.MedalPanelListener?) : RecyclerView.Adapter<MedalPanelAdapter.MedalViewHolder>() {
    private var isPortrait: Boolean
    private var medals: List<NorraRiaRoomMedal>? = null
    /**
     * Set on the first accepted click and cleared only by updateWearing or clearWearing, so every
     * later click does nothing until one of them runs; setMedals does not clear it.
     */
    private var processing: Boolean = false

    init {
        // The inverse of the isVerticalThumb result is fixed at construction and handed to every
        // holder as its isDarkTheme flag.
        isPortrait = !LiveEventReporter.isVerticalThumb(mode)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedalViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_app_live_room_danmu_panel_medal_item, parent, false)
        return MedalViewHolder(view, isPortrait, listener)
    }

    /**
     * With a null list nothing is bound, which matches getItemCount returning 0 in that case.
     */
    override fun onBindViewHolder(holder: MedalViewHolder, position: Int) {
        if (medals != null) {
            val medal = medals!![position]
            holder.bind(medal, roomId)
            // The listener is set again on every bind, so it always refers to the medal now at
            // this position rather than one a recycled holder showed before.
            holder.itemView.setOnClickListener {
                if (!processing) {
                    processing = true
                    if (medal.isWeared != 1) {
                        // The width is read at click time, after layout, so it is the medal
                        // label's width as drawn.
                        val offsetX = holder.medalName.width
                        listener?.onMedalClick(offsetX, medal.medalId)
                    } else {
                        listener?.onCancelWear()
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return if (medals != null) medals!!.size
        else 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setMedals(medals: List<NorraRiaRoomMedal>?) {
        this.medals = medals
        notifyDataSetChanged()
    }

    /**
     * Marks exactly one medal as worn by clearing every flag and then setting it on any medal
     * whose id matches; e.g. ids 3 (worn) and 7 with medalId 7 leave 3 at 0 and 7 at 1. With wear
     * false only the click lock is released and the list is neither changed nor redrawn.
     */
    fun updateWearing(medalId: Int, wear: Boolean) {
        processing = false
        if (wear) {
            if (medals != null) {
                for (medal in medals!!) {
                    medal.isWeared = 0
                    if (medal.medalId == medalId) {
                        medal.isWeared = 1
                    }
                }
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Same contract as updateWearing, but with wear true every worn flag is reset so no medal
     * stays worn.
     */
    fun clearWearing(wear: Boolean) {
        processing = false
        if (wear) {
            if (medals != null) {
                for (medal in medals!!) {
                    if (medal.isWeared == 1) {
                        medal.isWeared = 0
                    }
                }
            }
            notifyDataSetChanged()
        }
    }

    class MedalViewHolder(itemView: View, private val isDarkTheme: Boolean, private val listener: MedalPanel.MedalPanelListener?) : RecyclerView.ViewHolder(itemView) {
        val medalName: TextView
        private val progressBar: PercentBarTextView
        private val upNickname: TextView
        private val corner: TintImageView
        private val tagView: TintTextView
        private val todayExp: TextView
        private val todayAllExp: TextView
        private val currentExp: TextView
        private val allExp: TextView

        init {
            medalName = itemView.findViewById(R.id.medal_name)
            progressBar = itemView.findViewById(R.id.progress)
            upNickname = itemView.findViewById(R.id.up_nickname)
            corner = itemView.findViewById(R.id.corner)
            tagView = itemView.findViewById(R.id.tag)
            todayExp = itemView.findViewById(R.id.today_current_empirical)
            todayAllExp = itemView.findViewById(R.id.today_all_empirical)
            currentExp = itemView.findViewById(R.id.current_empirical)
            allExp = itemView.findViewById(R.id.all_empirical)
            if (isDarkTheme) {
                upNickname.setTextColor(getColorRes(R.color.white))
            }
        }

        fun bind(medal: NorraRiaRoomMedal?, roomId: Long) {
            if (medal != null) {
                // Only the value 1 counts as worn; any other value is treated as not worn.
                val isWorn = medal.isWeared == 1
                medalName.text = LiveTextFormatter.buildSpannableText(medal.medalColor, medal.medalName, medal.medalLevel, GuardResources.paddingSmall, GuardResources.paddingTiny, medal.targetId)
                progressBar.setProgressColor(ColorHelper.toOpaqueColor(medal.medalColor))
                progressBar.setProgress(medal.intimacy, medal.nextIntimacy)
                bindExperience(medal, isWorn)
                upNickname.text = medal.targetName
                // Runs before the worn branch below, which replaces the tag's text, color and
                // background when the medal is worn.
                bindSupText(medal)
                itemView.isSelected = isWorn
                corner.alpha = if (isWorn) 1.0f else 0.0f
                if (isWorn) {
                    tagView.visibility = View.VISIBLE
                    tagView.text = itemView.context.getString(R.string.in_wear)
                    // -0x1 is 0xFFFFFFFF, opaque white.
                    tagView.setTextColor(-0x1)
                    tagView.setBackgroundResource(R.drawable.live_shape_roundrect_in_wear_theme_corner_4)
                    // true when the worn medal belongs to another room that is currently live
                    val isOtherRoomLive = roomId.toString() != medal.targetId && medal.liveStatus == 1
                    // Fires on every bind of a worn medal, so each notifyDataSetChanged that
                    // redraws it calls the listener again.
                    listener?.onWearChanged(isOtherRoomLive, medal)
                }
            }
        }

        private fun bindSupText(medal: NorraRiaRoomMedal) {
            tagView.text = medal.supText
            // Only codes 2 and 4 show the tag with a color and background; every other code hides
            // it.
            when (medal.supCode) {
                2 -> setTagStyle(R.color.live_medal_last_get_text, R.drawable.live_shape_roundrect_last_get_corner_4_dark, R.drawable.live_shape_roundrect_last_get_corner_4)
                4 -> setTagStyle(R.color.live_medal_current_room_text, R.drawable.live_shape_roundrect_current_room_4_dark, R.drawable.live_shape_roundrect_current_room_4)
                else -> tagView.visibility = View.GONE
            }
        }

        private fun setTagStyle(@ColorRes colorRes: Int, @DrawableRes darkBackgroundRes: Int, @DrawableRes backgroundRes: Int) {
            tagView.visibility = View.VISIBLE
            tagView.setTextColor(ContextCompat.getColor(tagView.context, colorRes))
            // The dark background is used when either the holder flag or the app's night mode is
            // on.
            if (isDarkTheme || ThemeManager.isNightMode()) {
                tagView.setBackgroundResource(darkBackgroundRes)
            } else {
                tagView.setBackgroundResource(backgroundRes)
            }
        }

        /**
         * The enabled state depends on whether the medal is worn. The numbers show today's
         * progress against the daily limit, and the intimacy against the next level.
         */
        private fun bindExperience(medal: NorraRiaRoomMedal, isWorn: Boolean) {
            if (isWorn) {
                todayExp.isEnabled = false
                currentExp.isEnabled = false
            } else {
                todayExp.isEnabled = true
                currentExp.isEnabled = true
                // Selection is only ever set to true here and is not reset for light holders.
                if (isDarkTheme) {
                    todayExp.isSelected = true
                    currentExp.isSelected = true
                }
            }
            todayExp.text = medal.todayFeed.toString()
            todayAllExp.text = "/" + medal.dayLimit
            currentExp.text = medal.intimacy.toString()
            // e.g. intimacy 500 and nextIntimacy 1000 keep the bar visible with "/" plus the
            // formatted 1000. Any intimacy at or above nextIntimacy hides the bar and shows the
            // max-level text instead.
            if (medal.intimacy < medal.nextIntimacy) {
                progressBar.visibility = View.VISIBLE
                allExp.text = "/" + FormatUtils.formatExperience(itemView.context, medal.nextIntimacy)
            } else {
                progressBar.visibility = View.GONE
                allExp.text = itemView.context.getString(R.string.live_medal_level_max)
            }
        }
    }

    companion object
}
