/*
 * Shows the send-count choices for the selected gift in the gift panel and tracks which one is
 * selected. Each update method stores the gift object in selectedGift, rebuilds the entity list
 * from that source's count data, and then repaints the whole list. A view holder click makes its
 * row the only selected one and reports the row index to the listener. selectedCount reads the
 * chosen number back from the list; it is 0 when nothing is selected or the number cannot be
 * parsed.
 */
package app.player

import android.support.v7.util.SortedList
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.WishBottleUserSide
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache

class GiftCountMapAdapter : RecyclerView.Adapter<GiftCountMapAdapter.CountViewHolder>(), LogTagProvider {
    override val logTag: String
        get() = "LiveGiftEffectCountMapAdapterV3"

    /**
     * Kept sorted by numeric count through CountEntityCallback. The callback's insert, remove,
     * move and change hooks are empty, so every change to this list must be followed by
     * notifyDataSetChanged() or the RecyclerView shows stale rows.
     */
    private val mEntities = SortedList(CountEntity::class.java, CountEntityCallback())
    /**
     * Holds whatever object the last update call received: a package, a gift config or a room
     * gift. It is set before the count data is checked, so it can change even when the list does
     * not.
     */
    var selectedGift: Any? = null
        private set

    private var listener: OnGiftSelectListener? = null

    fun setListener(listener: OnGiftSelectListener?) {
        this.listener = listener
    }

    /**
     * If the package has no count map, selectedGift still moves to this package but the old rows
     * stay on screen.
     */
    fun updateFromPackage(biliPackage: NorraRiaPackage?) {
        if (biliPackage == null) return

        selectedGift = biliPackage
        biliPackage.mCountMap?.let {
            fillEntities(it)
            notifyDataSetChanged()
        }
    }

    /**
     * Wish bottle counts have no labels, so each count becomes a key with an empty name. After
     * filling, the listener is told that position 0 is selected; none of the other update paths
     * call the listener.
     */
    fun updateFromWishBottle(wishBottle: WishBottleUserSide.WishBottle?) {
        if (wishBottle == null) return
        selectedGift = GiftPropsCache.getGiftConfig(wishBottle.mTypeId.toLong())
        val mutableMap = HashMap<String, String>()
        for (count in wishBottle.mCountMap) {
            mutableMap[count.toString()] = ""
        }
        fillEntities(mutableMap)
        notifyDataSetChanged()
        listener?.onGiftSelected(0)
    }

    /**
     * Returns the first selected entry's number as an int. A non-numeric number gives 0, the same
     * result as having no selection.
     */
    val selectedCount: Int get() {
        for (i in 0 until mEntities.size()) {
            val countEntity = mEntities.get(i)
            if (countEntity.selected) {
                return try {
                    Integer.parseInt(countEntity.mEffectNum)
                } catch (e: Exception) {
                    0
                }
            }
        }
        return 0
    }

    /**
     * Keys become counts and values become display names. For example, {"10": "", "99": "x"} gives
     * rows 1 (selected), 10 and 99 after sorting.
     */
    private fun fillEntities(countMap: MutableMap<String, String>) {
        mEntities.clear()
        // 没有数量 "1" 时补一个默认选中的项
        if (!countMap.containsKey("1")) {
            val countEntity = CountEntity("1", "").apply {
                selected = true
            }
            mEntities.add(countEntity)
        }
        countMap.keys.forEach { key ->
            val text = countMap[key]
            val countEntity = text?.let {
                CountEntity(key, it)
            }
            // When the map has its own "1", that entry is the selected one, so exactly one entry
            // starts selected in both cases.
            if ("1" == key && countEntity != null) {
                countEntity.selected = true
            }
            mEntities.add(countEntity)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_live_room_send_gift_panel_count_map_item_v2, parent, false)
        return CountViewHolder(view)
    }

    override fun onBindViewHolder(holder: CountViewHolder, position: Int) {
        val countEntity = mEntities.get(position)
        holder.bind(countEntity)
    }

    override fun getItemCount(): Int {
        return mEntities.size()
    }

