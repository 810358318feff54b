/*
 * Binds one page's gifts into grid cells and turns a tap into a selection plus a confirmation
 * carrying the cell's on-screen position. onBindViewHolder tags each visible cell with its gift
 * and records the gift and its view in viewMap. notifyGiftClick later uses viewMap to locate the
 * cell when a selection comes from code rather than a tap. Taps go through one shared click
 * listener, which checks privilege, calls onOpen, selects the gift and reports it with an empty
 * source. notifyGiftClick reports with a fixed source string instead.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.adapter.prop

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import app.player.GiftPanelListener
import app.player.ScreenModeAdapter
import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.bililive.videoliveplayer.ui.utils.LiveSettingsUtils

/**
 * Adapter for one grid page of gifts. The selected state lives in each NorraRiaGiftConfig's
 * isSelected flag, not in the adapter.
 */
class GiftPropAdapter(currentScreenMode: PlayerScreenMode) : ScreenModeAdapter(currentScreenMode) {

    /**
     * The pager sets this in instantiateItem. Until then, a tap still selects the gift, but no
     * callbacks fire.
     */
    var listener: GiftPanelListener? = null
    val gifts = arrayListOf<NorraRiaGiftConfig>()
    /**
     * Maps each bound gift to the cell view currently showing it.
     */
    private val viewMap = HashMap<NorraRiaGiftConfig, View>()

    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // the bound gift is stored on the item view under tag key -101
            val config = view.getTag(-101) as? NorraRiaGiftConfig
            // A tap on a gift that is already selected does nothing.
            if (config != null && !config.isSelected) {
                // Gifts with mPrivilege 1 need guard privilege. Without it, the listener gets
                // onClose and nothing is selected.
                if (config.mPrivilege == 1) {
                    if (!LiveSettingsUtils.hasGuardPrivilege(BiliContext.getApplication())) {
                        listener?.onClose()
                        return
                    }
                }
                // onOpen comes before select. The pager answers onOpen by clearing the selection
                // on every page, so calling it afterwards would wipe the new mark.
                listener?.onOpen()
                select(config)
                val location = IntArray(2)
                view.getLocationInWindow(location)
                // A zero in either window coordinate is taken as unmeasured, and the top-left
                // corner of the global visible rectangle is used instead.
                if (location[0] == 0 || location[1] == 0) {
                    val parentRect = Rect()
                    view.getGlobalVisibleRect(parentRect)
                    location[0] = parentRect.left
                    location[1] = parentRect.top
                }
                listener?.onGiftConfirmed(config, location, "")
            }
        }
    }

    fun setGifts(list: List<NorraRiaGiftConfig>?) {
        if (list != null) {
            gifts.clear()
            gifts.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun getItem(position: Int): NorraRiaGiftConfig? {
        return gifts.get(position)
    }

    /**
     * The id equals the position, so a cell keeps its id when different gifts are loaded into the
     * same slot.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return gifts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): GiftPropViewHolder {
        return GiftPropViewHolder.create(parent, getScreenMode())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val giftConfig = getItem(i)
        // Drops the entry of whichever gift this recycled view showed before, so viewMap never
        // points an old gift at a view that now shows another.
        viewMap.values.remove(holder.itemView)
        // A null gift or a gift with id 0 becomes an invisible placeholder cell with no viewMap
        // entry.
        if ((giftConfig == null || giftConfig.mId == 0L)) {
            holder.itemView.visibility = View.INVISIBLE
            return
        }
        holder.itemView.visibility = View.VISIBLE
        holder.itemView.setTag(-101, giftConfig)
        (holder as GiftPropViewHolder).bind(giftConfig)
        holder.itemView.setOnClickListener(clickListener)
        viewMap[giftConfig] = holder.itemView
    }

    /**
     * Clears only the first selected gift it finds and redraws just that cell.
     */
    fun clearSelection() {
        var index = -1
        val size = gifts.size
        for (i in 0 until size) {
            val config = gifts[i]
            if (config.isSelected) {
                config.isSelected = false
                index = i
                break
            }
        }
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    /**
     * Sets the flag only if the gift is on this page. It does not clear any other selection.
     */
    fun select(gift: NorraRiaGiftConfig?) {
        if (gift != null) {
            val index = gifts.indexOf(gift)
            if (index >= 0) {
                gift.isSelected = true
                notifyItemChanged(index)
            }
        }
    }

    fun findById(giftId: Long): NorraRiaGiftConfig? {
        for (gift in gifts) {
            if (gift.mId == giftId) {
                return gift
            }
        }
        return null
    }

    fun positionOf(norraRiaGiftConfig: NorraRiaGiftConfig): Int {
        return gifts.indexOf(norraRiaGiftConfig)
    }

    /**
     * Locates the cell through viewMap, so the gift must have been bound. If it was not, view is
     * null and the reported location stays 0,0.
     */
    fun notifyGiftClick(giftConfig: NorraRiaGiftConfig) {
        val view = viewMap[giftConfig]
        val location = IntArray(2)
        view?.getLocationInWindow(location)
        if (location[0] == 0 || location[1] == 0) {
            val parentRect = Rect()
            view?.getGlobalVisibleRect(parentRect)
            location[0] = parentRect.left
            location[1] = parentRect.top
        }
        listener?.onGiftConfirmed(giftConfig, location, "room_fanstab_honorgift_click")
    }
}
