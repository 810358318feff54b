/*
 * Builds a list of video quality choices from a list of PlayIndex entries, optionally led by an
 * auto row, and picks each row's layout from availability and login state. bindData must run
 * first: it fills items, which binding, view-type lookup and click handling all read by adapter
 * position. selectedPosition is matched against each item's own position field, not the adapter
 * position. A click recomputes the view type to decide between requesting login and notifying the
 * listener.
 */
package tv.danmaku.biliplayer.features.quality

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.media.resource.PlayIndex
import app.player.PlayerRouting.PlayerConfig
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper

// View types: 0 plain, 1 login required, 2 quality, 3 auto
open class QualityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private var indexList: List<PlayIndex>? = null
    /**
     * When present, the auto row sits at adapter position 0, followed by one entry per PlayIndex.
     */
    private var items: MutableList<QualityState> = mutableListOf()
    private var listener: QualityItemSelectListener? = null

    private var showAutoItem: Boolean = false
    /**
     * Holds a QualityState.position value, so -1 highlights the auto row.
     */
    private var selectedPosition: Int = 0
    private var player: PlayerAdapter? = null

    companion object {
    }

    fun setListener(listener: QualityItemSelectListener?) {
        this.listener = listener
    }

    private fun getLastIndex(): PlayIndex? {
        return indexList?.lastOrNull()
    }

    fun bindData(player: PlayerAdapter?, indexList: List<PlayIndex>?, selectedPosition: Int) {
        this.player = player
        this.indexList = indexList
        this.selectedPosition = selectedPosition
        // The auto row is added for every source except third-party ones.
        this.showAutoItem = !PlayerAdapterHelper.isThirdPartySource(player)

        this.items.clear()
        if (this.showAutoItem) {
            val item = QualityState()
            item.playIndex = null
            // Here selected only marks the auto row, which getAutoItem and getItemViewType test;
            // it does not mean the user chose it.
            item.selected = true
            item.position = -1
            this.items.add(item)
        }

        if (indexList != null) {
            val size = indexList.size
            for (i in 0 until size) {
                val item = QualityState()
                item.playIndex = indexList[i]
                item.selected = false
                // Position is the index into indexList, so with an auto row PlayIndex i appears at
                // adapter position i + 1.
                item.position = i
                this.items.add(item)
            }
        }
    }

    fun setAutoIndex(index: PlayIndex?) {
        // Does nothing when no auto row exists.
        val item = getAutoItem() ?: return
        item.playIndex = index
    }

    fun getAutoItem(): QualityState? {
        if (items.size > 0) {
            val item = items[0]
            if (item.selected) {
                return item
            }
        }
        return null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder : RecyclerView.ViewHolder = when (viewType) {
            0 -> PlainItemHolder.create(parent)
            1 -> LoginItemHolder.create(parent)
            2 -> QualityItemViewHolder.create(parent)
            3 -> AutoItemHolder.create(parent)
            else -> PlainItemHolder.create(parent)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        // For example, selectedPosition 2 highlights the row holding indexList[2].
        val selected = (selectedPosition == item.position)
        val index = item.playIndex

        holder.itemView.tag = item
        holder.itemView.setOnClickListener(this)
        // The auto row also receives the last PlayIndex of the list.
        when (holder) {
            is PlainItemHolder ->
                holder.bind(index, selected)
            is LoginItemHolder ->
                holder.bind(index, selected)
            is QualityItemViewHolder ->
                holder.bind(index, selected)
            is AutoItemHolder ->
                holder.bind(index, getLastIndex(), selected)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The auto row is checked first, so it always gets type 3 whatever its index.
        if (items[position].selected) {
            return 3
        }

        val index = getIndexAt(position)
        if (isIndexAvailable(index)) {
            return 2
        }

        if (index != null) {
            val account = BiliAccount.get(BiliContext.application())
            if (!account.isLoggedIn()) {
                // Only logged-out users get the login layout, and only for qualities above the
                // forced-login threshold; a quality at or below it falls back to the plain layout.
                return if (index.quality > PlayerConfig.getForceLoginQn()) 1 else 0
            }
        }
        return 0
    }

    fun getIndexAt(position: Int): PlayIndex? {
        var index: PlayIndex? = null
        // Yields null for an auto row with no index yet, or for an out-of-range position, since
        // the exception is swallowed.
        try {
            index = items[position].playIndex
        } catch (e: Exception) {

        }
        return index
    }

    open fun isIndexAvailable(index: PlayIndex?): Boolean {
        // Availability depends on the content kind: offline state for bangumi or movie, otherwise
        // download state.
        if (PlayerAdapterHelper.isBangumiOrMovie(player)) {
            return PlayerAdapterHelper.isQualityOffline(index)
        } else {
            return PlayerAdapterHelper.isQualityDownloaded(index)
        }
    }

    override fun onClick(v: View) {
        if (listener == null || v.tag !is QualityState) {
            return
        }
        val item = v.tag as QualityState
        // The type is recomputed at click time, so the login check sees the current account state.
        val viewType = getItemViewType(items.indexOf(item))
        if (viewType == 1 || viewType == 2) {
            val account = BiliAccount.get(v.context)
            if (!account.isLoggedIn()) {
                player?.postEvent("DemandPlayerEventDismissAllPopupWindow")
                player?.postEvent("DemandPlayerEventRequestLogin")
                return
            }
        }
        // Clicking the already selected row does nothing; otherwise the listener runs before
        // selectedPosition changes, then a full rebind moves the highlight.
        if (selectedPosition != item.position) {
            listener!!.onItemSelected(item, item.position)
            selectedPosition = item.position
            notifyDataSetChanged()
        }
    }
}