    /**
     * The config is looked up by the room gift's id. If the config is missing, selectedGift still
     * changes but the list is left as it was.
     */
    fun updateFromRoomGift(roomGift: BiliLiveRoomGift.RoomGift?) {
        if (roomGift == null) return
        selectedGift = roomGift

        val config = GiftPropsCache.getGiftConfig(roomGift.mId)
        if (config != null) {
            fillFromNumSelects(config.mCountMap)
            notifyDataSetChanged()
        }
    }

    /**
     * A null list leaves the adapter empty with nothing selected, so selectedCount returns 0.
     */
    private fun fillFromNumSelects(numSelects: List<NorraRiaGiftConfig.NumSelect>?) {
        mEntities.clear()
        numSelects?.forEach { numSelect ->
            val entity = CountEntity(numSelect.mNum, numSelect.mText)
            mEntities.add(entity)
        }
        if (mEntities.size() > 0) {
            // Entry 0 is taken after sorting, so the smallest parsable count is selected by
            // default, not the first one in the config.
            mEntities.get(0).selected = true
        }
    }

    fun updateFromGiftConfig(config: NorraRiaGiftConfig?) {
        if (config == null) return
        selectedGift = config
        fillFromNumSelects(config.mCountMap)
        notifyDataSetChanged()
    }

    inner class CountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val nameView: TextView = itemView.findViewById(R.id.effect_name)
        private val numView: TextView = itemView.findViewById(R.id.effect_num)
        private val backgroundView: View = itemView.findViewById(R.id.background_view)
        private val firstBackgroundView: View = itemView.findViewById(R.id.first_background_view)

        /**
         * Rows with an empty name show only the number on the first-style background. Named rows
         * use the other background. In both cases the selected state is mirrored onto the visible
         * background so it can change appearance.
         */
        fun bind(entity: CountEntity) {
            numView.text = entity.mEffectNum
            numView.isSelected = entity.selected

            if (TextUtils.isEmpty(entity.mEffectName)) {
                nameView.visibility = View.GONE
                firstBackgroundView.visibility = View.VISIBLE
                firstBackgroundView.isSelected = entity.selected
                backgroundView.visibility = View.GONE
            } else {
                nameView.visibility = View.VISIBLE
                backgroundView.visibility = View.VISIBLE
                backgroundView.isSelected = entity.selected
                firstBackgroundView.visibility = View.GONE
            }

            if (entity.selected) {
                LiveLog.logInfo(logTag) { "select bag count: ${entity.mEffectNum}" }
            }
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (v == itemView) {
                // adapterPosition is negative while the holder has no valid position, and such
                // clicks are ignored.
                val position = adapterPosition
                if (position >= 0) {
                    for (i in 0 until mEntities.size()) {
                        // Selection is exclusive: the clicked row becomes selected and every other
                        // row is cleared.
                        mEntities.get(i).selected = i == position
                    }
                    notifyDataSetChanged()
                    listener?.onGiftSelected(position)
                }
            }
        }
    }

    /**
     * selected is mutable and plays no part in sorting, so changing it never reorders the list.
     */
    class CountEntity(val mEffectNum: String, val mEffectName: String) {
        var selected: Boolean = false
    }

    private class CountEntityCallback : SortedList.Callback<CountEntity>() {
        // 按数量从小到大排序，无法解析时视为相等
        override fun compare(o1: CountEntity, o2: CountEntity): Int {
            return try {
                // For example, "10" against "1314" gives a negative value, so 10 sorts first.
                Integer.parseInt(o1.mEffectNum) - Integer.parseInt(o2.mEffectNum)
            } catch (e: Exception) {
                0
            }

        }

        override fun onInserted(position: Int, count: Int) {}

        override fun onRemoved(position: Int, count: Int) {}

        override fun onMoved(fromPosition: Int, toPosition: Int) {}

        override fun onChanged(position: Int, count: Int) {}

        override fun areContentsTheSame(oldItem: CountEntity, newItem: CountEntity): Boolean {
            return false
        }

        /**
         * Always false, so SortedList.add never treats two entries as the same item. Entries with
         * equal counts are both kept as separate rows.
         */
        override fun areItemsTheSame(item1: CountEntity, item2: CountEntity): Boolean {
            return false
        }
    }
}
